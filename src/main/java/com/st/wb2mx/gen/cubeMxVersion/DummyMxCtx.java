/*
 * Supplies an ICubeMxCtx from given values without reading any CubeMX installation; the path is
 * returned exactly as given.
 */
package com.st.wb2mx.gen.cubeMxVersion;

public class DummyMxCtx implements ICubeMxCtx {

    private final String path;
    private final ICubeMxVer mxVersion;
    private final String db_version;

    public DummyMxCtx(String path, ICubeMxVer mxVersion, String db_version) {
        this.path = path;
        this.mxVersion = mxVersion;
        this.db_version = db_version;
    }

    private DummyMxCtx(ICubeMxVer mxVersion, String db_version) {
        this("", mxVersion, db_version);
    }

    @Override
    public String getExePath() {
        return path;
    }

    @Override
    public ICubeMxVer getVersion() {
        return mxVersion;
    }

    @Override
    public String getDb_version() {
        return db_version;
    }

    /**
     * Copies the version and DB version of v and uses an empty executable path, for callers that
     * need only version data.
     */
    public static ICubeMxCtx from(ICubeMxExtVer v) {
        return new DummyMxCtx(v.getVersion(), v.getDb_version());
    }
}
