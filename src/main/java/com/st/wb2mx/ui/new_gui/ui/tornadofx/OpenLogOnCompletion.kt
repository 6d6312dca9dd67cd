/*
 * Reacts to process state changes by opening the generated log in Notepad once generation
 * completes; every other state is ignored.
 */
package com.st.wb2mx.ui.new_gui.ui.tornadofx

import io.reactivex.functions.Consumer
import java.io.File
import java.nio.file.Paths

internal object OpenLogOnCompletion : Consumer<ProcessState> {
    override fun accept(state: ProcessState) {
        if (state == ProcessState.PS_GEN_COMPLETED) {
            // For "dir/name.ioc" this opens "dir/name.log".
            val pb = ProcessBuilder("Notepad.exe", Paths.get(IOCDialogFXApp.getCtx.iocPath).toAbsolutePath().parent.toString() + File.separator +
                    Paths.get(IOCDialogFXApp.getCtx.iocPath).toFile().nameWithoutExtension + ".log")
            // The process is started and not waited on.
            pb.start()
        }
    }
}
