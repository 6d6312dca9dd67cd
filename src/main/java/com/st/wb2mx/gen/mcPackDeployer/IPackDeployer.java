/*
 * Contract for placing a motor-control pack in a repository: check whether the expected version is
 * present, name the source and target, and deploy.
 */
package com.st.wb2mx.gen.mcPackDeployer;

import com.st.wb2mx.gen.mcPackDeployer.packInfo.IPackInfo;

import java.io.File;
import java.io.IOException;

public interface IPackDeployer {
    boolean expected_mcPack_isMissing();

    void deploy() throws IOException;

    String mcPackRepoFolderPath();

    File srcToDeploy();

    String version();

    IPackInfo getPackInfo();
}
