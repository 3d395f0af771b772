/*
 * Callbacks for the bookmarks screen. When FurnituresConsumer and CompletionAction share one list,
 * the items collected one by one reach the fragment's adapter on completion. ThrowableConsumer
 * only reports failures. ButtonClickListener sends the user home.
 */
package app.lib.common.android.activities.fragments

import android.content.Intent
import android.view.View
import app.base.HomeNavigationActivity
import app.base.shared.model.logic.errors.ErrorEvent
import com.talrerel.osmose.android.activities.fragments.BookmarksFragment
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer

/** "Browse catalog": back to home, where the catalog is. */
class ButtonClickListener(private val fragment: BookmarksFragment, private val holder: BookmarksFragment.BookmarksViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = fragment.requireActivity()
        // CLEAR_TOP brings back a running home activity and closes the activities above it,
        // instead of stacking a new one.
        activity.startActivity(HomeNavigationActivity.getHomeIntent(activity).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }
}

/** Collects the bookmarked furnitures as they are read. */
class FurnituresConsumer(private val fragment: BookmarksFragment, private val loaded: MutableList<Furniture>) : Consumer<Furniture> {
    override fun accept(furniture: Furniture) {
        // Items are appended in the order they are emitted, and repeats are kept.
        loaded.add(furniture)
    }
}

/** Bookmarks that can't be read are logged; the list stays as it is. */
class ThrowableConsumer(private val fragment: BookmarksFragment) : Consumer<Throwable> {
    /**
     * On failure, the adapter is not updated and the user sees nothing; the error is only reported
     * at the SILENT level.
     */
    override fun accept(error: Throwable) = ErrorEvent(ErrorEvent.ErrorLevel.SILENT, error, "bookmarks").report()
}

/** Shows the bookmarked furnitures once all are read. */
class CompletionAction(private val fragment: BookmarksFragment, private val loaded: List<Furniture>) : Action {
    override fun run() {
        // With no adapter, the collected list is not shown.
        fragment.adapter?.setItems(loaded)
    }
}
