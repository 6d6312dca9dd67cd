package com.st.wb2mx.gen.mcPackDeployer.packInfo;

/**
 * The motor-control pack used by a generation: its modes file, its root folder in the
 * repository and its version.
 */
public interface IPackInfo {
    String getPackMode();

    /**
     * The versioned style ends the root with "/", the fixed folder style does not.
     */
    String getPackRoot();

    String getVersion();

    String getPackModeFileName();
}
