/*
 * Wraps a Kotlin function as a JavaFX EventHandler for any Event and passes each handled event
 * straight through.
 */
package com.st.wb2mx.ui.new_gui.ui.tornadofx

import javafx.event.Event
import javafx.event.EventHandler

internal class EventHandlerAdapter constructor(private val function: Function1<Event, Unit>) : EventHandler<Event> {
    override fun handle(event: Event) {
        this.function.invoke(event)
    }
}
