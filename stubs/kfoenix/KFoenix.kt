// Stand-in for the kfoenix library (Kotlin builders for JFoenix), which no registry serves:
// only the two members this project calls.
package kfoenix

import com.jfoenix.controls.JFXDecorator
import tornadofx.Stylesheet
import tornadofx.UIComponent

/**
 * A JFoenix decorator on the primary stage around [view]'s root, titled by [owner].
 */
fun jfxdecorator(owner: UIComponent, view: UIComponent): JFXDecorator {
    val decorator = JFXDecorator(owner.primaryStage, view.root)
    decorator.setTitle(owner.title)
    return decorator
}

/**
 * Base class of the JFoenix-styled TornadoFX stylesheets.
 */
open class JFXStylesheet : Stylesheet()
