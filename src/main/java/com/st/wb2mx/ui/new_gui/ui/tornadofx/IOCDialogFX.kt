/*
 * Adapts the JavaFX application IOCDialogFXApp to IOCDialog: show passes the context through the
 * shared ctx property and launches the app, and the other calls forward to IOCDialogFXApp.getApp.
 */
package com.st.wb2mx.ui.new_gui.ui.tornadofx

import com.st.wb2mx.ui.new_gui.ui.IOCDialog
import com.st.wb2mx.ui.new_gui.ui.IOCDialogContext
import javafx.application.Application

class IOCDialogFX: IOCDialog {
    
    override fun show(context: IOCDialogContext?) {
        // The context is stored first because JavaFX creates the application object itself, with
        // no constructor arguments.
        IOCDialogFXApp.ctx = context
        // Application.launch blocks until the application exits, and it can be called only once
        // per JVM.
        Application.launch(IOCDialogFXApp::class.java)
    }

    override fun dispose() {
        IOCDialogFXApp.getApp.dispose()
    }

    override fun askConfirmClose(): Boolean {
        return IOCDialogFXApp.getApp.askConfirmClose()
    }

    override fun setCompleted() {
       IOCDialogFXApp.getApp.setCompleted()
    }

    override fun appendMessage(str: String?, errorLevel: Int) {
        IOCDialogFXApp.getApp.appendMessage(str, errorLevel)
    }
}
