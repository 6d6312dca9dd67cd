/*
 * As a (String)->Unit function, passes each string to the context's setSelectedTc.
 */
package com.st.wb2mx.ui.new_gui.ui.tornadofx

import com.st.wb2mx.ui.new_gui.ui.IOCDialogContext

internal class SelectedTcSetter (private val context: IOCDialogContext): (String) -> Unit{
    override fun invoke(it: String) {
        context.setSelectedTc(it)
    }

}
