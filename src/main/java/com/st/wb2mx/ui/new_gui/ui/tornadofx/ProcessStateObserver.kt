package com.st.wb2mx.ui.new_gui.ui.tornadofx

import io.reactivex.functions.Consumer
import javafx.application.Platform

// Hands each new process state over to the JavaFX application thread.
internal class ProcessStateObserver(val app: IOCDialogFXApp) : Consumer<ProcessState> {
    override fun accept(state: ProcessState) {
        // runLater queues the handler so UI updates never run on the emitting Rx thread; the state
        // is captured per call.
        Platform.runLater(ProcessStateUiUpdate(app, state))
    }
}
