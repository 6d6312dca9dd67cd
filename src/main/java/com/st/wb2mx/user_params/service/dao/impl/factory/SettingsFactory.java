/*
 * Builds settings from the property keys written by PropertiesFactory.
 */
package com.st.wb2mx.user_params.service.dao.impl.factory;

import com.st.wb2mx.user_params.model.ISettings;
import com.st.wb2mx.user_params.model.impl.Settings;

import java.util.Properties;

public class SettingsFactory {
    public static ISettings buildFromProperties(
        final Properties props
    ) {
        // getProperty returns null for a missing key, which the Settings constructor turns into
        // none, as it does with an empty value.
        return new Settings(
            props.getProperty("selected.cubemx"),
            props.getProperty("selected.toolchain"),
            props.getProperty("selected.driver"),
            props.getProperty("selected.firmware_ver")
        );
    }
}
