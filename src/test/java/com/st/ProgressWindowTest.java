/*
 * Runs Main without -Q, so a progress window shows, against the installation from useStandIn. With
 * no delay the run ends by itself, the window closes, and main returns 0. With a 20000 ms delay
 * the test closes the window mid-run and expects main to return 4 within 10 seconds.
 */
package com.st;

import static com.st.TestSupport.SAMPLE;
import static com.st.TestSupport.main;
import static com.st.TestSupport.outDir;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

/**
 * Job M8: the progress popup of a run without -Q (under Xvfb).
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class ProgressWindowTest {

    private static Frame popup() throws InterruptedException {
        // 200 tries 50 ms apart: about 10 seconds before failing.
        for (int i = 0; i < 200; i++) {
            // The first showing frame is taken as the popup.
            final Frame frame = Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).findFirst().orElse(null);
            if (frame != null)
                return frame;
            Thread.sleep(50);
        }
        throw new AssertionError("no popup");
    }

    @Test
    void inTestModeClosesByItselfWithTheExitCode() throws Exception {
        TestSupport.repository();
        TestSupport.useStandIn("6.1.0", 0);
        final File ioc = new File(outDir("m8"), "app.ioc");
        assertEquals(0, main("-xdm", SAMPLE, "-ioc", ioc.getPath(), "-pack", TestSupport.PACK.getPath(), "-mx_timeout", "60"));
        assertTrue(new File(ioc.getParentFile(), "Src/main.c").isFile());
        // Once main returns, no frame is left showing.
        assertTrue(Arrays.stream(Frame.getFrames()).noneMatch(Frame::isShowing));
    }

    @Test
    void closedWhileRunningGives4() throws Exception {
        TestSupport.repository();
        TestSupport.useStandIn("6.1.0", 20000);
        final File ioc = new File(outDir("m8-abort"), "app.ioc");
        final CompletableFuture<Integer> exit = CompletableFuture.supplyAsync(() ->
                main("-xdm", SAMPLE, "-ioc", ioc.getPath(), "-pack", TestSupport.PACK.getPath(), "-mx_timeout", "60"));
        final Frame frame = popup();
        // The pause lets the run get under way before the window is closed.
        Thread.sleep(1000);
        // The closing event is dispatched on the Swing event thread, as a user's click would be.
        SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        assertEquals(4, exit.get(10, TimeUnit.SECONDS));
    }
}
