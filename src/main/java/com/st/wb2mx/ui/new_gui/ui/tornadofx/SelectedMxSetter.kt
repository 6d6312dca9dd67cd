/*
 * As a (String)->Unit function, passes each string to the context's setSelectedMx.
 */
package com.st.wb2mx.ui.new_gui.ui.tornadofx

import com.st.wb2mx.ui.new_gui.ui.IOCDialogContext

internal class SelectedMxSetter (private val context: IOCDialogContext):(String)->Unit{

    override fun invoke(it: String) {
        context.setSelectedMx(it)
    }

}
