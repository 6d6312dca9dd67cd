/*
 * Pairs a CubeMX version with its DB version string as a plain ICubeMxExtVer; MinMxVer builds its
 * minimum-requirement table entries from it.
 */
package com.st.wb2mx.gen.cubeMxVersion;

public class CubeMxExtVer implements ICubeMxExtVer {

    private final ICubeMxVer mxVersion;
    private final String db_version;

    public CubeMxExtVer(ICubeMxVer mxVersion, String db_version) {
        this.mxVersion = mxVersion;
        this.db_version = db_version;
    }

    @Override
    public ICubeMxVer getVersion() {
        return mxVersion;
    }

    @Override
    public String getDb_version() {
        return db_version;
    }
}
