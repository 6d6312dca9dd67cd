/*
 * Parses the command line for the mode that emits initialisation data for a generation form. It
 * accepts only a required -ioc option that takes a file. On any parse error it prints the version,
 * the error and this mode's usage text, then rethrows, following the same pattern as BasicArgs.
 */
package com.st.wb2mx.cli_args;

import com.st.wb2mx.utils.Version;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class GenFormInit_Args {

    /**
     * extracts the main cmd-line args needed to run
     * 
     * @return the parsed cmdline providing the necessary input information
     * @throws ParseException if a cmd-line error it encountered (missing mandatory field)
     */
    public static CommandLine cli(final String[] args) throws ParseException {

        final Options options = new Options();

        try {
            org.apache.commons.cli.Option ioc =
                new org.apache.commons.cli.Option("ioc", true, "output ioc file");
            // Because -ioc is required, leaving it out makes parse throw. Any other option is
            // unrecognised and also throws, and both cases reach the catch block.
            ioc.setRequired(true);
            ioc.setArgName("file");
            options.addOption(ioc);

            final CommandLineParser cmdParser = new DefaultParser();
            return cmdParser.parse(options, args);
        } catch (Throwable err) {
            // >>> print usage
            System.out.println(Version.getShortAppVersion());
            System.out.println();
            System.out.flush();
            System.err.println("ERROR: " + err.getMessage());
            System.err.println();
            System.err.flush();

            final HelpFormatter formatter = new HelpFormatter();
            final String header =
                "Provides the initialization data (in json format) to be used by external `Generation Form GUI`\n\n";
            final String footer = "\nPlease report issues at http://www.st.com\n";

            formatter.printHelp(//
                                "\"WB_to_Mx - GenFormJson\"", //
                    header, //
                    options, //
                    footer, //
                    true//
            );
            // Precise rethrow keeps the declared throws clause to ParseException, the only checked
            // exception the try block throws.
            throw err;
        }
    }
}
