/*
 * Wraps a Kotlin function as a java.util.function.Consumer and hands each accepted value to it
 * unchanged.
 */
package com.st.wb2mx.ui.new_gui.ui.tornadofx

import java.util.function.Consumer

internal class ConsumerAdapter constructor(private val function: Function1<Any, Unit>) : Consumer<Any> {
    override fun accept(t: Any) {
        function.invoke(t)
    }
}
