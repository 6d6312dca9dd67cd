/*
 * Flattens a parsed command line into a map from option names to string values, which Wb2MxArgs
 * reads. Defaults are stored first, then present flags are set to "true". Update mode is recorded
 * only when the ioc file exists. A pack.source from the config files fills in when -pack is
 * absent. Finally, CLI values overwrite everything. The config files are read directly here,
 * application file then user file, and each file's pack.source is dropped when its path does not
 * exist.
 */
package com.st.wb2mx.cli_args;

import io.vavr.Tuple;
import io.vavr.collection.List;
import io.vavr.collection.Stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ArgsValue {
    static private final Logger LOGGER = LogManager.getFormatterLogger(ArgsValue.class);

    public static Map<String, String> retrieve(final CommandLine cmd) {
        Map<String, String> map = new HashMap<>();
        // set defaults if not set
        map.put("ftl", "templates/wb_ioc_template.ftl");
        map.put("updftl", "templates/wb_ioc_mc-middleware.ftl");
        map.put("exp", "templates/wb-defines_where_and_what.txt");
        map.put("xdm", "");
        map.put("ioc", "");
        // Wb2MxArgs treats "-1" as meaning no timeout was given.
        map.put("mx_timeout", "-1");

        String[] flagOpt = {//
                            "Q", "no_mx", "ccmram", "testenv"//
        };
        // Absent flags get no key at all, because Wb2MxArgs tests flags with containsKey and
        // ignores their value.
        List.of(flagOpt)//
            .filter(cmd::hasOption)//
            .forEach(arg -> map.put(arg, "true"));

        // Both -update and -ioc must be given, and the ioc file must already exist. Otherwise no
        // "update" key is stored and the failure is only logged at debug level.
        if (cmd.hasOption("update") && cmd.hasOption("ioc")) {
            final File iocFile = new File(cmd.getOptionValue("ioc"));
            if (iocFile.exists()) {
                map.put("update", "true");
            } else {
                LOGGER.debug("Update mode cannot be used without and existing ioc file");
            }
        }

        // pack source taken from the config files when not given on the CLI
        if (!cmd.hasOption("pack")) {
            final Properties props = getConfigProperties();
            // An invalid user pack.source has already been removed in readPropertiesFile, so a
            // valid application-file value still survives the merge.
            if (props.containsKey("pack.source")) {
                map.put("pack", props.getProperty("pack.source"));
            }
        }
        // replace by CLI value
        String[] argsOpt = {//
                            "ftl", "exp", "xdm", "ioc", "pack", "mx_timeout", //
                            "toolchain", "driver", "stm32fw", "cubemx" //
        };
        // This runs last so that CLI values override both the defaults and the config. For
        // example, "-pack foo" replaces any pack.source, and "-mx_timeout 30" replaces "-1".
        Stream.of(argsOpt).filter(cmd::hasOption).map(arg -> Tuple.of(arg, cmd.getOptionValue(arg)))
            .forEach(t -> {
                map.put(t._1, t._2);
                LOGGER.debug("CLI_ARG[%s]: %s", t._1, t._2);
            });

        LOGGER.debug(map.toString());
        return map;
    }

    /**
     * Both files are reread on every call, rather than taken from the cached
     * PropertyFile.configProps.
     */
    private static Properties getConfigProperties() {
        final Properties props = new Properties();
        // retrieve from the PROGRAM DEFAULT config file
        File appConfigFile = Paths.get("config", "wb2mx.properties").toFile();
        props.putAll(readPropertiesFile("AppConfig", appConfigFile));

        // retrieve/OVERRIDE from the user ("HOME") directory config file
        File userConfigFile = Paths
            .get(System.getProperty("user.home"), ".st_motor_control", "wb2mx.properties").toFile();
        // The user file is merged after the application file, so its keys win.
        props.putAll(readPropertiesFile("UserConfig", userConfigFile));

        if (props.containsKey("pack.source")) {
            LOGGER.debug("pack.source = \"%s\"", props.getProperty("pack.source"));
        } else {
            LOGGER.debug("NO pack.source declaration found");
        }
        return props;
    }

    /**
     * Returns an empty Properties when the file is absent. If an exception occurs, it is logged as
     * a warning and any keys already loaded are still returned.
     */
    private static Properties readPropertiesFile(final String whois, final File file) {
        final Properties props = new Properties();
        if (file.exists()) {
            // read the texts from the properties file
            InputStream in = null;
            try {
                in = new FileInputStream(file);

                props.load(in);

                if (props.containsKey("pack.source")) {
                    // check it exists:
                    File packSource = Paths.get(props.getProperty("pack.source")).toFile();
                    if (!packSource.exists()) {
                        LOGGER.debug(
                            "[%s] Discarding `pack.source` property because the referenced file does not exist: %s",
                            whois, props.getProperty("pack.source"));

                        // The key is removed before getCanonicalPath, which can throw, so an
                        // invalid source never leaks out through the exception path.
                        props.remove("pack.source");
                        LOGGER.debug("[%s] File or Directory not found: %s", whois,
                            packSource.getCanonicalPath());
                    } else {
                        LOGGER.debug("[%s] pack.source = \"%s\" ", whois,
                            packSource.getCanonicalPath());
                    }
                } else {
                    LOGGER.debug("[%s] pack.source not found", whois);
                }
            } catch (Exception e) {
                LOGGER.warn("[%s] Error reading \"%s\": %s", whois, file.getAbsolutePath(), e.toString());
            } finally {
                // The stream is opened by hand, so it is closed here on every path. Close errors
                // are ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // do nothing
                    }
                }
            }
        } else {
            LOGGER.debug("[%s] do not exist in \"%s\" ", whois, file.getAbsolutePath());
        }
        return props;
    }
}
