/*
 * Drives the Swing generation dialog end to end, and runs only when DISPLAY is set. An
 * IOCDialogController is built whose generation callback runs Wb2MxProcess on the first suitable
 * CubeMx with the toolchain, driver and firmware picked in the dialog. The dialog is shown on
 * another thread, and the test finds it among the open windows and clicks Generate. It then checks
 * the written .ioc and code, and closes the window so that the dialog's exit code can be read.
 */
package com.st.wb2mx.ui.new_gui.ui.swing;

import static com.st.TestSupport.SAMPLE;
import static com.st.TestSupport.outDir;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.TestSupport;
import com.st.wb2mx.cli_args.ArgsValue;
import com.st.wb2mx.cli_args.BasicArgs;
import com.st.wb2mx.cli_args.Iwb2mxArgs;
import com.st.wb2mx.cli_args.Wb2MxArgs;
import com.st.wb2mx.gen.LineInfo_to_exitCode;
import com.st.wb2mx.gen.Wb2MxProcess;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxCtx;
import com.st.wb2mx.gen.cubeMxVersion.ICubeMxVer;
import com.st.wb2mx.gen.cubeMxVersion.MinMxVer;
import com.st.wb2mx.gen.mxFinder.MxFinder;
import com.st.wb2mx.ui.new_gui.controller.IOCDialogController;
import com.st.wb2mx.user_params.model.IItemLists;
import com.st.wb2mx.user_params.model.ISettings;
import com.st.wb2mx.user_params.model.SettingsIssues;
import com.st.wb2mx.user_params.model.impl.GUI_params;
import com.st.wb2mx.user_params.model.impl.Settings;

import io.vavr.Tuple3;
import io.vavr.control.Option;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

/**
 * Job L1: the Swing generation dialog on the controller, as StandardMode joins them (under Xvfb).
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class IOCDialogSwingTest {

    /**
     * Searches the component tree depth first and returns the first button with that exact text,
     * or null when none matches.
     */
    private static JButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText()))
                return (JButton) child;
            if (child instanceof Container) {
                final JButton found = button((Container) child, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    void generatesFromTheSwingDialog() throws Exception {
        TestSupport.repository();
        TestSupport.useStandIn("6.1.0", 0);
        final File ioc = new File(outDir("l1"), "app.ioc");
        // The command line names the sample input, the .ioc to write beside its generated code,
        // and the pack.
        final Iwb2mxArgs cli = Wb2MxArgs.of(ArgsValue.retrieve(BasicArgs.cli(new String[] {
                "-xdm", SAMPLE, "-ioc", ioc.getPath(), "-pack", TestSupport.PACK.getPath()})));
        final ICubeMxVer minMx = MinMxVer.extVersion("F4").getVersion();
        // From empty stored settings, compute gives the item lists, the settings and their issues
        // that the dialog starts from.
        final Tuple3<IItemLists, ISettings, SettingsIssues> params = GUI_params.compute("F4", new Settings(), minMx);

        final IOCDialogController ctrl = new IOCDialogController((settings, update) -> {
            // The CubeMx is taken as the head of the suitable ones for the F4 minimum version, and
            // the dialog's selections are read with get(), so each must be set.
            final ICubeMxCtx mx = MxFinder.suitableMXs(minMx).head();
            return LineInfo_to_exitCode.generation_exitCode(() -> new Wb2MxProcess(cli).run$(mx,
                    settings.getSelectedTc().get(), settings.getSelectedDr().get(), settings.getSelectedFw().get(), update));
        }, ioc.getPath(), settings -> Option.none());
        // initAndShowDialog returns only when the dialog closes, so it runs on another thread and
        // its exit code arrives through the future.
        final CompletableFuture<Option<Integer>> exit = CompletableFuture.supplyAsync(() ->
                ctrl.initAndShowDialog(new IOCDialogSwing(null), params._1, params._2, params._3, "F4", false));

        JDialog dialog = null;
        // Polls every 50 ms, up to 200 times (10 s), for the first showing JDialog.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            dialog = (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).findFirst().orElse(null);
        }
        final JButton generate = button(dialog, "Generate");
        // The click is posted to the event thread; the loop below then polls every 100 ms, up to
        // 300 times (30 s), until the button's grandparent bar is hidden.
        SwingUtilities.invokeLater(generate::doClick);
        // the buttons' bar is hidden once the run is completed
        for (int i = 0; i < 300 && generate.getParent().getParent().isVisible(); i++)
            Thread.sleep(100);

        assertEquals("STM32CubeIDE", TestSupport.properties(ioc).getProperty("ProjectManager.TargetToolchain"));
        assertTrue(new File(ioc.getParentFile(), "Inc/mc_config.h").isFile());
        final JDialog shown = dialog;
        // A WINDOW_CLOSING event on the event thread ends the dialog, so the future completes; 0
        // is expected within 20 s.
        SwingUtilities.invokeLater(() -> shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING)));
        assertEquals(Option.of(0), exit.get(20, TimeUnit.SECONDS));
    }
}
