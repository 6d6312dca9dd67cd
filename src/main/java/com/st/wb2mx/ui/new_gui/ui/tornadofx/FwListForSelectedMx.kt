/*
 * Ignores its string argument and returns fwList from the shared IOCDialogFXApp context.
 */
package com.st.wb2mx.ui.new_gui.ui.tornadofx

import io.reactivex.functions.Function
import io.vavr.collection.List

internal object FwListForSelectedMx : Function<String, List<String>>{

    override fun apply(it: String): List<String> {
        return IOCDialogFXApp.getCtx.fwList
    }
}
