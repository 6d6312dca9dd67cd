/*
 * Checks, with the shipped configuration, how LineInfo sorts output lines into types and how
 * CubeMxVer orders versions. It also checks how MinMxVer picks a minimum per family and how
 * TargetToolchain and TargetDriver map a requested choice to a configured value.
 */
package com.st.wb2mx.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.wb2mx.gen.cubeMxVersion.CubeMxVer;
import com.st.wb2mx.gen.cubeMxVersion.MinMxVer;
import com.st.wb2mx.gen.mxEnvInfo.TargetDriver;
import com.st.wb2mx.gen.mxEnvInfo.TargetToolchain;

import io.vavr.control.Option;

import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on, with the shipped config: CubeMx output lines, versions, choices.
 */
class RulesTest {

    @Test
    void cubeMxLinesAreSortedByTheConfiguredRules() {
        assertEquals(LineInfo.Type.INFO, LineInfo.from("t [INFO] Gen - Generated code: /p/Src/main.c").getType());
        // The same line naming a .tmp file instead of a .c file drops to DEBUG.
        assertEquals(LineInfo.Type.DEBUG, LineInfo.from("t [INFO] Gen - Generated code: /p/Src/main.tmp").getType());
        assertEquals(LineInfo.Type.ERROR, LineInfo.from("t [ERROR] Gen - ERROR: no clock").getType());
        // errors_to_skip and errors_to_warn of config/wb2mx.properties
        assertEquals(LineInfo.Type.DEBUG, LineInfo.from("t [ERROR] Gen - Unable to find the help file x").getType());
        final LineInfo warn = LineInfo.from("t [ERROR] Gen - ERROR: FW 1.2 is not available in the repository");
        assertEquals(LineInfo.Type.WARNING, warn.getType());
        // A warned error is re-labelled: its ERROR prefix becomes WARNING.
        assertEquals("WARNING: FW 1.2 is not available in the repository", warn.getMsg());
        // A line with no bracketed level is NONE.
        assertEquals(LineInfo.Type.NONE, LineInfo.from("plain output").getType());
    }

    @Test
    void versionsOrderReleasesAfterTheirPreReleases() {
        // A release ranks above its RC, and an RC above a beta.
        assertTrue(CubeMxVer.from("5.0.0").isGreaterThan(CubeMxVer.from("5.0.0-RC2")));
        assertTrue(CubeMxVer.from("5.0.0-RC2").isGreaterThan(CubeMxVer.from("5.0.0-beta3")));
        // Parts compare as numbers, so 10 ranks above 9, which text order would reverse.
        assertTrue(CubeMxVer.from("10.0.0").isGreaterThan(CubeMxVer.from("9.9.9")));
        // the minimum CubeMx by family, "otherwise" for the others
        assertEquals("5.2.0", MinMxVer.extVersion("G4").getVersion().shortVersion());
        assertEquals("5.0.0", MinMxVer.extVersion("unknown_target_mcu").getVersion().shortVersion());
    }

    @Test
    void toolchainAndDriverChoicesResolveToConfiguredValues() {
        // Lower-case input still resolves, so the match ignores case.
        assertEquals("MDK-ARM V5", TargetToolchain.retrieve_valid_value(Option.of("keil mdk-arm v5")));
        assertEquals("EWARM", TargetToolchain.retrieve_valid_value(Option.of("EWARM")));
        // Makefile does not resolve to itself but to the value shown.
        assertEquals("STM32CubeIDE", TargetToolchain.retrieve_valid_value(Option.of("Makefile")));
        // With no choice at all, HAL is used.
        assertEquals("HAL", TargetDriver.retrieve_valid_value(Option.none()));
        assertEquals("LL", TargetDriver.retrieve_valid_value(Option.of("ll")));
    }
}
