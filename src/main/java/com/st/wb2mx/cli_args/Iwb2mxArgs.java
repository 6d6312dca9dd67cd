/*
 * Read-only view of the converter's run settings: file paths, the CubeMx timeout, and toolchain,
 * driver and version choices as Options that are empty when not given. It also exposes boolean
 * flags, some of them derived from others.
 */
package com.st.wb2mx.cli_args;

import io.vavr.control.Option;

public interface Iwb2mxArgs {
    public String getFtl();

    public String getExp();

    public String getIoc();

    public String getXdm();

    public String getPack();

    public int getTimeout_s();

    public boolean isUpdateMode();

    public String getUpdateFtl();
    
    public Option<String> cubeMx_ver();
    public Option<String> toolChain();    
    public Option<String> driver();
    public Option<String> stm32fw();

    // Flags
    public boolean isQuietMode();

    public boolean isTestMode();

    public boolean onlyIoc();

    public boolean useMx();

    public boolean useOldGUI();

    public boolean willCallMx();

    public boolean isCCMRAM();

    public boolean isTestEnv();
}
