package com.st.wb2mx.ui.new_gui.ui.tornadofx

import javafx.event.ActionEvent
import javafx.event.EventHandler

/**
 * Driver radio button action that selects the driver captured at construction.
 */
internal class DriverSelectionHandler(private val value: String) : EventHandler<ActionEvent> {
    override fun handle(event: ActionEvent) {
        // This goes through the static context, unlike the setters that are given one.
        IOCDialogFXApp.getCtx.setSelectedDr(value)
    }
}
