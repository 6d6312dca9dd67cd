/*
 * Entry point for code generation: prints the version when only that is requested, otherwise
 * parses arguments, sets up logging to a file beside the .ioc, runs either TestMode or
 * StandardMode, logs a message matching the exit code and returns that code as the process status.
 * The sibling-file helpers here are also used by GenForm_InitStore to derive its log and .wb_def
 * paths.
 */
package com.st;

import com.st.wb2mx.cli_args.ArgsValue;
import com.st.wb2mx.cli_args.BasicArgs;
import com.st.wb2mx.cli_args.Iwb2mxArgs;
import com.st.wb2mx.cli_args.Wb2MxArgs;
import com.st.wb2mx.gen.cubeMxVersion.MinMxVer;
import com.st.wb2mx.ui.StandardMode;
import com.st.wb2mx.ui.TestMode;
import com.st.wb2mx.utils.Version;
import com.st.wb2mx.utils.log4j.LogConfigurationFactory;

import io.vavr.Function1;
import io.vavr.control.Option;
import io.vavr.control.Try;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.ConfigurationFactory;

public class Main {

    public static int run(String[] args) {
        final int return_code;

        // Checked before full parsing, so printing the version needs neither BasicArgs.cli nor a
        // logger.
        if (BasicArgs.justPrintVersion(args)) {
            System.out.println(Version.getVerboseAppVersion());
            return_code = 0;
        } else {
            // A parse failure or any exception inside the lambda turns into return code 2.
            return_code = Try.of(() -> BasicArgs.cli(args))
                    .map(cmd_line -> {
                        final Logger LOGGER = initLogger(Main.class,generateLogFileName(cmd_line.getOptionValue("ioc")));
                        // A formatter logger is used, so messages take printf-style placeholders
                        // such as %s and %d.
                        LOGGER.debug("Arguments: %s",Arrays.asList(args)
                                .toString());


                        Iwb2mxArgs cli = Wb2MxArgs.of(ArgsValue.retrieve(cmd_line));

                        final int exitCode;
                        // Any one of test mode, quiet mode, not calling CubeMX or the old GUI
                        // selects TestMode; StandardMode runs only when none holds.
                        if (cli.isTestMode() || cli.isQuietMode()
                                || !cli.willCallMx() || cli.useOldGUI() )

                        {
                            exitCode = TestMode.run(cli, LOGGER);
                        } else {
                            exitCode = StandardMode.run(cli, LOGGER);
                        }

                        // Codes 5 and 8 log nothing, while 2 and any other unlisted code fall to
                        // the generic error message.
                        switch (exitCode) {
                            case 0:
                                LOGGER.info("Code generation completed");
                                break;
                            case 1:
                                LOGGER.error("Some errors have been raised: check lines above.");
                                break;
                            case 3:
                                LOGGER.error("Generation execution was interrupted due to timeout");
                                break;
                            case 4:
                                //DOC: special case to inform the parent process there was user intervention
                                //   and code generation _is not_ completed.
                                LOGGER.warn("Aborted by the user");
                                break;
                            case 5:
                            case 8:
                                break;
                            case 6:
                            case 7:
                                //DOC: Install/upgrade CubeMx
                                LOGGER.info("Download STM32CubeMX at: %s",MinMxVer.download_url());
                                break;
                            default:
                                LOGGER.error("Generic error");
                                break;
                        }

                        LOGGER.debug("System exists with return code %d",exitCode);

                        return exitCode;
                    }).getOrElse(2);
        }

        return return_code;
    }

    public static void main(String[] args) {
        System.exit(run(args));
    }

    public static Logger initLogger(Class<?> loggerClass,String log_file_path){
        //Setup Configuration Factory
        ConfigurationFactory.setConfigurationFactory(new LogConfigurationFactory(log_file_path));

        //Activate configuration factory
        return LogManager.getFormatterLogger(loggerClass);
    }

    /**
     * Returns null when ioc_path is null, which is then passed on to initLogger.
     */
    public static String generateLogFileName(String ioc_path) {
        return generate_sibling_file_name(ioc_path,".log")
                .getOrElse(() -> null);
    }

    /**
     * Returns an empty string instead of null when ioc_path is null.
     */
    public static String wb_def_of(String ioc_path) {
        return generate_sibling_file_name(ioc_path,".wb_def")
                .getOrElse(() -> "");
    }

    /**
     * Example: "proj/app.ioc" with ".log" gives "<working dir>/proj/app.log"; a null path gives
     * None. ext is appended as given, so it must include its leading dot.
     */
    public static Option<String> generate_sibling_file_name(String ioc_path, String ext) {
        Function1<String,String> addExtension = s-> s.concat(ext);
        return  Option.of(ioc_path)
                .map(File::new)
                .map(File::getAbsolutePath)
                .map(FilenameUtils::removeExtension)
                .map(addExtension)
                ;
    }
}
