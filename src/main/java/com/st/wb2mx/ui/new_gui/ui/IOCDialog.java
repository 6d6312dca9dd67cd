/*
 * Contract for a dialog driven by an IOCDialogContext, reporting progress and severity-tagged
 * messages.
 */
package com.st.wb2mx.ui.new_gui.ui;

public interface IOCDialog {
    void show(IOCDialogContext context);

    void dispose();

    boolean askConfirmClose();

    void setCompleted();

    void appendMessage(String str, int severity);
}
