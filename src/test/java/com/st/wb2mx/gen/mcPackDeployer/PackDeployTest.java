/*
 * Checks that PackInfoFactory.generatePackInfo deploys a motor-control pack, given as a zip or a
 * folder, into a repository once, and gives nothing for a missing path. It also checks that a
 * repository folder named by the user configuration's development root replaces the deployed pack
 * only when the pack's configs declare that root. The configuration file is shared between tests,
 * so it is removed after each one.
 */
package com.st.wb2mx.gen.mcPackDeployer;

import static com.st.TestSupport.HOME;
import static com.st.TestSupport.PACK;
import static com.st.TestSupport.outDir;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.Main;
import com.st.TestSupport;
import com.st.wb2mx.gen.mcPackDeployer.packInfo.IDEVPack;
import com.st.wb2mx.gen.mcPackDeployer.packInfo.IPackInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Deployment of the motor-control pack into the CubeMx repository, and the development pack.
 */
class PackDeployTest {
    private static final File USER_CONFIG = new File(HOME, ".st_motor_control/wb2mx.properties");

    @AfterEach
    void noDevelopmentPack() {
        // Removing the file after every test keeps its dev.extramw.root out of the other tests;
        // delete() just returns false when the file is absent.
        USER_CONFIG.delete();
    }

    @Test
    void zipAndFolderPacksDeployOnce() throws Exception {
        final File dir = outDir("deploy");
        for (File pack : new File[] {TestSupport.zipPack(dir), PACK}) {
            // Each pack gets its own repository, named after the pack file, so the second pack is
            // not found already deployed by the first.
            final File repo = new File(dir, "repo-" + pack.getName());
            final IPackInfo info = PackInfoFactory.generatePackInfo(pack.getPath(), repo).get();
            assertEquals("MCSDK_v5.4.8/", info.getPackRoot());
            assertEquals("MotorControl-MCSDK_Modes.xml", info.getPackMode());
            assertEquals("5.4.8", info.getVersion());
            final File deployed = new File(repo, "MCSDK_v5.4.8");
            assertTrue(new File(deployed, "MotorControl_Configs.xml").isFile());

            // the next run finds it deployed and leaves it as it is
            new File(deployed, "MotorControl-MCSDK_Modes.xml").delete();
            assertEquals("5.4.8", PackInfoFactory.generatePackInfo(pack.getPath(), repo).get().getVersion());
            // Had the second call deployed again, the deleted file would be back; its absence
            // shows that the existing folder was reused.
            assertFalse(new File(deployed, "MotorControl-MCSDK_Modes.xml").exists());
        }
    }

    @Test
    void aMissingPackGivesNone() throws Exception {
        // A path that does not exist gives an empty result rather than an exception.
        assertTrue(PackInfoFactory.generatePackInfo("no/such/pack.zip", outDir("missing")).isEmpty());
    }

    @Test
    void aDevelopmentPackIsUsedWhenItsRootMatches() throws Exception {
        final File dir = outDir("dev");
        final File log = new File(dir, "app.log");
        Main.initLogger(Main.class, log.getAbsolutePath());
        ((LoggerContext) LogManager.getContext(false)).reconfigure();
        Files.createDirectories(USER_CONFIG.getParentFile().toPath());
        Files.write(USER_CONFIG.toPath(), Arrays.asList("dev.extramw.root=MCSDK_vdev"));
        final File devPack = new File(dir, "MCSDK_vdev");
        // The copy carries the folder name the configuration declares, but its
        // MotorControl_Configs.xml still declares MCSDK_v5.4.8/ as root.
        FileUtils.copyDirectory(PACK, devPack);

        // the RootFolder of the pack's configs names another folder: refused, the pack deployed
        final IPackInfo refused = PackInfoFactory.generatePackInfo(PACK.getPath(), dir).get();
        assertFalse(refused instanceof IDEVPack);
        assertTrue(TestSupport.read(log).contains("the declared @RootFolder is not correct"));

        final File configs = new File(devPack, "MotorControl_Configs.xml");
        // Once @RootFolder is rewritten to MCSDK_vdev/, the copy matches the configured root and
        // is returned instead of the deployed pack.
        Files.write(configs.toPath(), TestSupport.read(configs).replace("MCSDK_v5.4.8/", "MCSDK_vdev/").getBytes());
        final IPackInfo dev = PackInfoFactory.generatePackInfo(PACK.getPath(), dir).get();
        assertInstanceOf(IDEVPack.class, dev);
        assertEquals("MCSDK_vdev/", dev.getPackRoot());
        assertEquals("dev", dev.getVersion());
    }
}
