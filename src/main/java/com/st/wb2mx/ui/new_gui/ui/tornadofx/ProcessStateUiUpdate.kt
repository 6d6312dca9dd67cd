/*
 * Applies one process state to the dialog's controls, packaged as a Runnable. The progress bar
 * shows only while generating, and the generate button's label follows the state. The selectors
 * lock once the state leaves initial.
 */
package com.st.wb2mx.ui.new_gui.ui.tornadofx

import javafx.scene.Cursor
import javafx.scene.Parent

internal class ProcessStateUiUpdate constructor(private val app: IOCDialogFXApp, private val state: ProcessState?) : Runnable {
    override fun run() {
        app.view.genTFScrollPane.cursor = if (state == ProcessState.PS_GEN_COMPLETED) Cursor.HAND else Cursor.DEFAULT
        app.view.mxBtn.isDisable = state != ProcessState.PS_GEN_COMPLETED
        app.view.progressBar.isVisible = state == ProcessState.PS_GENERATING
        // A null state falls to the else branch and shows the close label, the same as completion.
        app.view.genBtn.text = when (state) {
            ProcessState.PS_INITIAL -> app.generationLabel
            ProcessState.PS_GENERATING -> app.cancelLabel
            ProcessState.PS_GEN_COMPLETED -> app.closeLabel
            else -> app.closeLabel
        }
        app.view.updBtn.text = if (state == ProcessState.PS_INITIAL) app.updateLabel else app.openFolderLabel
        app.view.updBtn.isDisable = ((!IOCDialogFXApp.getCtx.isUpdateEnabled() && (state == ProcessState.PS_INITIAL)) || app.thereAreErrors().get())
        arrayOf<Parent>(app.view.mxCb, app.view.mxCbWv, app.view.toolChainCb, app.view.toolChainCbWv, app.view.fwCb, app.view.fwCbWv, app.view.driveTypeVBox).forEach { e: Parent ->
            e.setDisable(state != ProcessState.PS_INITIAL)
        }
    }
}
