/*
 * Reads and writes Java properties files, and lazily builds a merged configuration in which the
 * user-home file overrides the working-directory file. Lookups return vavr Options that are empty
 * when a key is absent. Any read failure yields an empty Properties, so a missing or unreadable
 * file acts like an empty one. The merged configProps is built once, on the first config() call,
 * and reused afterwards. userConfig and readProperty reread their file on every call.
 */
package com.st.utils;

import io.vavr.Lazy;
import io.vavr.control.Option;
import io.vavr.control.Try;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Properties;

public class PropertyFile {
    /**
     * The path is relative, so it is resolved against the process working directory.
     */
    static private final Lazy<File> appConfigFile =
        Lazy.of(() -> Paths.get("config", "wb2mx.properties").toFile());

    static private final Lazy<File> usrConfigFile = Lazy.of(() -> Paths
        .get(System.getProperty("user.home"), ".st_motor_control", "wb2mx.properties").toFile());

    public static final Lazy<Properties> configProps = Lazy.of(() -> {
        final Properties props = new Properties();
        props.putAll(readProperties(appConfigFile.get()));
        // The user file is loaded second so that its keys overwrite those from the application
        // file.
        props.putAll(readProperties(usrConfigFile.get()));
        return props;
    });

    /**
     * @return the value read in the user file (if any)
     */
    public static Option<String> userConfig(final String propertyName) {
        // Passing null as the default lets Option.of turn an absent key into None.
        return Option
            .of((String) readProperties(usrConfigFile.get()).getOrDefault(propertyName, null));
    }

    /**
     * @return the value read in the user file if any, or in the default property file
     *         "config/wb2mx.properties"
     */
    public static Option<String> config(final String propertyName) {
        return Option.of((String) configProps.get().getOrDefault(propertyName, null));
    }

    public static Option<String> readProperty(final File propFile, final String propertyName) {
        return Option.of((String) readProperties(propFile).getOrDefault(propertyName, null));
    }

    public static Properties readProperties(final File propFile) {
        // A missing file, an I/O error or a malformed escape all fall back to a new empty
        // Properties. withResources closes the stream in every case.
        return Try.withResources(() -> new FileInputStream(propFile)).of(in -> {
            final Properties props = new Properties();
            props.load(in);
            return props;
        }).getOrElse(Properties::new);
    }

    public static Properties readProperties_(final InputStream src_in) {
        // The caller's stream is closed here after loading, whether or not loading succeeds.
        return Try.withResources(() -> src_in).of(in -> {
            final Properties props = new Properties();
            props.load(in);
            return props;
        }).getOrElse(Properties::new);
    }

    public static Try<Boolean> writeProperties(File propFile, Properties props) {
        // The file is created or overwritten. Errors come back as a Failure instead of being
        // thrown.
        return Try.withResources(() -> new FileOutputStream(propFile)).of(os -> {
            props.store(os, "");
            return true;
        });
    }

}
