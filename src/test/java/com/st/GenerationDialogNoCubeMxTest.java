/*
 * Starts Main on another thread, because the dialog keeps main from returning until it closes.
 * While that thread waits, the test inspects the scene through onFx on the JavaFX thread. With no
 * installation found, GENERATE is disabled and the error view shows. Closing the window without
 * generating must make main return 4.
 */
package com.st;

import static com.st.TestSupport.SAMPLE;
import static com.st.TestSupport.main;
import static com.st.TestSupport.outDir;
import static com.st.GenerationDialogTest.dialog;
import static com.st.GenerationDialogTest.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.Scene;
import javafx.scene.web.WebView;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

/**
 * Job M9 on this machine, where no CubeMx is found: the error shown, GENERATE disabled, and the
 * dialog closed before any run.
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class GenerationDialogNoCubeMxTest {

    @Test
    void showsTheCubeMxErrorAndClosesWith4() throws Exception {
        final File ioc = new File(outDir("m9-nomx"), "app.ioc");
        // supplyAsync leaves the test thread free to look at and close the dialog.
        final CompletableFuture<Integer> exit = CompletableFuture.supplyAsync(() -> main("-xdm", SAMPLE, "-ioc", ioc.getPath()));

        final Scene scene = dialog();
        assertTrue(onFx(() -> scene.lookup("#genBtn").isDisabled()));
        assertTrue(onFx(() -> ((WebView) scene.lookup("#mxCbWv")).isVisible()));
        // Not managed means the toolchain view takes no space in the layout.
        assertTrue(onFx(() -> !((WebView) scene.lookup("#toolChainCbWv")).isManaged()));

        onFx(() -> {
            // Fires the same close request a user closing the window would.
            scene.getWindow().fireEvent(new WindowEvent(scene.getWindow(), WindowEvent.WINDOW_CLOSE_REQUEST));
            return null;
        });
        // Waits up to 20 seconds for main to end after the close.
        assertEquals(4, exit.get(20, TimeUnit.SECONDS));
    }
}
