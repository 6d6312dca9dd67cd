/*
 * Stores the user's settings in a properties file, converting through SettingsFactory when reading
 * and PropertiesFactory when writing.
 */
package com.st.wb2mx.user_params.service.dao.impl;

import com.st.utils.PropertyFile;
import com.st.wb2mx.user_params.model.ISettings;
import com.st.wb2mx.user_params.model.impl.Settings;
import com.st.wb2mx.user_params.service.dao.ISettingsDao;
import com.st.wb2mx.user_params.service.dao.impl.factory.PropertiesFactory;
import com.st.wb2mx.user_params.service.dao.impl.factory.SettingsFactory;

import io.vavr.Function1;
import io.vavr.control.Try;

import java.io.File;

public class SettingsDaoProp implements ISettingsDao {
    private final File propFile;

    public SettingsDaoProp(
        final File propFile
    ) {
        this.propFile = propFile;
    }

    @Override
    public boolean settingsExist() {
        // A file that exists but cannot be read counts as absent.
        return propFile.exists() && propFile.canRead();
    }

    @Override
    public Try<ISettings> readSettings() {
        // With no readable file the result is a success holding empty settings, not a failure.
        // Otherwise readProperties runs first and buildFromProperties second, and exceptions from
        // buildFromProperties become a failed Try.
        return (!settingsExist())
            ? Try.of(Settings::new)
            : Function1.liftTry(SettingsFactory::buildFromProperties)
            .compose(PropertyFile::readProperties)
            .apply(propFile)
            ;
    }

    @Override
    public Try<Boolean> persistSettings(final ISettings settings) {
        return PropertyFile.writeProperties(
            propFile,
            PropertiesFactory.buildFromSettings(settings)
        );
    }
}
