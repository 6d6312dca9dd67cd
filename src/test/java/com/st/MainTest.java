/*
 * Runs Main with -no_mx and -Q and checks the exit codes and the written .ioc: 0 for a run, 2 for
 * a missing or absent data model, 5 for an absent template. Most tests use TestSupport.main, which
 * sets up the log file beside the .ioc before each run. The first two call Main.run directly, so
 * no logger set-up is done for them. Each test writes into its own output folder, except one that
 * writes into the working folder and deletes those files afterwards.
 */
package com.st;

import static com.st.TestSupport.SAMPLE;
import static com.st.TestSupport.main;
import static com.st.TestSupport.outDir;
import static com.st.TestSupport.properties;
import static com.st.TestSupport.stdout;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Jobs M1 to M6: Main without CubeMx.
 */
class MainTest {

    @Test
    void printsTheVersion() throws Throwable {
        final String out = stdout(() -> assertEquals(0, Main.run(new String[] {"--version"})));
        // \R matches any line break, so the check holds on any platform.
        assertTrue(out.matches("WB_to_Mx version \\S+ \\(template version \\S+\\)\\R"), out);
    }

    @Test
    void refusesAMissingOrAbsentDataModel() throws Throwable {
        // No -xdm gives 2, as does a path to no file; the latter also prints the usage.
        assertEquals(2, Main.run(new String[] {"-no_mx", "-Q"}));
        final String out = stdout(() -> assertEquals(2, Main.run(new String[] {"-xdm", "no/such.wb_def", "-Q"})));
        assertTrue(out.contains("usage: WB_to_Mx"), out);
    }

    @Test
    void generatesTheIocAndItsLog() throws Throwable {
        final File dir = outDir("m3");
        final File ioc = new File(dir, "app.ioc");
        assertEquals(0, main("-xdm", SAMPLE, "-ioc", ioc.getPath(), "-no_mx", "-Q", "-pack", TestSupport.PACK.getPath()));

        final Properties props = properties(ioc);
        assertEquals("STM32F4", props.getProperty("Mcu.Family"));
        assertEquals("STM32F407VGTx", props.getProperty("Mcu.Name"));
        assertEquals("app", props.getProperty("ProjectManager.ProjectName"));
        // toolchain from the data model, recommended firmware of the family, default driver
        assertEquals("TrueSTUDIO", props.getProperty("ProjectManager.TargetToolchain"));
        assertEquals("STM32Cube FW_F4 V1.24.1", props.getProperty("ProjectManager.FirmwarePackage"));
        // HAL is the driver when no -driver is given.
        assertTrue(props.getProperty("ProjectManager.functionlistsort").startsWith("1-MX_GPIO_Init-GPIO-false-HAL-true"));
        // the pack's own root, modes file and version
        assertEquals("MCSDK_v5.4.8/", props.getProperty("ExtraMW.MotorControl.Root"));
        assertEquals("MotorControl-MCSDK_Modes.xml", props.getProperty("ExtraMW.MotorControl.Mode"));
        assertEquals("5.4.8", props.getProperty("ExtraMW.MotorControl.Version"));
        // ENABLE/DISABLE defines become booleans
        assertEquals("true", props.getProperty("MotorControl.M1_ENCODER"));
        assertEquals("false", props.getProperty("MotorControl.MOTOR_PROFILER"));
        // Numeric defines are copied unchanged.
        assertEquals("16000", props.getProperty("MotorControl.PWM_FREQUENCY"));
        assertEquals("ADC_SCAN_ENABLE", props.getProperty("ADC1.ScanConvMode"));
        // Without -testenv the TESTENV define is left out; optionsReachTheIoc shows it set with
        // the option.
        assertEquals(null, props.getProperty("MotorControl.TESTENV"));

        final String log = TestSupport.read(new File(dir, "app.log"));
        // The file gets DEBUG lines, which standard error and the dialog never receive.
        assertTrue(log.contains("DEBUG") && log.contains("Generated ioc: " + ioc.getAbsolutePath()), log);
    }

    @Test
    void generatesABareIocNameInTheWorkingFolder() throws Throwable {
        // Bare names land in the working folder; all three are deleted in finally so no file is
        // left for later runs.
        final File[] written = {new File("app.ioc"), new File("app.log"), new File("app.settings")};
        try {
            assertEquals(0, main("-xdm", SAMPLE, "-ioc", "app.ioc", "-no_mx", "-Q"));
            // The project name is the .ioc file name without its extension.
            assertEquals("app", properties(written[0]).getProperty("ProjectManager.ProjectName"));
            assertTrue(written[1].isFile());
        } finally {
            for (File file : written)
                Files.deleteIfExists(file.toPath());
        }
    }

    @Test
    void printsTheIocWithoutIocPath() throws Throwable {
        // Without -ioc the .ioc text is printed to standard output, and it loads as properties.
        final String out = stdout(() -> assertEquals(0, main("-xdm", SAMPLE, "-no_mx", "-Q")));
        final Properties props = new Properties();
        props.load(new java.io.StringReader(out));
        // With no file name the project is named dummy.
        assertEquals("dummy", props.getProperty("ProjectManager.ProjectName"));
        // no pack: the minimum supported version
        assertEquals("MCSDK_v5.0.0/", props.getProperty("ExtraMW.MotorControl.Root"));
    }

    @Test
    void updatesAnExistingIoc() throws Throwable {
        final File ioc = new File(outDir("m5"), "app.ioc");
        assertEquals(0, main("-xdm", SAMPLE, "-ioc", ioc.getPath(), "-no_mx", "-Q"));
        // A pin setting, a stale define and an old root are appended so the update's handling of
        // each can be checked.
        Files.write(ioc.toPath(), Arrays.asList("PA5.Signal=GPIO_Output", "MotorControl.OLD_DEFINE=1",
                "ExtraMW.MotorControl.Root=MCSDK_v4.0.0/"), java.nio.file.StandardOpenOption.APPEND);

        assertEquals(0, main("-xdm", SAMPLE, "-ioc", ioc.getPath(), "-update", "-no_mx", "-Q", "-driver", "LL"));

        final Properties props = properties(ioc);
        // The appended pin setting survives the update.
        assertEquals("GPIO_Output", props.getProperty("PA5.Signal"));
        assertEquals("STM32F407VGTx", props.getProperty("Mcu.Name"));
        // The stale define is dropped, and the root goes back to the 5.0.0 minimum since no pack
        // is given.
        assertEquals(null, props.getProperty("MotorControl.OLD_DEFINE"));
        assertEquals("MCSDK_v5.0.0/", props.getProperty("ExtraMW.MotorControl.Root"));
        // -driver LL changes the first three entries, while MX_MotorControl_Init keeps HAL.
        assertEquals("1-MX_GPIO_Init-GPIO-false-LL-true,2-SystemClock_Config-RCC-false-LL-false,"
                + "3-MX_ADC1_Init-ADC1-false-LL-true,4-MX_MotorControl_Init-MotorControl-false-HAL-true",
                props.getProperty("ProjectManager.functionlistsort"));
    }

    @Test
    void optionsReachTheIoc() throws Throwable {
        final File ioc = new File(outDir("m6"), "app.ioc");
        assertEquals(0, main("-xdm", SAMPLE, "-ioc", ioc.getPath(), "-no_mx", "-Q",
                "-toolchain", "Keil MDK-ARM V5", "-driver", "LL", "-stm32fw", "1.25.0", "-testenv"));

        final Properties props = properties(ioc);
        // "Keil MDK-ARM V5" is written as MDK-ARM V5 in the .ioc, while app.settings keeps the
        // value as given.
        assertEquals("MDK-ARM V5", props.getProperty("ProjectManager.TargetToolchain"));
        assertEquals("STM32Cube FW_F4 V1.25.0", props.getProperty("ProjectManager.FirmwarePackage"));
        assertTrue(props.getProperty("ProjectManager.functionlistsort").startsWith("1-MX_GPIO_Init-GPIO-false-LL-true"));
        assertEquals("true", props.getProperty("MotorControl.TESTENV"));
        // the choices are stored beside the .ioc
        assertEquals("Keil MDK-ARM V5", properties(new File(ioc.getParentFile(), "app.settings")).getProperty("selected.toolchain"));
    }

    @Test
    void aMissingTemplateEndsInExit5() throws Throwable {
        final File ioc = new File(outDir("m5-template"), "app.ioc");
        // A template path that does not exist ends the run with 5.
        assertEquals(5, main("-xdm", SAMPLE, "-ioc", ioc.getPath(), "-no_mx", "-Q", "-ftl", "templates/none.ftl"));
    }
}
