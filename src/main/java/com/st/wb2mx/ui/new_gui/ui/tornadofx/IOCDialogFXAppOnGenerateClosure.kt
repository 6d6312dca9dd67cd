/*
 * Starts generation or update of the IOC file for the dialog, and first asks the user when a fresh
 * generation would overwrite an existing file. The process state is set to generating before the
 * context's onUpdate or onGenerate runs, so listeners on processState react before the work
 * starts.
 */
package com.st.wb2mx.ui.new_gui.ui.tornadofx

import com.st.wb2mx.ui.new_gui.ui.IOCDialog
import java.nio.file.Paths
import javafx.scene.control.Alert
import javafx.scene.control.Alert.AlertType
import javafx.scene.control.ButtonType

internal class IOCDialogFXAppOnGenerateClosure constructor(private val app: IOCDialogFXApp) : (Boolean, IOCDialog) -> Unit {
    override fun invoke(isUpdateMode: Boolean, dlg: IOCDialog) {
        // Both branches below share this, so the state change and the choice between update and
        // generate stay in one place.
        val runProcess = fun() {
            app.processState.onNext(ProcessState.PS_GENERATING)
            if (isUpdateMode) {
                IOCDialogFXApp.getCtx.onUpdate(dlg)
            } else {
                IOCDialogFXApp.getCtx.onGenerate(dlg)
            }
        }
        // Only a fresh generation asks, and only while update is enabled; otherwise the process
        // runs at once.
        if (IOCDialogFXApp.getCtx.isUpdateEnabled() && !isUpdateMode) {
            val alert = Alert(AlertType.WARNING,
                    "Anyway the old file will be renamed as '" + Paths.get(IOCDialogFXApp.getCtx.iocPath).fileName + ".bak'",
                    ButtonType.YES,
                    ButtonType.NO)
            alert.headerText = ("This operation will overwrite the existing file '" + Paths.get(IOCDialogFXApp.getCtx.iocPath).fileName + "'.\n" +
                    "Do you want to continue?")

            alert.dialogPane.stylesheets.add(app.javaClass.getResource("/css/main.css").toExternalForm())
            alert.dialogPane.styleClass.add("myDialog")
            alert.showAndWait()

            // Any answer other than YES leaves the process state unchanged and runs nothing.
            if (alert.result == ButtonType.YES) {
                runProcess.invoke()
            }
        } else {
            runProcess.invoke()
        }
    }
}
