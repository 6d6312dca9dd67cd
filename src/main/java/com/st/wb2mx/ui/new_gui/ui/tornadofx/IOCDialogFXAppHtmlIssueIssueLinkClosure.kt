/*
 * Turns an issue link into an HTML fragment: a line break, then an anchor that shows the label and
 * targets _blank.
 */
package com.st.wb2mx.ui.new_gui.ui.tornadofx

import com.st.wb2mx.user_params.model.Issue
import java.util.function.Function

internal object IOCDialogFXAppHtmlIssueIssueLinkClosure : Function<Issue.Link, String> {
    override fun apply(link: Issue.Link): String {
        return String.format("<br /><a href=\"%s\" target=\"_blank\">%s</a>", link.url, link.label)
    }
}
