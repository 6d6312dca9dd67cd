/*
 * Converts settings into a Properties object using the same keys that SettingsFactory reads back.
 */
package com.st.wb2mx.user_params.service.dao.impl.factory;

import com.st.wb2mx.user_params.model.ISettings;

import java.util.Properties;

public class PropertiesFactory {
    public static Properties buildFromSettings(final ISettings settings) {
        final Properties prop = new Properties();

        // Choices that are none add no key, so reading them back yields none again.
        settings.getSelectedMx().peek(mx -> prop.put("selected.cubemx", mx));
        settings.getSelectedTc().peek(tc -> prop.put("selected.toolchain", tc));
        settings.getSelectedDr().peek(dr -> prop.put("selected.driver", dr));
        settings.getSelectedFw().peek(fw -> prop.put("selected.firmware_ver", fw));

        return prop;
    }

}
