/*
 * Stylesheet that makes labels carrying the heading class bold and 20px, with 10px padding.
 */
package com.st.wb2mx.ui.new_gui.ui.tornadofx

import javafx.scene.text.FontWeight
import kfoenix.JFXStylesheet
import tornadofx.box
import tornadofx.cssclass
import tornadofx.px

class Styles : JFXStylesheet() {
    companion object {
        val heading by cssclass()
        /**
         * The property raised maps to the CSS class button-raised, while heading takes its
         * property name.
         */
        val raised by cssclass("button-raised")
    }

    init {
        label and heading {
            padding = box(10.px)
            fontSize = 20.px
            fontWeight = FontWeight.BOLD
        }
    }
}
