/*
 * Connects the IOC dialog to generation. initAndShowDialog stores the dialog, shows it with
 * callbacks for generate, update, close and run-CubeMx, and returns whatever returnCode holds once
 * show returns. Generate and update run the supplied doGenerate on the computation scheduler and
 * keep its subscription in process, so a second request is ignored while one runs and closing can
 * cancel it. returnCode starts at 4, takes the exit code of a successful generation and goes back
 * to 4 when a run is disposed.
 */
package com.st.wb2mx.ui.new_gui.controller;

import com.st.wb2mx.gen.cubeMxVersion.ICubeMxCtx;
import com.st.wb2mx.ui.new_gui.ui.IOCDialog;
import com.st.wb2mx.ui.new_gui.ui.IOCDialogContext;
import com.st.wb2mx.user_params.model.IItemLists;
import com.st.wb2mx.user_params.model.ISettings;
import com.st.wb2mx.user_params.model.SettingsIssues;

import io.reactivex.Single;
import io.reactivex.SingleTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.vavr.Function2;
import io.vavr.control.Option;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import kotlin.jvm.functions.Function1;

public class IOCDialogController {

    private final Function2<ISettings, Boolean, Single<Integer>> doGenerate;
    private final String iocPath;
    private final Function1<ISettings, Option<ICubeMxCtx>> cubeMxFinder;

    public IOCDialogController(Function2<ISettings, Boolean, Single<Integer>> doGenerate,
                               String iocPath,
                               Function1<ISettings, Option<ICubeMxCtx>> cubeMxFinder) {
        this.doGenerate = doGenerate;
        this.iocPath = iocPath;
        this.cubeMxFinder = cubeMxFinder;
    }
    private Option<IOCDialog> dialogOption = Option.none();

    /**
     * Messages are dropped when no dialog is held, including after dispose has cleared it.
     */
    public void appendMessage(String msg, int errorLevel) {
        dialogOption.peek(dlg -> dlg.appendMessage(msg, errorLevel));
    }

    public Option<Integer> initAndShowDialog(IOCDialog dialog,
                                               IItemLists lists, ISettings settings, SettingsIssues issues,
                                               String target_mcu_family, boolean canUpdate) {
        this.dialogOption = Option.of(dialog);
        return dialogOption.map(dlg -> {
            dlg.show(new IOCDialogContext(lists, settings, issues, target_mcu_family, canUpdate, iocPath,
                    this::onGenerate, this::onUpdate, this::onClose, this::onRunCube));
            return returnCode.get();
        });
    }


    private static final Supplier<Boolean> _false = () -> false;

    private Option<Disposable> process = Option.none();
    /**
     * A run counts as active while its subscription exists and is not disposed; doFinally resets
     * process to none when the run ends.
     */
    private final Supplier<Boolean> isProcessing = () -> process.map(disp -> !disp.isDisposed()).getOrElse(false);
    private final AtomicInteger returnCode = new AtomicInteger(4);

    // Forwards every line of the stream to the given print stream on a separate thread
    private static void inheritIO(final InputStream src, final PrintStream dest) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The Scanner reads until the child process closes the stream, so each forwarding
                // thread lives as long as that output.
                Scanner sc = new Scanner(src);
                while (sc.hasNextLine()) {
                    dest.println(sc.nextLine());
                }
            }
        }).start();
    }

    private void _onRunCube(ISettings settings) {
        // With no matching CubeMx installation nothing is launched and no message is shown.
        Option<ICubeMxCtx> selectedMx = cubeMxFinder.invoke(settings);
        if(selectedMx.isDefined()) {
          ProcessBuilder pb = new ProcessBuilder(selectedMx.get().getExePath(), iocPath);
          try {
            Process p = pb.start();
            // Both output streams are drained, so the child cannot stall on a full pipe; its exit
            // code is not waited for.
            inheritIO(p.getInputStream(), System.out);
            inheritIO(p.getErrorStream(), System.err);
          } catch (IOException e) {
            e.printStackTrace();
            appendMessage(e.getMessage(), -1);
          }
        }
    }

    private void _onGen_Upd(ISettings settings, boolean update) {
        if(isProcessing.get()) return;
        // Firmware is not checked here, and an incomplete selection is ignored silently.
        if(!(settings.getSelectedMx().isDefined() && settings.getSelectedTc().isDefined() && settings.getSelectedDr().isDefined())) {
            return;
        }

        SingleTransformer<Integer,Integer> use_computation_thread = x -> x.subscribeOn(Schedulers.computation());
        Single<Integer> exitCode$ = doGenerate.apply(settings, update)
                .compose(use_computation_thread)
                .doOnSuccess(returnCode::set)
                .doOnDispose(() -> {
                    appendMessage("Generation Aborted", 1);
                    returnCode.set(4);
                })
                .doFinally(() -> {
                    dialogOption.peek(IOCDialog::setCompleted);
                    if(returnCode.get() == 0) {
                        appendMessage("\nCompleted", 1);
                    } else {
                        appendMessage("\nCompleted with errors", 0);
                    }
                    process = Option.none();
                });
        // Subscribing starts the generation, and the returned Disposable is what isProcessing and
        // dispose use.
        process = Option.of(exitCode$.subscribe());
    }

    private void onGenerate(ISettings settings){
        _onGen_Upd(settings, false);
    }

    private void onUpdate(ISettings settings){
        _onGen_Upd(settings, true);
    }

    private void onRunCube(ISettings settings){
        _onRunCube(settings);
    }

    private void onClose(IOCDialog dlg) {
      // An idle dialog closes at once; during a run it closes only when the user confirms, which
      // also cancels the run.
      if(!isProcessing.get() || dlg.askConfirmClose())
        dispose(dlg);
    }

    private void dispose(IOCDialog dlg) {
        // The dialog is cleared before the run is cancelled, so the "Generation Aborted" message
        // from doOnDispose is not sent to a dialog that is closing.
        dialogOption = Option.none();
        process.peek(Disposable::dispose);
        dlg.dispose();
    }

}
