/*
 * Reads selectedMx from the shared IOCDialogFXApp context on each get, without caching.
 */
package com.st.wb2mx.ui.new_gui.ui.tornadofx

import io.vavr.control.Option
import java.util.function.Supplier

internal object SelectedMxSupplier: Supplier<Option<String>>{

    override fun get(): Option<String> {
        return IOCDialogFXApp.getCtx.selectedMx
    }
}
