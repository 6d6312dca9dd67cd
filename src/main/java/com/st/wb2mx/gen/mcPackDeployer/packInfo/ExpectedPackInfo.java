package com.st.wb2mx.gen.mcPackDeployer.packInfo;

import com.st.wb2mx.gen.mcPackDeployer.IPackDeployer;
import com.st.wb2mx.gen.mcPackDeployer.PackInfoFactory;

import io.vavr.control.Option;

import java.io.File;

/**
 * The info of a pack deployed, or to be deployed, in its own root folder.
 */
public class ExpectedPackInfo implements IPackInfo {
    private final String mode;
    private final String root;
    private final String version;

    public ExpectedPackInfo(String mode, String root, String version) {
        this.mode = mode;
        this.root = root;
        this.version = version;
    }

    /**
     * The info of the pack that would be deployed, its version chosen as a deployment chooses it:
     * the pack's own version, else the minimum supported one, so a run given no pack still has
     * one.
     */
    public static Option<IPackInfo> of(String pack) {
        // Only getPackInfo is called, so nothing is written to the folder given. The result is
        // none when the factory gives no deployer.
        return PackInfoFactory.deployer_factory(pack, new File("")).map(IPackDeployer::getPackInfo);
    }

    @Override
    public String getPackMode() {
        return mode;
    }

    @Override
    public String getPackRoot() {
        return root;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getPackModeFileName() {
        // The mode and the file name are the same string here.
        return mode;
    }
}
