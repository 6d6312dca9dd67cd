package com.st.wb2mx.gen.mcPackDeployer.packInfo;

/**
 * A development pack found in the repository folder named by `dev.extramw.root`.
 */
public class DevPackInfo extends ExpectedPackInfo implements IDEVPack {
    /**
     * This holds the same data as ExpectedPackInfo. Only the IDEVPack marker sets it apart.
     */
    public DevPackInfo(String mode, String root, String version) {
        super(mode, root, version);
    }
}
