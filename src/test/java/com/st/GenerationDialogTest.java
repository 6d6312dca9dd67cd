/*
 * Runs Main on another thread and drives its dialog from the test thread. onFx runs each look-up
 * or action on the JavaFX thread and waits for it; dialog polls until the app and a showing window
 * with the generate button exist; lines joins the text of the output flow. The test presses
 * GENERATE, waits for the Completed line and checks the written files. It then presses the same
 * button, now CLOSE, and expects exit 0.
 */
package com.st;

import static com.st.TestSupport.SAMPLE;
import static com.st.TestSupport.main;
import static com.st.TestSupport.outDir;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.wb2mx.ui.new_gui.ui.tornadofx.IOCDialogFXApp;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

/**
 * Job M9: the generation dialog, with the CubeMx stand-in (under Xvfb).
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class GenerationDialogTest {

    static <T> T onFx(Callable<T> call) throws Exception {
        final FutureTask<T> task = new FutureTask<>(call);
        // Scene nodes must be read and changed on the JavaFX thread; the FutureTask carries the
        // result or the thrown exception back to the caller.
        Platform.runLater(task);
        // Bounded at 10 seconds so a stuck JavaFX thread fails the test instead of hanging it.
        return task.get(10, TimeUnit.SECONDS);
    }

    /**
     * Waits for the dialog's scene, once the app is started.
     */
    static Scene dialog() throws Exception {
        // 300 tries 100 ms apart: roughly 30 seconds before giving up.
        for (int i = 0; i < 300; i++) {
            if (IOCDialogFXApp.Companion.getApp() != null) {
                // Only a showing window whose scene has #genBtn counts, so any other window is
                // skipped.
                final Scene scene = onFx(() -> Window.getWindows().stream().filter(Window::isShowing)
                        .map(Window::getScene).filter(s -> s.lookup("#genBtn") != null).findFirst().orElse(null));
                if (scene != null)
                    return scene;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog");
    }

    static String lines(Scene scene) throws Exception {
        // Every child of the flow is taken as a Text and their texts are joined with no separator.
        return onFx(() -> ((TextFlow) scene.lookup("#genTextFlow")).getChildren().stream()
                .map(n -> ((Text) n).getText()).collect(Collectors.joining()));
    }

    @Test
    void generatesFromTheDialog() throws Exception {
        TestSupport.repository();
        TestSupport.useStandIn("6.1.0", 0);
        final File ioc = new File(outDir("m9"), "app.ioc");
        final CompletableFuture<Integer> exit = CompletableFuture.supplyAsync(() ->
                main("-xdm", SAMPLE, "-ioc", ioc.getPath(), "-pack", TestSupport.PACK.getPath()));

        final Scene scene = dialog();
        final Button genBtn = (Button) scene.lookup("#genBtn");
        assertEquals("GENERATE", onFx(genBtn::getText));
        onFx(() -> { genBtn.fire(); return null; });
        // Polls up to 300 times, 100 ms apart, until the Completed line appears.
        for (int i = 0; i < 300 && !lines(scene).contains("Completed"); i++)
            Thread.sleep(100);

        final String lines = lines(scene);
        // Completed must be the last line, preceded by a line break; the joined text is shown if
        // the check fails.
        assertTrue(lines.contains("Code generation started") && lines.contains("main.c") && lines.endsWith("\nCompleted\n"), lines);
        assertEquals("CLOSE", onFx(genBtn::getText));
        // The version used is saved in app.settings as selected.cubemx.
        assertEquals("6.1.0", TestSupport.properties(new File(ioc.getParentFile(), "app.settings")).getProperty("selected.cubemx"));
        assertTrue(new File(ioc.getParentFile(), "Src/main.c").isFile());

        // The same button, now labelled CLOSE, ends the dialog, which lets main return.
        onFx(() -> { genBtn.fire(); return null; });
        assertEquals(0, exit.get(20, TimeUnit.SECONDS));
    }
}
