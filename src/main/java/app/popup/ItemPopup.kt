/*
 * Runs a popup inside a container view that shows one item's title, price, description, a looping
 * photo pager with arrows, and info, visualize and close buttons. PopupItem adapts furniture or a
 * point of information to what the popup displays. inflateDetails builds the details layout and
 * fills the view fields that bindItem needs, and onStart2 clears them again. show inflates when
 * needed, binds the item and fades it in, cross-fading if an item is already shown. hide fades out
 * and keeps the layout. saveState and onCreate2 carry the popup state and the arrows state across
 * recreation under keys prefixed by key.
 */
package app.popup

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.cart.adapter.PhotoAdapter
import app.core.model.PhotoStyle
import app.project.ui.AnimationSpeed
import app.project.ui.AnimationType
import app.project.ui.BackgroundStyler
import app.project.ui.ViewAnimator
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.layouts.FixedViewPager
import com.talrerel.osmose.core.model.objects.runtime.price.FurniturePrices
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.PointOfInformation

/**
 * root is cast to ViewGroup in init, so any other view type throws there.
 */
class ItemPopup(root: View, key: Any) :
    ScreenBase(root) {
    /**
     * NONE means nothing inflated, CREATED means inflated but not shown, and DISPLAYED means
     * shown.
     */
    enum class PopupState {
        NONE,
        CREATED,
        DISPLAYED
    }

    /**
     * A null price hides the price view. An empty photo collection hides the photos section.
     */
    interface PopupItem {
        fun getTitle(): String
        fun description(): String?
        fun photos(): MutableCollection<Photo?>
        fun hasDatasheet(): Boolean
        fun isDisplayable(): Boolean
        fun price(): String?
    }

    /**
     * Delegates every call to the wrapped furniture, and formats the price with FurniturePrices.
     */
    class FurnitureItem(furniture: Furniture) : PopupItem {
        val furniture: Furniture

        init {
            this.furniture = furniture
        }

        override fun getTitle(): String {
            return furniture.name()
        }

        override fun hasDatasheet(): Boolean {
            return furniture.hasDatasheet()
        }

        override fun isDisplayable(): Boolean {
            return furniture.isDisplayable()
        }

        override fun description(): String? {
            return furniture.shortDescription()
        }

        override fun photos(): MutableCollection<Photo?> {
            return furniture.photos()
        }

        override fun price(): String? {
            return FurniturePrices.priceAsString(furniture)
        }
    }

    /**
     * Always reports no datasheet, not displayable and no price, so bindItem hides the info and
     * visualize buttons and the price.
     */
    class PoiItem(poi: PointOfInformation) : PopupItem {
        private val poi: PointOfInformation

        init {
            this.poi = poi
        }

        override fun getTitle(): String {
            return poi.name
        }

        override fun description(): String? {
            return poi.description
        }

        override fun photos(): MutableCollection<Photo?> {
            return poi.photos()
        }

        override fun hasDatasheet(): Boolean {
            return false
        }

        override fun isDisplayable(): Boolean {
            return false
        }

        override fun price(): String? {
            return null
        }
    }

    private val keyPrefix: String
    private val container: ViewGroup
    /**
     * One adapter is reused for every item; bindItem clears and refills it.
     */
    private val adapter: PhotoAdapter = PhotoAdapter()
    private val arrowsController: ArrowsController

    var imagePager: FixedViewPager? = null

    override fun onCreate2(savedInstanceState: Bundle?) {
        // Starts transparent so that show's fade-in reveals it.
        container.setAlpha(0f)
        adapter.setScaleType(PhotoStyle.FIT_CENTER)
        adapter.setConfig(Bitmap.Config.ARGB_8888)
        adapter.setEnabled(false)
        adapter.notifyDataSetChanged()
        var state: PopupState = PopupState.NONE
        if (savedInstanceState != null) {
            // The safe cast turns a missing or wrongly typed value into NONE.
            state = savedInstanceState.getSerializable(prefixedKey(ITEM_POPUP_DETAILS_STATE_KEY)) as? PopupState ?: PopupState.NONE
        }
        popupState = state

        // A restored CREATED or DISPLAYED state rebuilds the views, and passes the Bundle along so
        // the arrows restore their state as well.
        if (popupState != ItemPopup.PopupState.NONE) {
            this.inflateDetails(savedInstanceState)
        }
    }

    /**
     * After this, show sees nameView as null and inflates again. The arrows are detached before
     * the pager reference is dropped.
     */
    override fun onStart2() {
        nameView = null
        priceView = null
        descriptionView = null
        photosView = null
        backgroundView = null

        if (imagePager != null) {
            imagePager!!.setAlbumArrows(null)
            imagePager = null
        }

        infoButton = null
        visualizeButton = null
        closeButton = null
    }

    /**
     * Requires inflateDetails to have run since the last onStart2; otherwise the !! reads throw.
     */
    private fun bindItem(listener: PopupListener, item: PopupItem) {
        nameView!!.text = item.getTitle()

        val price = item.price()
        if (price != null) priceView!!.visibility = View.VISIBLE
        else priceView!!.visibility = View.GONE

        // Set even when null, which clears text left from the previous item.
        priceView!!.text = price

        descriptionView!!.text = item.description()

        adapter.clear()
        adapter.setPhotos(item.photos())

        photosView!!.visibility = if (item.photos().isEmpty()) View.GONE else View.VISIBLE

        // Each bind restarts the pager at the first photo, with looping on.
        imagePager!!.setStart(0)
        imagePager!!.setLoopEnabled(true)
        imagePager!!.setAnimationDuration(400)
        imagePager!!.setAdapter(adapter)

        infoButton!!.visibility = if (item.hasDatasheet()) View.VISIBLE else View.GONE
        // The click lambdas capture this item; binding a new item replaces them.
        infoButton!!.setOnClickListener { listener.onDetails(item) }
        visualizeButton!!.visibility = if (item.isDisplayable()) View.VISIBLE else View.GONE
        visualizeButton!!.setOnClickListener { listener.onVisualize(item) }
        closeButton!!.setOnClickListener(CloseListener(listener))
    }

    private fun inflateDetails(savedInstanceState: Bundle?) {
        // Clearing first keeps repeated inflation from stacking several details layouts.
        container.removeAllViews()
        val details = LayoutInflater.from(context).inflate(
            R.layout.item_popup_details, container, false
        )
        container.addView(details)

        nameView = details.findViewById<TextView>(R.id.item_popup_name)
        priceView = details.findViewById<TextView>(R.id.item_popup_price)
        descriptionView = details.findViewById<TextView>(R.id.item_popup_description)
        photosView = details.findViewById<View>(R.id.item_popup_details_photos)
        backgroundView = details.findViewById<View>(R.id.item_popup_background)

        val cornerRadius = backgroundView!!.resources.getDimensionPixelSize(
            R.dimen.button_rounded_radius
        ).toFloat()
        BackgroundStyler.style(
            backgroundView!!, cornerRadius, true,
            true, this.isAnimating, this.isAnimating
        )

        imagePager = details.findViewById<FixedViewPager>(R.id.item_popup_photos)
        // The arrows are wired only when the layout has the pager. A null Bundle resets them to
        // NO_ICONS.
        if (imagePager != null) {
            arrowsController.onCreate2(savedInstanceState)
            imagePager!!.setAlbumArrows(arrowsController)
        }

        infoButton = details.findViewById<TalrerelImageButton>(R.id.item_popup_infos)
        visualizeButton = details.findViewById<TalrerelImageButton>(R.id.item_popup_visualize)
        closeButton = details.findViewById<TalrerelImageButton>(R.id.item_popup_close)

        // Keeps DISPLAYED when show re-inflates after onStart2, so show still takes its cross-fade
        // path.
        if (popupState != ItemPopup.PopupState.DISPLAYED) popupState = ItemPopup.PopupState.CREATED
    }

    /**
     * Returns false and changes nothing unless displayed. Otherwise it starts the fade-out and
     * drops to CREATED, keeping the views for the next show.
     */
    fun hide(animationSpeed: AnimationSpeed): Boolean {
        val returnValue = true
        when (popupState) {
            // Nothing is shown, so nothing to hide and the state stays as it is
            ItemPopup.PopupState.NONE, ItemPopup.PopupState.CREATED -> return false
            ItemPopup.PopupState.DISPLAYED -> animateOut(animationSpeed)
            else -> animateOut(animationSpeed)
        }

        popupState = ItemPopup.PopupState.CREATED

        return returnValue
    }

    private fun animateOut(animationSpeed: AnimationSpeed?) {
        val animator = ViewAnimator(
            container, AnimationType.ALPHA_OUT
        )
        animator.setSpeed(animationSpeed)
        animator.start()
    }

    /**
     * Null until onCreate2 runs; only this class can set it.
     */
    var popupState: PopupState? = null
        private set

    /**
     * For example, keyPrefix "a" gives "aITEM_POPUP_DETAILS_STATE_KEY".
     */
    private fun prefixedKey(key: String): String {
        return StringBuilder().append(keyPrefix).append(key).toString()
    }

    fun saveState(outState: Bundle) {
        outState.putSerializable(prefixedKey(ITEM_POPUP_DETAILS_STATE_KEY), popupState)
        // The arrows key comes from prefixedKey("PopupArrows"), so it cannot collide with the
        // popup's own entry.
        outState.putSerializable(arrowsController.stateKey, arrowsController.state)
    }

    fun show(
        listener: PopupListener, item: PopupItem,
        animationSpeed: AnimationSpeed
    ) {
        // A null nameView means onStart2 has cleared the views since they were last inflated.
        if (popupState == ItemPopup.PopupState.NONE || nameView == null) {
            this.inflateDetails(null)
        }

        if (this.popupState == ItemPopup.PopupState.DISPLAYED && animationSpeed == AnimationSpeed.ANIMATE) {
            // Fade the current item out, bind the new one, then fade back in
            val duration = 100L
            val output = ViewAnimator(
                container, AnimationType.ALPHA_OUT
            )
            output.setDuration(duration)
            // Binding waits until the fade-out ends, so the content never changes while it is
            // visible; the whole swap takes 100 plus 100.
            output.setOnEnd {
                this@ItemPopup.bindItem(listener, item)
                val input = ViewAnimator(
                    container, AnimationType.ALPHA_IN
                )
                input.setDuration(duration)
                input.start()
            }
            output.start()
        } else {
            this.bindItem(listener, item)
            val animator = ViewAnimator(
                container, AnimationType.ALPHA_IN
            )
            animator.setSpeed(animationSpeed)
            animator.start()
        }

        // Set at once, before any animation finishes, so a hide right after show still fades out.
        popupState = ItemPopup.PopupState.DISPLAYED
    }

    var nameView: TextView? = null
    var priceView: TextView? = null
    var descriptionView: TextView? = null
    var photosView: View? = null
    var backgroundView: View? = null
    var infoButton: TalrerelImageButton? = null
    var visualizeButton: TalrerelImageButton? = null
    var closeButton: TalrerelImageButton? = null
    private var isAnimating = false

    interface PopupListener {
        fun onDetails(item: PopupItem)

        fun onClose()

        fun onVisualize(item: PopupItem)
    }

    /**
     * Only forwards to onClose; hiding the popup is left to the listener.
     */
    private class CloseListener(private val listener: PopupListener) : View.OnClickListener {
        override fun onClick(v: View) {
            listener.onClose()
        }
    }

    companion object {
        private const val ITEM_POPUP_DETAILS_STATE_KEY = "ITEM_POPUP_DETAILS_STATE_KEY"
    }

    init {
        // Assigned before prefixedKey is called below, because that call reads it.
        keyPrefix = key.toString()
        this.container = root as ViewGroup

        // The arrows look up their ids inside container, so they find the arrows in the inflated
        // details layout.
        arrowsController = ArrowsController(
            prefixedKey("PopupArrows"), container,
            R.id.item_popup_next, R.id.item_popup_previous
        )
    }
}
