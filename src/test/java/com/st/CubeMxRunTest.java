/*
 * Runs Main through TestSupport.main against the installation set up by useStandIn and checks the
 * exit code of each outcome. Those codes are 0 on success, 1 for an error line, 3 on timeout, 6
 * when no installation is found, 7 when only an older one is, and 8 for a pack path that does not
 * exist. The repository is prepared once for the class. Each test then picks its installation's
 * version and delay before calling main, and writes into its own output folder.
 */
package com.st;

import static com.st.TestSupport.HOME;
import static com.st.TestSupport.SAMPLE;
import static com.st.TestSupport.main;
import static com.st.TestSupport.outDir;
import static com.st.TestSupport.read;
import static com.st.TestSupport.useStandIn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.wb2mx.gen.mxFinder.MxFinder;

import io.vavr.Lazy;
import io.vavr.collection.List;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job M7 (and M10): the .ioc generated and the CubeMx stand-in run on it, from the console.
 */
class CubeMxRunTest {
    /**
     * Prepared once in repository() and shared by every test of the class.
     */
    private static File repo;

    @BeforeAll
    static void repository() throws Exception {
        repo = TestSupport.repository();
    }

    @Test
    void generatesTheProjectWithCubeMx() throws Exception {
        // Zero delay, so the run finishes without waiting.
        useStandIn("6.1.0", 0);
        final File dir = outDir("m7");
        final File ioc = new File(dir, "app.ioc");
        // The pack is zipped into the output folder first, so a zipped pack is read; -ccmram must
        // end up as the CCMRAM define checked below.
        assertEquals(0, main("-xdm", SAMPLE, "-ioc", ioc.getPath(), "-Q", "-ccmram", "-pack", TestSupport.zipPack(dir).getPath()));

        // After the run, the pack's files sit in the repository under the pack's own root folder.
        assertTrue(new File(repo, "MCSDK_v5.4.8/MotorControl_Configs.xml").isFile());
        assertEquals("6.1.0", TestSupport.properties(ioc).getProperty("MxCube.Version"));
        assertEquals("DB.6.1.0", TestSupport.properties(ioc).getProperty("MxDb.Version"));
        // The .ioc.wb written beside the .ioc must hold the same text.
        assertEquals(read(ioc), read(new File(dir, "app.ioc.wb")));
        // %n makes the expected text use the platform line separator, as the written file does.
        assertEquals(String.format("[Others]%nDefine=ARM_MATH_CM4;CCMRAM%n[ProjectFiles]%nHeaderPath=../Drivers/CMSIS/DSP/Include/%n"),
                read(new File(dir, ".extSettings")));
        assertTrue(read(new File(dir, "Src/main.c")).contains("void MX_GPIO_Init(void); /* GPIO driver: HAL */"));
        assertTrue(read(new File(dir, "Inc/mc_config.h")).contains("#define PWM_FREQUENCY 16000"));
        assertTrue(read(new File(dir, "app.log")).contains("Generated code: " + new File(dir, "Src/main.c").getAbsolutePath()));
    }

    @Test
    void anErrorLineGives1() throws Exception {
        useStandIn("6.1.0", 0);
        final File ioc = new File(outDir("m7-error"), "app.ioc");
        // This template leads to the "Unable to load the configuration" line checked below, and
        // that error line gives exit 1.
        assertEquals(1, main("-xdm", SAMPLE, "-ioc", ioc.getPath(), "-Q", "-pack", TestSupport.PACK.getPath(),
                "-ftl", "src/test/resources/templates/no_mcu.ftl"));
        assertTrue(read(new File(ioc.getParentFile(), "app.log")).contains("Unable to load the configuration"));
    }

    @Test
    void aTimeoutGives3() throws Exception {
        // A 10000 ms delay against -mx_timeout 2 makes the wait end first, giving 3.
        useStandIn("6.1.0", 10000);
        final File ioc = new File(outDir("m7-timeout"), "app.ioc");
        assertEquals(3, main("-xdm", SAMPLE, "-ioc", ioc.getPath(), "-Q", "-pack", TestSupport.PACK.getPath(), "-mx_timeout", "2"));
    }

    @Test
    void noCubeMxGives6AndAnOlderOne7() throws Exception {
        final File ioc = new File(outDir("m7-nomx"), "app.ioc");
        // An empty lazy list means no installation is found, so the first run gives 6; useStandIn
        // below hands one to MxFinder again.
        MxFinder.availableMXs = Lazy.of(List::empty);
        assertEquals(6, main("-xdm", SAMPLE, "-ioc", ioc.getPath(), "-Q"));
        useStandIn("4.20.0", 0);
        assertEquals(7, main("-xdm", SAMPLE, "-ioc", ioc.getPath(), "-Q"));
        // Version 4.20.0 is below the 5.0.0 minimum, hence 7 and this log line.
        assertTrue(read(new File(ioc.getParentFile(), "app.log")).contains("Found \"4.20.0\" expected \"5.0.0\" or higher"));
    }

    @Test
    void aMissingPackGives8() throws Exception {
        useStandIn("6.1.0", 0);
        final File ioc = new File(outDir("m7-nopack"), "app.ioc");
        assertEquals(8, main("-xdm", SAMPLE, "-ioc", ioc.getPath(), "-Q", "-pack", "no/such/pack.zip"));
    }

    @Test
    void theDevelopmentPackIsUsedAndLogged() throws Exception {
        useStandIn("6.1.0", 0);
        // user.home is the test home, so the run reads this file as the user's settings.
        final File userConfig = new File(HOME, ".st_motor_control/wb2mx.properties");
        Files.createDirectories(userConfig.getParentFile().toPath());
        Files.write(userConfig.toPath(), Arrays.asList("dev.extramw.root=MCSDK_vdev"));
        final File devPack = new File(repo, "MCSDK_vdev");
        FileUtils.copyDirectory(TestSupport.PACK, devPack);
        final File configs = new File(devPack, "MotorControl_Configs.xml");
        // The copied configs still name MCSDK_v5.4.8/; rewriting them makes the dev pack point at
        // its own folder.
        Files.write(configs.toPath(), read(configs).replace("MCSDK_v5.4.8/", "MCSDK_vdev/").getBytes());
        try {
            final File ioc = new File(outDir("m10"), "app.ioc");
            assertEquals(0, main("-xdm", SAMPLE, "-ioc", ioc.getPath(), "-Q"));
            assertEquals("MCSDK_vdev/", TestSupport.properties(ioc).getProperty("ExtraMW.MotorControl.Root"));
            assertTrue(read(new File(ioc.getParentFile(), "app.log")).contains("MC Firmware Library: dev /!\\ Development version"));
        } finally {
            userConfig.delete();
            FileUtils.deleteDirectory(devPack);
        }
    }
}
