package com.st.wb2mx.gen.mcPackDeployer.packInfo;

/**
 * A pack in the fixed `MotorControl` folder, told apart by its version-named modes file.
 */
public class FixedFolderNamePackInfo extends ExpectedPackInfo {
    public FixedFolderNamePackInfo(String version) {
        // For example, version "5.4" gives the modes file "MotorControl-v5.4_Modes.xml" under the
        // root "MotorControl".
        super(String.format("MotorControl-v%s_Modes.xml", version), "MotorControl", version);
    }
}
