/*
 * Once the WebView page finishes loading, attaches one shared click listener to every anchor so
 * that links open in the desktop browser. Other load states do nothing. Because the listener is
 * attached on each SUCCEEDED, anchors in newly loaded content get it too.
 */
package com.st.wb2mx.ui.new_gui.ui.tornadofx

import java.awt.Desktop
import java.net.URL
import javafx.beans.value.ChangeListener
import javafx.beans.value.ObservableValue
import javafx.concurrent.Worker
import javafx.scene.web.WebView
import org.w3c.dom.Element
import org.w3c.dom.events.EventListener
import org.w3c.dom.events.EventTarget

internal class IOCDialogFXAppSetupWebviewClosure constructor(private val webView: WebView) : ChangeListener<Worker.State> {
    override fun changed(observable: ObservableValue<out Worker.State>?, oldValue: Worker.State?, newState: Worker.State?) {
        if (newState == Worker.State.SUCCEEDED) {
            val clickListener = object : EventListener {
                override fun handleEvent(ev: org.w3c.dom.events.Event) {
                    // Open the href of the clicked <a> tag in the system browser
                    if (ev.type == "click") {
                        // A malformed or relative href makes URL throw, and the catch below
                        // swallows any failure to browse.
                        val href = (ev.target as Element).getAttribute("href")
                        try {
                            Desktop.getDesktop().browse(URL(href).toURI())
                        } catch (exception: Exception) {
                        }

                    }
                }
            }
            val doc = webView.engine.document // Get the document from the WebView
            val list = doc.getElementsByTagName("a")
            // The indexes run from 0 to length - 1, so an empty node list runs no iterations.
            for (index in 0..list.length - 1) {
                // Add the click handler
                (list.item(index) as EventTarget).addEventListener("click", clickListener, false)
            }
        }
    }
}
