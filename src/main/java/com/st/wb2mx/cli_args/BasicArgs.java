/*
 * Defines the main command-line options with commons-cli, parses them, and then checks that the
 * -xdm file exists. If anything fails, it prints the version, the error and a usage text, then
 * rethrows the error. justPrintVersion scans the raw arguments for -V or --version. Those options
 * are not registered for parsing, so callers check them first; passed to cli, -V is rejected as an
 * unrecognised option.
 */
package com.st.wb2mx.cli_args;

import com.st.wb2mx.utils.Version;

import io.vavr.collection.List;

import java.io.File;
import java.nio.file.Paths;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class BasicArgs {

    public static Boolean justPrintVersion(final String[] args) {
        // Elements must match exactly, so a form such as "--version=x" is not detected.
        return List.of(args).exists(List.of("-V", "--version")::contains);
    }

    /**
     * extracts the main cmd-line args needed to run
     * 
     * @return the parsed cmdline providing the necessary input information
     * @throws ParseException if a cmd-line error it encountered (missing mandatory field)
     */
    public static CommandLine cli(final String[] args) throws ParseException {
        final Options options = new Options();

        // Catching Throwable sends both parse errors and the xdm existence check through the same
        // usage printout.
        try {
            final Option[] opts = {//
                                   // @formatter:off
                    new org.apache.commons.cli.Option("ftl", true, "input template file"),
                    new org.apache.commons.cli.Option("exp", true,"input xpath define location within the x-data-model file"),
                    new org.apache.commons.cli.Option("ioc", true, "output ioc file"),
                    new org.apache.commons.cli.Option("xdm", "x-data-model", true, "input xml data model: where to find all the define produced by WB"),
                    new org.apache.commons.cli.Option("pack", true, "MotorControl Pack archive to copy in repository if missing"),
                    new org.apache.commons.cli.Option("mx_timeout", true, "timeout in seconds to wait for CubeMx execution"),
                    new org.apache.commons.cli.Option("update", false, "if set, the IOC is read and updated"),
                    new org.apache.commons.cli.Option("toolchain", true, "the target toolchain"),
                    new org.apache.commons.cli.Option("driver", true, "the target driver: HAL/LL"),
                    new org.apache.commons.cli.Option("cubemx", true, "the target CubeMx version to use"),
                    new org.apache.commons.cli.Option("stm32fw", true, "the STM32 Cube FW version to use while generating the C-code project"), //
                    // @formatter:on
            };

            // These indexes follow the order of the opts array. Reordering the array would apply
            // the settings to the wrong options.
            opts[0].setArgName("file");
            // The template option is also accepted as --template.
            opts[0].setLongOpt("template");
            opts[1].setArgName("file");
            opts[2].setArgName("file");

            // -xdm is the only required option. Without it, parse throws MissingOptionException,
            // so cmd.getOptionValue("xdm") is never null below.
            opts[3].setRequired(true);
            opts[3].setArgName("file");

            opts[4].setRequired(false);
            opts[4].setArgName("zip file or folder");

            opts[5].setRequired(false);
            opts[5].setArgName("timeout in seconds");

            opts[6].setRequired(false);

            opts[7].setRequired(false);
            opts[7].setArgName("target toolchain");

            opts[8].setRequired(false);
            opts[8].setArgName("target driver");

            opts[9].setRequired(false);
            opts[9].setArgName("version");

            opts[10].setRequired(false);
            opts[10].setArgName("version");

            for (org.apache.commons.cli.Option opt : opts) {
                options.addOption(opt);
            }
            // These flags take no argument. Their short names are the keys that ArgsValue's flag
            // list looks up.
            options.addOption("Q", "quiet", false, "Quiet mode. Does not popup GUI windows");
            options.addOption("no_mx", "only_ioc", false,
                              "Generate only IOC file and doesn't call STM32CubeMx");
            options.addOption("ccmram", false, "Adds `Define=CCMRAM` in the `.extSettings` file");
            options.addOption("testenv", false, "Adds `Define=TESTENV` to the data-model for freemarker");

            final CommandLineParser cmdParser = new DefaultParser();
            final CommandLine cmd = cmdParser.parse(options, args);

            // check xml data model file existence
            final String xdmArg = cmd.getOptionValue("xdm");
            // A relative path is resolved against the working directory.
            final File xDataModelFile = Paths.get(xdmArg).toFile();
            if (!xDataModelFile.exists())
                throw new ParseException("Provided xml-data-model (-xdm) file: \"" + xDataModelFile.getAbsolutePath()
                        + "\" doesn't exist");

            return cmd;
        } catch (Throwable err) {
            // >>> print usage
            System.out.println(Version.getShortAppVersion());
            System.out.println();
            System.out.flush();
            System.err.println("ERROR: " + err.getMessage());
            System.err.println();
            System.err.flush();

            final HelpFormatter formatter = new HelpFormatter();
            final String header = "Generate an ioc file from a workbench exported project\n\n";
            final String footer = "\nPlease report issues at http://www.st.com\n";

            // -V is added only here, so it appears in the help text without taking part in normal
            // parsing.
            options.addOption("V", "version", false, "print the version information and exit");
            // @formatter:off
            formatter.printHelp(//
                                "WB_to_Mx"//	
                    ,header//
                    ,options//
                    ,footer//
                    ,true//
            );			
            // Precise rethrow lets this compile with only ParseException declared, since that is
            // the only checked exception the try block can throw.
            throw err;
        }
    }
}
