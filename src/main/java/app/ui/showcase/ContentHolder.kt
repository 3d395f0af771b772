package app.ui.showcase

import android.os.Bundle
import android.view.View

/**
 * Holder of a content created on demand from a parent view.
 * The first method to be called should be [ContentHolder.load].
 */
class ContentHolder<Content : ScreenBase> {

    /**
     * Used to check if a screen is already loaded.
     */
    var loaded: Boolean = false

    /**
     * Loaded content.
     */
    var content: Content? = null

    /**
     * @param parent the view given to [creator].
     * @param savedInstanceState state passed to [ScreenBase.onCreate2].
     * @param creator closure creating the content.
     */
    fun load(
        parent: View,
        savedInstanceState: Bundle?,
        creator: (root: View) -> Content
    ) {
        // Content is assigned before onCreate2 runs, so code inside onCreate2 can already read it
        // through this holder.
        val newContent = creator(parent).also {
            content = it
        }
        newContent.onCreate2(savedInstanceState)
        // Set only after onCreate2 returns; if creator or onCreate2 throws, loaded stays false
        // while content may already be set.
        loaded = true
    }
}
