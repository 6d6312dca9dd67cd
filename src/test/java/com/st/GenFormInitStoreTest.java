/*
 * Runs GenForm_InitStore with only an .ioc path and parses what it prints to standard output as
 * the form's JSON. The test checks how the choices saved in app.settings are kept or replaced and
 * what issues each field carries. Without -ioc the run must return 2 and print no JSON object.
 */
package com.st;

import static com.st.TestSupport.outDir;
import static com.st.TestSupport.stdout;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Jobs G1 and G2: the settings form's JSON.
 */
class GenFormInitStoreTest {

    @Test
    void printsTheFormDataKeepingOfferedChoices() throws Throwable {
        final File dir = outDir("g1");
        // Only -ioc is passed, so the data model and settings are expected beside it under the
        // same base name.
        Files.copy(Paths.get(TestSupport.SAMPLE), new File(dir, "app.wb_def").toPath());
        Files.write(new File(dir, "app.settings").toPath(),
                Arrays.asList("selected.toolchain=IAR EWARM", "selected.driver=DMA"));
        final String ioc = new File(dir, "app.ioc").getPath();

        // stdout captures what run prints so that it can be parsed as JSON below.
        final String out = stdout(() -> assertEquals(0, GenForm_InitStore.run(new String[] {"-ioc", ioc})));

        final JsonObject json = JsonParser.parseString(out).getAsJsonObject();
        assertEquals("F4", json.get("Target_MCU").getAsString());
        // no CubeMx on this machine: its ERROR with the download link
        final JsonObject mxIssue = json.getAsJsonObject("CubeMx").getAsJsonArray("issues").get(0).getAsJsonObject();
        assertEquals("ERROR", mxIssue.get("severity").getAsString());
        assertEquals("https://www.st.com/stm32cubemx", mxIssue.getAsJsonObject("link").get("url").getAsString());
        // With no installation found, nothing is selected.
        assertEquals("", json.getAsJsonObject("CubeMx").get("selected").getAsString());
        // an offered choice is kept
        final JsonObject tc = json.getAsJsonObject("Toolchain");
        assertEquals("IAR EWARM", tc.get("selected").getAsString());
        assertEquals(0, tc.getAsJsonArray("issues").size());
        // Four toolchains are offered in the list.
        assertEquals(4, tc.getAsJsonArray("list").size());
        // one that is not is replaced by the default, with its WARNING
        final JsonObject dr = json.getAsJsonObject("Driver");
        // DMA is not among the offered drivers, so HAL takes its place.
        assertEquals("HAL", dr.get("selected").getAsString());
        assertEquals("WARNING", dr.getAsJsonArray("issues").get(0).getAsJsonObject().get("severity").getAsString());
        assertEquals("1.24.1", json.getAsJsonObject("STM32_FWs").get("recommended").getAsString());
        assertEquals("1.24.1", json.getAsJsonObject("STM32_FWs_2").get("selected").getAsString());
    }

    @Test
    void refusesAMissingIoc() throws Throwable {
        final String out = stdout(() -> assertEquals(2, GenForm_InitStore.run(new String[] {})));
        // No "{" in the output means no JSON object was printed; the output is shown if the
        // assertion fails.
        assertFalse(out.contains("{"), out);
    }
}
