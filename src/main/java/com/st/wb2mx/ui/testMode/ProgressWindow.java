/*
 * Shows a Swing window while a generation runs on an io thread, then shows its result text and
 * hands the exit code back to the blocked caller. The run's result and both close paths are
 * handled on the event thread, so exitCode is set and read there. The caller waits on the future
 * closed.
 */
package com.st.wb2mx.ui.testMode;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.vavr.Function0;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A small window that runs the generation off the UI thread, shows that it is running and then
 * its result.
 */
public class ProgressWindow {

    /**
     * @return the exit code of the run; 4 when the window is closed while the run goes on
     */
    public static int launch(Function0<Single<Integer>> executor, boolean isTestMode, String minMxVersion) {
        // Completed by close; any later completion is ignored.
        final CompletableFuture<Integer> closed = new CompletableFuture<>();
        // Null while the run goes on, set on the event thread when it ends.
        final AtomicReference<Integer> exitCode = new AtomicReference<>();
        final AtomicReference<Disposable> run = new AtomicReference<>();

        final JFrame frame = new JFrame("Project generation");
        final JLabel status = new JLabel("Generating the project...");
        final JProgressBar progressBar = new JProgressBar();
        final JButton closeBtn = new JButton("Close");

        // Closing before a result cancels the run and reports 4. Closing after it reports the
        // run's own code.
        final Runnable close = () -> {
            final Integer code = exitCode.get();
            if (code == null)
                run.get().dispose();
            frame.dispose();
            closed.complete(code == null ? 4 : code);
        };

        // All widgets are built and shown on the event thread. launch must not itself run on that
        // thread, since join below would block the thread this task needs.
        SwingUtilities.invokeLater(() -> {
            // Closing the window runs close rather than disposing the frame directly, so the
            // caller's future gets its code.
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    close.run();
                }
            });
            closeBtn.addActionListener(e -> close.run());
            // Indeterminate until the result arrives, then set to full.
            progressBar.setIndeterminate(true);

            final JPanel panel = new JPanel(new BorderLayout(10, 10));
            panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            panel.add(status, BorderLayout.NORTH);
            panel.add(progressBar, BorderLayout.CENTER);
            panel.add(closeBtn, BorderLayout.SOUTH);
            frame.getContentPane().add(panel);
            // Width is at least 480 pixels; pack sets the height.
            frame.setMinimumSize(new Dimension(480, 0));
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);

            // Any error in the run is reported as exit code 2. The result is moved back to the
            // event thread before it touches widgets or exitCode.
            run.set(executor.apply()
                    .subscribeOn(Schedulers.io())
                    .onErrorReturnItem(2)
                    .subscribe(code -> SwingUtilities.invokeLater(() -> {
                        exitCode.set(code);
                        progressBar.setIndeterminate(false);
                        progressBar.setValue(100);
                        status.setText(resultText(code, minMxVersion));
                        // In test mode the window closes by itself once the result is shown, so no
                        // click is needed.
                        if (isTestMode)
                            close.run();
                    })));
        });

        return closed.join();
    }

    /**
     * Codes without their own text fall to the default: 9 gives "Code generation failed (error
     * 9)", and 2 and 4 are handled the same way.
     */
    private static String resultText(int exitCode, String minMxVersion) {
        switch (exitCode) {
            case 0: return "Code generation completed";
            case 1: return "Code generation completed with errors: check the log";
            case 3: return "Code generation interrupted by timeout";
            case 5: return "The .ioc file generation failed";
            case 6: return String.format("STM32CubeMX not found: version %s or higher is required", minMxVersion);
            case 7: return String.format("STM32CubeMX too old: version %s or higher is required", minMxVersion);
            case 8: return "MotorControl reference pack not found";
            default: return "Code generation failed (error " + exitCode + ")";
        }
    }
}
