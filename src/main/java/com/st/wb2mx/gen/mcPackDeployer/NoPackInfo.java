/*
 * Null-object pack info shared as a singleton: empty mode, root and file name, and version
 * unknown.
 */
package com.st.wb2mx.gen.mcPackDeployer;

import com.st.wb2mx.gen.mcPackDeployer.packInfo.IPackInfo;

public class NoPackInfo implements IPackInfo {
    private static final NoPackInfo ourInstance = new NoPackInfo();

    public static NoPackInfo getInstance() {
        return ourInstance;
    }

    @Override
    public String getPackMode() {
        return "";
    }

    @Override
    public String getPackRoot() {
        return "";
    }

    @Override
    public String getVersion() {
        return "unknown";
    }

    @Override
    public String getPackModeFileName() {
        return "";
    }
}
