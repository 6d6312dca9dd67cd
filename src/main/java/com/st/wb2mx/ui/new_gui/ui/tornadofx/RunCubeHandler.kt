/*
 * JavaFX action handler that calls the given function on every action and ignores the event
 * itself.
 */
package com.st.wb2mx.ui.new_gui.ui.tornadofx

import javafx.event.ActionEvent
import javafx.event.EventHandler

internal class RunCubeHandler(private val runCube: Function0<Unit>) : EventHandler<ActionEvent> {
    override fun handle(event: ActionEvent) {
        runCube.invoke()
    }
}
