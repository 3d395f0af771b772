package com.talrerel.osmose.android.activities.fragments.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.interfaces.controllers.Controller.ControllerKey
import com.talrerel.osmose.android.interfaces.controllers.HomeController
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.InteractiveImageView
import com.talrerel.osmose.android.util.views.InteractiveImageView.PointState as MarkerState
import com.talrerel.osmose.core.database.CacheHolder
import com.example.app.core.database.cache.TrendCache
import app.cache.manager.CacheManager
import com.talrerel.osmose.core.model.objects.server.Trend

/**
 * Fragment whose view displays a [Trend]'s photo with its points of information.
 */
class SlideTrendFragment : BaseFragment<SlideTrendFragment.PhotoHolder>() {
	private var homeController: HomeController? = null
	private var adapter: InteractiveImageView.PointOfInterestAdapter? = null

	/**
	 * Loaded on first access from the trends cache using the "TREND_ID_KEY" argument; fails with a
	 * null assertion if no row matches that id.
	 */
	private val trend by lazy {
		val trendCache = CacheHolder.instance!!.cacheManager.getOrCreateCache(CacheManager.CacheType.TRENDS) as TrendCache
		val trend = trendCache.queryById(requireArguments().getLong("TREND_ID_KEY")).use { cursor ->
			if (cursor.moveToNext()) trendCache.readTrend(cursor) else null
		}
		// The cursor is closed by use before this point, so the trend must already be read into an
		// object here.
		trend!!
	}

	override fun createViewHolder(root: View) = PhotoHolder(root)

	// ----- Lifecycle ----- //

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// The cast comes before the null check, so a controller of the wrong type throws from the
		// cast and a null result fails the cast too; the check below only covers the message.
		homeController = controllerProvider!!.getController(ControllerKey.HOME) as HomeController
		if (homeController == null) {
			throw ClassCastException(
				requireActivity().localClassName + " must implement HomeController"
			)
		}
		// Initialized on every attach, before onCreate registers the points and onCreateView hands
		// it the photo view.
		homeController!!.init()
	}

	override fun onCreate(state: Bundle?) {
		super.onCreate(state)
		// The adapter outlives the view: it is built once per fragment instance and reused by
		// every view created in onCreateView.
		adapter = InteractiveImageView.PointOfInterestAdapter().apply {
			// Register available points
			trend.pois.forEach { point -> points[point.id] = point }

			// Notify the view process the points' data
			notifyChanged()
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
		val view = inflateView(inflater, container, state, R.layout.fragment_interactivephoto)
		runWithViewContent {
			// Initialize the view with the actual cover photo
			imageView.setPhoto(trend.photo()!!)
			// The adapter is only set in onCreate, so this assertion holds as long as the view is
			// never created before onCreate.
			imageView.setAdapter(adapter!!)
			imageView.addListener(homeController!!)

			// Register the placeholders for each possible point state
			imageView.placeholders[MarkerState.NORMAL.ordinal] = AppCompatResources.getDrawable(context, R.drawable.ic_action_add)
			// All three marker states share the same drawable, so markers look the same whether
			// normal, pressed or activated.
			imageView.placeholders[MarkerState.PRESSED.ordinal] = AppCompatResources.getDrawable(context, R.drawable.ic_action_add)
			imageView.placeholders[MarkerState.ACTIVATED.ordinal] = AppCompatResources.getDrawable(context, R.drawable.ic_action_add)

			// Notify the view process the placeholders' data
			imageView.updateMarkers()

			// Hand the displayed photo view over to the controller
			homeController!!.onPhotoViewCreated(imageView)
		}
		return view
	}

	override fun onDestroyView() {
		// Runs before super so the controller releases the photo view while the view content still
		// exists.
		runWithViewContent {
			/* Notify the controller that the display of the current photo is over. */
			homeController?.onPhotoViewDestroyed(imageView)
		}
		super.onDestroyView()
	}

	override fun onDetach() {
		// Cleared on detach so the fragment keeps no reference to the controller between
		// attachments.
		homeController = null
		super.onDetach()
	}

	class PhotoHolder(root: View) : ScreenBase(root) {
		/**
		 * The inflated root itself is the interactive image view, so the layout's root element
		 * must be an InteractiveImageView.
		 */
		val imageView by lazy { root as InteractiveImageView }
	}
}
