/*
 * Wraps a regex matcher over a modes file name and reports whether it matches and which version it
 * names.
 */
package com.st.wb2mx.gen.mcPackDeployer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModeFileMatcher {
    private static final Pattern ipModePattern = Pattern.compile("^MotorControl-v(?<version>.*)_Modes\\.xml$");

    /**
     * Sentinel whose name never matches, so its version() is an empty string.
     */
    public static final ModeFileMatcher NO_MATCH = new ModeFileMatcher("noMatch");

    // other members ----------------------------------------------------------------------------

    private final Matcher m;
    // ctors ------------------------------------------------------------------------------------

    public ModeFileMatcher(String fileName) {
        this.m = ipModePattern.matcher( fileName );
    }

    // interface --------------------------------------------------------------------------------

    public boolean matches() {
        return m.matches();
    }

    public String version() {
        // Non-matching names give an empty string instead of an exception; matches() runs again on
        // each call.
        return matches() ? m.group("version") : "";
    }
}
