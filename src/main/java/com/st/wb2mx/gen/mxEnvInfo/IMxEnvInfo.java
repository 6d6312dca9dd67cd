/*
 * Read-only accessors for one generation setup: a CubeMX context, pack information, and the target
 * toolchain, driver and firmware strings.
 */
package com.st.wb2mx.gen.mxEnvInfo;

import com.st.wb2mx.gen.cubeMxVersion.ICubeMxCtx;
import com.st.wb2mx.gen.mcPackDeployer.packInfo.IPackInfo;

public interface IMxEnvInfo {
    ICubeMxCtx getMxInfo();
    IPackInfo getPackInfo();
    String targetToolchain();
    String targetDriver();
    String targetFw();
}
