/*
 * Pairs a CubeMX version with its DB version string.
 */
package com.st.wb2mx.gen.cubeMxVersion;

public interface ICubeMxExtVer {
    ICubeMxVer getVersion();
    String getDb_version();
}
