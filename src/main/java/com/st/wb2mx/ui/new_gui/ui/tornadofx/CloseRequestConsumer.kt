package com.st.wb2mx.ui.new_gui.ui.tornadofx

import javafx.event.EventHandler
import javafx.stage.WindowEvent

/**
 * The stage's close-request handler: consumes the event, the dialog's controller decides whether
 * to close.
 */
internal object CloseRequestConsumer : EventHandler<WindowEvent> {
    override fun handle(event: WindowEvent) {
        // Without consume, JavaFX would hide the stage once the handlers return.
        event.consume()
    }
}
