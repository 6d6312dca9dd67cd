/*
 * Declares three process states, in ordinal order: PS_INITIAL, PS_GENERATING, PS_GEN_COMPLETED.
 */
package com.st.wb2mx.ui.new_gui.ui.tornadofx

internal enum class ProcessState{
    PS_INITIAL,
    PS_GENERATING,
    PS_GEN_COMPLETED
}
