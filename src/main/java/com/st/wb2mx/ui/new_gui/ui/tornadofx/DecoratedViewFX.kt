/*
 * Puts a new ViewFX inside a JFoenix decorator frame, which becomes the root of this TornadoFX
 * view.
 */
package com.st.wb2mx.ui.new_gui.ui.tornadofx

import com.jfoenix.controls.JFXDecorator
import kfoenix.jfxdecorator
import tornadofx.View

class DecoratedViewFX : View("Project generation"){
    val view = ViewFX()

    override val root: JFXDecorator = jfxdecorator(this,view)
}
