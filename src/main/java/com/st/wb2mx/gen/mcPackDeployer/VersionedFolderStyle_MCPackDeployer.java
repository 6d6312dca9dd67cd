package com.st.wb2mx.gen.mcPackDeployer;

import com.st.wb2mx.gen.mcPackDeployer.packInfo.ExpectedPackInfo;
import com.st.wb2mx.gen.mcPackDeployer.packInfo.IPackInfo;
import com.st.wb2mx.gen.mcPackDeployer.packInfo.RetrieveFirmwareVersion;

import java.io.File;

/**
 * Works with MotorControl Packs deployed in a folder of their own, named by the RootFolder of the
 * pack's MotorControl_Configs.xml.
 *
 * Structure:
 *
 *     repository/
 *           + MCSDK_v<version>/
 *               + MotorControl_Configs.xml
 *               + MotorControl..._Modes.xml
 *               + ...
 */
public class VersionedFolderStyle_MCPackDeployer extends base_MCPackDeployer implements IPackDeployer {
    private final String rootFolder;
    private final File mcPack_Folder;

    public VersionedFolderStyle_MCPackDeployer(File packReferenceFile, File repositoryFolder, String firmwareVersion) {
        super(packReferenceFile, repositoryFolder, firmwareVersion);
        // For example, firmware "5.4" gives the folder repository/MCSDK_v5.4.
        this.rootFolder = "MCSDK_v" + firmwareVersion;
        this.mcPack_Folder = new File(repositoryFolder, rootFolder);
    }

    @Override
    protected File getMcPack_Folder() {
        return mcPack_Folder;
    }

    @Override
    public boolean expected_mcPack_isMissing() {
        // A folder that exists without the configs file still counts as missing.
        return !new File(mcPack_Folder, RetrieveFirmwareVersion.CONFIGS_FILE).exists();
    }

    /**
     * The modes file is looked for in the deployed folder, else in the pack.
     */
    @Override
    public IPackInfo getPackInfo() {
        // The order is the deployed folder, then the pack (folder or zip). When none holds a modes
        // file, the mode is "".
        final String mode = RetrieveFirmwareVersion.mode_from_DevPack(mcPack_Folder)
                .orElse(() -> packReferenceFile.isDirectory()
                        ? RetrieveFirmwareVersion.mode_from_DevPack(packReferenceFile)
                        : RetrieveFirmwareVersion.mode_from_zip(packReferenceFile))
                .getOrElse("");
        // The root gets a trailing slash, e.g. "MCSDK_v5.4/", the form the config's RootFolder
        // value takes.
        return new ExpectedPackInfo(mode, rootFolder + "/", firmwareVersion);
    }
}
