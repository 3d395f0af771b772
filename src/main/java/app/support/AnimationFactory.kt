/*
 * Static helpers, callable from Java through @JvmStatic, that build a ViewAnimator and, through
 * animate, also start it.
 */
package app.support

import android.animation.Animator
import android.view.View
import app.project.ui.AnimationType
import app.project.ui.ViewAnimator

/**
 * Builds [ViewAnimator]s. The callers pass the view and the type twice, each first copy followed
 * by its parameter name; the animator runs on the second view with the second type.
 */
object AnimationFactory {
    @JvmStatic
    fun create(
        target: View, targetName: String, type: AnimationType, typeName: String,
        view: View, animation: AnimationType, listener: Animator.AnimatorListener?
    ): ViewAnimator = ViewAnimator(view, animation, listener)

    @JvmStatic
    fun animate(
        target: View, targetName: String, type: AnimationType, typeName: String,
        view: View, animation: AnimationType, listener: Animator.AnimatorListener?
    ) {
        // animate is create followed by start, so it returns nothing and its caller cannot keep
        // hold of the animator.
        create(target, targetName, type, typeName, view, animation, listener).start()
    }
}
