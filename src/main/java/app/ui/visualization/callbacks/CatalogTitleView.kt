/*
 * Manages a title bar whose root view shows only while it has content: a close button tied to an
 * expanded flag, and a title text. setExpanded and setTitle each fade their own child, then call
 * updateHeight. updateHeight compares the current content (expanded or has text) with wasExpanded
 * and resizes or toggles the root only when the two differ. onCreate2 sizes the title, records the
 * initial text and wires the close click. The close action defaults to switching the toolbox to no
 * toolbox.
 */
package app.ui.visualization.callbacks

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import app.analytics2.AppController
import app.configurator.model.toolbox.ToolboxAction
import app.project.ui.AnimationSpeed
import app.project.ui.AnimationType
import app.project.ui.BackgroundStyler
import app.project.ui.ViewAnimator
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView

class CatalogTitleView(root: View, closeAction: () -> Unit = NoToolboxAction) : ScreenBase(root) {
    private val closeAction: () -> Unit

    init {
        this.closeAction = closeAction
    }

    /**
     * Each child view is looked up on first access and then kept by its Lazy.
     */
    private val closeButtonLazy:
            Lazy<TalrerelImageView> = lazy {
        findView(
            R.id.fragment_configurator_close_title_button
        ) as TalrerelImageView
    }

    private val titleLazy: Lazy<TalrerelTextView> = lazy {
        findView(R.id.fragment_configurator_close_title_text) as TalrerelTextView
    }

    private val subtitleLazy: Lazy<TalrerelTextView> = lazy {
        findView(R.id.fragment_configurator_close_title_subtitle) as TalrerelTextView
    }

    fun closeButton(): TalrerelImageView = closeButton

    /** The part chooser's guidance under the title; null hides it. */
    fun setSubtitle(subtitle: String?, animate: Boolean) {
        // The subtitle toggles its own visibility and does not count toward isVisibleContent, so
        // it never resizes the root.
        subtitleLazy.value.text = subtitle
        subtitleLazy.value.visibility = if (subtitle == null) View.GONE else View.VISIBLE
    }

    /** A fullscreen panel closes from its title. */
    fun setFullscreen(fullscreen: Boolean, animate: Boolean) = setExpanded(fullscreen, animate)

    /**
     * View creation simply reuses onCreate2.
     */
    override fun onViewCreated(savedInstanceState: Bundle?) = onCreate2(savedInstanceState)

    /**
     * Drives the close button fade; together with hasText it decides isVisibleContent.
     */
    private var expanded: Boolean = false

    // whether the root view is currently shown
    private var wasExpanded: Boolean = false

    // to keep track of text update & animation
    private var lastText: String? = null

    /**
     * True while the last title was non-null.
     */
    private var hasText: Boolean = false

    override fun onCreate2(savedInstanceState: Bundle?) {
        titleText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelOffset(
                if (this.resources.getBoolean(
                        R.bool.configurator_catalog_big_title
                    )) R.dimen.text_big
                else R.dimen.text_medium
            )
                .toFloat()
        )
        // Seeds lastText so that a first setTitle with the same text does not replay the text
        // animation.
        titleText.let { text -> lastText = text.text?.toString() }
        closeButton.setOnClickListener { closeAction() }
    }

    val closeButton: TalrerelImageView get() = closeButtonLazy.value

    val titleText: TalrerelTextView get() = titleLazy.value

    fun isVisibleContent(): Boolean = expanded || hasText

    /**
     * Animates only if the root already matches the content, or if the content is going away.
     * Example: the bar is hidden and setTitle("x") runs, so visible is true and wasExpanded is
     * false. Neither test holds, the text appears INSTANT and updateHeight animates the expansion.
     */
    fun animationFor(animate: Boolean): AnimationSpeed =
        if (animate && (isVisibleContent() == wasExpanded || !isVisibleContent())) AnimationSpeed.ANIMATE
        else AnimationSpeed.INSTANT

    fun setExpanded(expanded: Boolean, animate: Boolean) {
        // Setting the same value again does nothing, animation included.
        if (this.expanded != expanded) {
            this.expanded = expanded
            closeButton.let { closeButton ->
                ViewAnimator(
                    closeButton, if (expanded) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT, null
                ).apply {
                    speed = animationFor(animate)
                    start()
                }
            }
            updateHeight(animate)
        }
    }

    fun setTitle(title: String?, animate: Boolean) {
        val hasTitle: Boolean = title != null
        // The title appearing or disappearing fades the text and may resize the bar. A changed but
        // still present title only swaps text with an animation.
        if (hasText != hasTitle) {
            titleText.text = title
            hasText = hasTitle
            titleText.let { text ->
                ViewAnimator(
                    text, if (this.hasText) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT, null
                ).apply {
                    speed = animationFor(animate)
                    start()
                }
            }
            updateHeight(animate)
        } else if (hasTitle && lastText != title) {
            BackgroundStyler.setAnimatedText(titleText, title)
        }
        // Recorded even when null, so a later non-null title compares against it.
        lastText = title
    }

    /**
     * When the title is empty or not, the view height changes.
     */
    fun updateHeight(animate: Boolean) {
        // wasExpanded mirrors the root's shown state, so repeated calls with unchanged content are
        // no-ops.
        if (isVisibleContent() != wasExpanded) {
            val visible = isVisibleContent()
            if (animate) {
                ViewAnimator(
                    root, if (visible) AnimationType.EXPAND_HEIGHT else AnimationType.COLLAPSE_HEIGHT, null
                ).start()
            } else {
                // Without animation the root just flips between VISIBLE and GONE.
                root.visibility = if (visible) View.VISIBLE else View.GONE
            }
            wasExpanded = visible
        }
    }

    /** The catalog panel's search query, shown as the bar's title; none hides it. */
    fun setQuery(query: String?, animate: Boolean) = setTitle(query, animate)

    /** Gives the bar the focus (a search going on), or takes it back. */
    fun setFocused(focused: Boolean, animate: Boolean) {
        if (focused) titleText.requestFocus() else titleText.clearFocus()
    }

    /**
     * Default close action: sets the global toolbox controller's action to NO_TOOLBOX.
     */
    object NoToolboxAction : () -> Unit {
        override fun invoke() {
            AppController.instance().toolboxController().setAction(ToolboxAction.NO_TOOLBOX)
        }
    }
}
