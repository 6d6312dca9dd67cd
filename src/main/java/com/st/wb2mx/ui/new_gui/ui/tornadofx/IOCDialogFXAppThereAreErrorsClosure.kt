package com.st.wb2mx.ui.new_gui.ui.tornadofx

import java.util.function.Supplier

// True when any MX or toolchain issue is an error.
internal object IOCDialogFXAppThereAreErrorsClosure:Supplier<Boolean>{
    override fun get(): Boolean{
        // Joins toolchain issues onto MX issues, then checks only whether one error exists; empty
        // lists give false.
        return IOCDialogFXApp.getCtx.issues
                .mxIssues
                .pushAll(IOCDialogFXApp.getCtx.issues.tcIssues)
                .filter { it.isError }
                .headOption()
                .isDefined
    }
}
