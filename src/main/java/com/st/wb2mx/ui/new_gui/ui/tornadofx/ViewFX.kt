/*
 * Loads /fxml/GenerationView.fxml as the AnchorPane root and exposes its controls as typed
 * properties: three combo boxes, each paired with a WebView whose id adds Wv, plus a VBox,
 * TextFlow, ScrollPane, three buttons and a progress bar.
 */
package com.st.wb2mx.ui.new_gui.ui.tornadofx

import com.jfoenix.controls.JFXButton
import com.jfoenix.controls.JFXComboBox
import com.jfoenix.controls.JFXProgressBar
import javafx.scene.control.ScrollPane
import javafx.scene.layout.AnchorPane
import javafx.scene.layout.VBox
import javafx.scene.text.TextFlow
import javafx.scene.web.WebView
import tornadofx.View

class ViewFX : View() {
    /**
     * Each fxid string must equal an fx:id in that FXML, and the declared type must match the node
     * found there.
     */
    val toolChainCb: JFXComboBox<String> by fxid("toolChainCb")
    val mxCb: JFXComboBox<String> by fxid("mxCb")
    val fwCb: JFXComboBox<String> by fxid("fwCb")
    val driveTypeVBox: VBox by fxid("driveTypeVBox")

    val mxCbWv: WebView by fxid("mxCbWv")
    val fwCbWv: WebView by fxid("fwCbWv")
    val toolChainCbWv: WebView by fxid("toolChainCbWv")

    val genTextFlow: TextFlow by fxid("genTextFlow")
    val genBtn: JFXButton by fxid("genBtn")
    val updBtn: JFXButton by fxid("updBtn")
    val mxBtn: JFXButton by fxid("mxBtn")
    val progressBar: JFXProgressBar by fxid("progressBar")

    val genTFScrollPane: ScrollPane by fxid("genTFScrollPane")

    override val root: AnchorPane by fxml("/fxml/GenerationView.fxml")

}
