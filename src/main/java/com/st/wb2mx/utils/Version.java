package com.st.wb2mx.utils;

import com.st.utils.PropertyFile;

import io.vavr.Lazy;

import java.util.Properties;

/**
 * The application and template versions, read from the resource the build fills in. It logs
 * nothing: it runs before the logger is set up.
 */
public class Version {
    /**
     * Read once, on first use; a missing key reads as "unknown".
     */
    private static final Lazy<Properties> versions = Lazy.of(() ->
            PropertyFile.readProperties_(Version.class.getResourceAsStream("/wb2mx-version.properties")));

    public static String getAppVersion() {
        return versions.get().getProperty("app.version", "unknown");
    }

    public static String getTemplateVersion() {
        return versions.get().getProperty("template.version", "unknown");
    }

    public static String getShortAppVersion() {
        // E.g. app.version 1.2 gives "WB_to_Mx v1.2".
        return String.format("WB_to_Mx v%s", getAppVersion());
    }

    public static String getVerboseAppVersion() {
        // MainTest matches this text exactly, so neither version may contain spaces.
        return String.format("WB_to_Mx version %s (template version %s)", getAppVersion(), getTemplateVersion());
    }
}
