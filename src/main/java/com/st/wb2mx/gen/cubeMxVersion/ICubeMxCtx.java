/*
 * Extends the CubeMX version pair with the path of the executable to run.
 */
package com.st.wb2mx.gen.cubeMxVersion;

public interface ICubeMxCtx extends ICubeMxExtVer {
    String getExePath();
}
