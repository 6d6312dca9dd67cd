/*
 * Refills a combo box from an emitted list and restores the preferred selection without firing the
 * item listener. The listener is detached, the items are replaced, and the provider's value, if
 * present, is selected through the app. The same listener instance is then reattached, so only
 * later selection changes reach it.
 */
package com.st.wb2mx.ui.new_gui.ui.tornadofx

import com.jfoenix.controls.JFXComboBox
import io.reactivex.functions.Consumer
import io.vavr.collection.List
import io.vavr.control.Option
import java.util.function.Supplier
import javafx.beans.value.ChangeListener
import javafx.beans.value.ObservableValue

internal class IOCDialogFXAppSelectByComboClosure constructor(
        private val app: IOCDialogFXApp,
        private val selector: JFXComboBox<String>,
        private val itemListener: ((ObservableValue<out String>?, String?, String?) -> Unit)?,
        private val selectedProvider: Supplier<Option<String>>) : Consumer<List<String>>
{
    // One wrapper instance, so the listener removed while refilling is the one added afterwards
    private val changeListener: ChangeListener<String>? = itemListener?.let { listener ->
        ChangeListener<String> { observable, oldValue, newValue -> listener(observable, oldValue, newValue) }
    }

    override fun accept(items: List<String>) {
        selector.selectionModel.selectedItemProperty()
                .removeListener(changeListener)
        // Passing the items list to its own removeAll empties it; the new values are then added in
        // emitted order.
        selector.items.removeAll(selector.items)
        items.forEach { selector.items.add(it) }

        // An empty Option skips the selection step and leaves the combo box with no restored
        // value.
        selectedProvider.get().peek { tc ->
            app.setSelectedValue(selector, tc)
        }

        selector.selectionModel.selectedItemProperty()
                .addListener(changeListener)
    }
}
