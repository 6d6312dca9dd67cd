/*
 * Adapts a combo change-listener signature to a Consumer and forwards only non-null new
 * selections, so a cleared selection is ignored.
 */
package com.st.wb2mx.ui.new_gui.ui.tornadofx

import java.util.function.Consumer
import javafx.beans.value.ObservableValue

internal class IOCDialogFXAppSelectByComboItemListenerClosure constructor(private val selectionConsumer: Consumer<String>) : (ObservableValue<out String>?, String?, String?) -> Unit {
    override fun invoke(observable: ObservableValue<out String>?, oldValue: String?, newValue: String?) {
        if (newValue != null) {
            selectionConsumer.accept(newValue)
        }
    }
}
