package com.st.wb2mx.ui.new_gui.ui.tornadofx

import javafx.event.Event
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Function reference to Event.consume, used to swallow an event.
 */
internal object IOCDialogFXAppStartClosure : FunctionReference(1), Function1<Event, Unit> {
    override fun invoke(obj: Event) {
        obj.consume()
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(Event::class.java)
    }

    override val name: String
        get() = "consume"

    override fun getSignature(): String {
        return "consume()V"
    }
}
