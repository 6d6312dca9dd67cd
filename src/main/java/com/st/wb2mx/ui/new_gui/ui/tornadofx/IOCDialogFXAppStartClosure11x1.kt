package com.st.wb2mx.ui.new_gui.ui.tornadofx

import javafx.event.ActionEvent
import javafx.event.EventHandler

/**
 * Menu action that sets the selected value captured at construction.
 */
internal class IOCDialogFXAppStartClosure11x1(private val value: String) : EventHandler<ActionEvent> {
    override fun handle(event: ActionEvent) {
        IOCDialogFXApp.getCtx.setSelectedDr(value)
    }
}
