/*
 * Immutable pair of executable path and version text, stored exactly as given with no checks on
 * either.
 */
package com.st.wb2mx.gen.mxFinder.low_level_finder;

public class MxInstallInfo implements IMxInstallInfo {

    private final String exePath;
    private final String version;

    public MxInstallInfo(String exePath, String version)
    {
        this.exePath = exePath;
        this.version = version;
    }

    @Override

    public String getExePath() { return exePath; }
    @Override

    public String getVersion() { return version; }
}
