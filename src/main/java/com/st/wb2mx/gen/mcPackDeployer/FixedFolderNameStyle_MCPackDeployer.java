/*
 * Deployer for the layout whose pack always sits in one MotorControl folder, with the version
 * carried by the modes file name. The base class does the deployment. This class supplies the
 * target folder, the pack info built from the firmware version, and the presence check for that
 * version.
 */
package com.st.wb2mx.gen.mcPackDeployer;

import com.st.wb2mx.gen.mcPackDeployer.packInfo.FixedFolderNamePackInfo;
import com.st.wb2mx.gen.mcPackDeployer.packInfo.IPackInfo;

import java.io.File;
import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Works with MotorControl Pack that store Modes configuration file within the MotorControl root folder
 *
 * Structure:
 *
 *     repository/myFamily/
 *                 + MotorControl/
 *                     + MotorControl-MODEL_Modes.xml
 *                     + ...
 */
public class FixedFolderNameStyle_MCPackDeployer extends base_MCPackDeployer implements IPackDeployer {
    private static final Logger LOGGER = LogManager.getFormatterLogger(FixedFolderNameStyle_MCPackDeployer.class);
    private final File mcPack_Folder;
    private final IPackInfo packInfo;

    public FixedFolderNameStyle_MCPackDeployer(File packReferenceFile, File repositoryFolder, String firmwareVersion) {
        super(packReferenceFile, repositoryFolder, firmwareVersion);
        this.packInfo = new FixedFolderNamePackInfo(firmwareVersion);
        // The target folder is <repository>/MotorControl whatever the version, so all versions
        // share it.
        this.mcPack_Folder = Paths.get(repositoryFolder.getAbsolutePath(),
                "MotorControl")
                .toFile();
    }

    @Override
    protected File getMcPack_Folder() {
        return mcPack_Folder;
    }

    @Override
    public boolean expected_mcPack_isMissing() {
        // The pack counts as present only when the versioned modes file exists; no other file is
        // checked.
        File mcPack_mode_file = Paths.get(mcPack_Folder.getAbsolutePath(),
                packInfo.getPackModeFileName())
                .toFile();
        return ! mcPack_mode_file.exists();
    }

    @Override
    public IPackInfo getPackInfo() {
        return packInfo;
    }
}
