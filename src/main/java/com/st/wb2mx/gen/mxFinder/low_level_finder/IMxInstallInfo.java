/*
 * Executable path and version string of one found installation, both as text.
 */
package com.st.wb2mx.gen.mxFinder.low_level_finder;

public interface IMxInstallInfo {
    String getExePath();
    String getVersion();
}
