/*
 * Shows a photo centre-cropped and draws tappable circular markers over it for the points held by
 * a PointOfInterestAdapter. Glide loads the photo twice. One load goes into a private target only
 * to learn the full image size, from which the crop scale and offset are worked out and markers
 * are rebuilt. The other load fills the view itself and moves loadState to LOADED, and markers are
 * only drawn in that state. Touches set the adapter's pressedId, and info clicks set its activeId.
 * onDraw reads both ids to pick each marker's paint and drawable, with pressed taking precedence
 * over active.
 */
package com.talrerel.osmose.android.util.views

import android.annotation.SuppressLint
import android.content.Context
import android.database.DataSetObservable
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.renderscript.Float2
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import androidx.core.view.GestureDetectorCompat
import app.project.ui.BackgroundStyler
import app.project.ui.ViewUtils
import app.ui.showcase.ImageTapListener
import app.shared.common.android.ui.views.PhotoGestureListener
import app.ui.showcase.PointInfoListener
import app.ui.showcase.PointSelectionCallback
import app.shared.common.core.model.geometry.Point
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.talrerel.osmose.android.poldem.noeme.R
import com.talrerel.osmose.android.util.views.InteractiveImageView.PointState.ACTIVATED
import com.talrerel.osmose.android.util.views.InteractiveImageView.PointState.NORMAL
import com.talrerel.osmose.android.util.views.InteractiveImageView.PointState.PRESSED
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation
import java.util.HashSet
import java.util.LinkedHashMap
import kotlin.math.ceil

class InteractiveImageView(
    context: Context,
    attrs: AttributeSet,
) : TalrerelImageView(context, attrs), PointInfoListener {

    /**
     * Loading is deferred while the view has no size (loadState INIT or PENDING); onSizeChanged
     * then calls loadPhoto for a photo set in the meantime.
     */
    private var photo: Photo? = null
    internal var adapter: PointOfInterestAdapter? = null

    // Drawing properties
    val placeholders = arrayOfNulls<Drawable>(3)
    private val paints = arrayOfNulls<Paint>(3)

    /**
     * Kept in a field so the same observer instance can be unregistered when setAdapter replaces
     * the adapter.
     */
    private val adapterObserver = PhotoGestureListener(this)

    /**
     * Keyed by point id in the adapter's iteration order. The first marker whose touch bounds
     * contain a touch wins, so this order decides which of two overlapping markers is pressed.
     */
    internal val markers = LinkedHashMap<Int, PointMarker>()
    /**
     * Full image size in pixels and the number of image pixels cropped off the left/top. Point
     * locations are mapped through these and imageScale into view coordinates.
     */
    private val imageSize = Point(0, 0)
    private val imageOffset = Point(0, 0)
    private var imageScale = 1.0f

    internal val listeners = HashSet<PointSelectionCallback>()
    private var gestureDetector: GestureDetectorCompat? = null
    var loadState: ImageState? = null

    infix fun setAdapter(adapter: PointOfInterestAdapter) {
        if (this.adapter != null) (this.adapter as PointOfInterestAdapter).unregisterObserver(adapterObserver)
        this.adapter = adapter
        // notifyChanged then runs the observers, including adapterObserver, right after this
        // adapter is installed.
        this.adapter!!.registerObserver(adapterObserver)
        this.adapter!!.notifyChanged()
    }

    /** Tells [listener] of the points that the user selects on this photo. */
    fun addListener(listener: PointSelectionCallback) {
        listeners.add(listener)
        // Called on every add, even when the set already held the listener.
        listener.onPointAttached(this)
    }

    override fun onPointInfoClicked(information: PhotoPointOfInformation?) {
        adapter?.let {
            if (information != null) {
                it.setActivePoint(information.id)
            } else {
                // A null info clears the active point. setActivePoint likewise falls back to -1
                // for an id the adapter does not hold.
                it.activeId = -1
            }
        }
        invalidate()
    }

    infix fun setPhoto(photo: Photo) {
        this.photo = photo
        markers.clear()
        when (loadState) {
            // No size yet, so only mark the photo as waiting; onSizeChanged starts the load.
            ImageState.INIT, ImageState.PENDING -> loadState = ImageState.PENDING
            else -> {
                loadState = ImageState.LOADING
                loadPhoto()
            }
        }
    }

    private fun loadPhoto() {
        setBackgroundColor(ViewUtils.getColor(context, R.color.background))
        markers.clear()
        // A no-arg CustomTarget requests the original size and dontTransform skips cropping, so
        // intrinsicWidth/Height are the full image's pixel size.
        Glide.with(context)
            .load(photo!!.asDocument().asUrl())
            .apply(noTransformOptions)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    imageSize.x = resource.intrinsicWidth
                    imageSize.y = resource.intrinsicHeight
                    // Scale of the centre-cropped image and the part of it cut off on each side
                    val viewSize = Float2(1f, 1f)
                    viewSize.x = this@InteractiveImageView.width / imageSize.x.toFloat()
                    viewSize.y = this@InteractiveImageView.height / imageSize.y.toFloat()
                    // Centre crop scales by the larger ratio so the image covers the view.
                    // Example: view 1000x500, image 2000x2000 gives ratios 0.5 and 0.25, so the
                    // scale is 0.5.
                    imageScale = Math.max(viewSize.x, viewSize.y)
                    imageOffset.x = 0
                    imageOffset.y = 0
                    // The axis with the smaller ratio overflows. Continuing the example, the
                    // visible height is ceil(0.25/0.5*2000)=1000, so offset.y=(2000-1000)/2=500
                    // and image row 500 lands at view y 0.
                    if (viewSize.x > viewSize.y) {
                        imageOffset.y =
                            (imageSize.y - ceil((viewSize.y / viewSize.x * imageSize.y).toDouble()).toInt()) / 2
                    } else {
                        imageOffset.x =
                            (imageSize.x - ceil((viewSize.x / viewSize.y * imageSize.x).toDouble()).toInt()) / 2
                    }
                    // Markers are rebuilt only once scale and offset are known. Positions from any
                    // earlier layout would be stale.
                    updateMarkers()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {}

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        Glide.with(context)
            .load(photo!!.asDocument().asUrl())
            .apply(placeholderOptions)
            .thumbnail(.1f)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean,
                ): Boolean {
                    // SIZED rather than LOADED keeps onDraw from drawing markers over a failed
                    // image. Returning false lets Glide show its error placeholder.
                    loadState = ImageState.SIZED
                    setBackgroundColor(ViewUtils.getColor(context, R.color.background))
                    return false
                }

                override fun onResourceReady(
                    drawable: Drawable, model: Any, target: Target<Drawable>,
                    dataSource: DataSource, isFirstResource: Boolean,
                ): Boolean {
                    // LOADED enables marker drawing in onDraw. Returning false lets Glide still
                    // set the drawable on this view.
                    loadState = ImageState.LOADED
                    BackgroundStyler.style(this@InteractiveImageView)
                    return false
                }
            })
            .into(this)
    }

    /**
     * Maps each point from image pixels to view pixels as (location - offset) * scale. Example:
     * y=700 with offset 500 and scale 0.5 gives y=100.
     */
    fun updateMarkers() {
        markers.clear()
        for ((key, point) in adapter?.points.orEmpty()) {
            val location: Point = point.location
            val marker = PointMarker()
            val placeholder = placeholders[PointState.NORMAL.ordinal]
                ?: placeholders[PointState.PRESSED.ordinal]
                ?: placeholders[PointState.ACTIVATED.ordinal]
            // Fallback size when no state drawable is set, giving a circle of radius about 3.3.
            var width = 5
            var height = 5
            if (placeholder != null) {
                width = placeholder.intrinsicWidth
                height = placeholder.intrinsicHeight
            }
            // The radius is the larger drawable side divided by 1.5. A 30x30 drawable gives radius
            // 20, so the circle is wider than the drawable.
            marker.path.addCircle(
                ((location.x - imageOffset.x) * imageScale).toInt()
                    .toFloat(),
                ((location.y - imageOffset.y) * imageScale).toInt().toFloat(),
                Math.max(height, width) / 1.5f, Path.Direction.CW,
            )
            marker.path.close()
            // The drawable is centred on the point at its intrinsic size, e.g. 30x30 spans 15 px
            // each way.
            marker.drawBounds.set(
                ((location.x - imageOffset.x) * imageScale).toInt() - width / 2,
                ((location.y - imageOffset.y) * imageScale).toInt() - height / 2,
                ((location.x - imageOffset.x) * imageScale).toInt() + width / 2,
                ((location.y - imageOffset.y) * imageScale).toInt() + height / 2,
            )
            val bounds = RectF()
            marker.path.computeBounds(bounds, false)
            // Hit area is the circle's bounding box (40x40 in the 30x30 example), slightly larger
            // than the drawn icon.
            marker.touchBounds.set(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt())
            markers[key] = marker
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (adapter == null) return
        // Markers appear only after the view's own Glide load succeeds.
        if (ImageState.LOADED == loadState) {
            for ((key, value) in markers) {
                var normal = NORMAL
                // A marker that is both pressed and active is drawn as pressed.
                if (key == adapter!!.pressedId) normal = PRESSED else if (key == adapter!!.activeId) normal = ACTIVATED
                if (paints[normal.ordinal] != null) canvas.drawPath(value.path, paints[normal.ordinal]!!)
                if (placeholders[normal.ordinal] != null) {
                    // One Drawable per state is shared by all markers, so its bounds are reset
                    // before each draw.
                    placeholders[normal.ordinal]!!.bounds = value.drawBounds
                    placeholders[normal.ordinal]!!.draw(canvas)
                }
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The first size change only records that the view is sized. Later ones, and the first one
        // after a PENDING setPhoto, reload so scale and offset match the new size.
        if (ImageState.INIT == loadState) loadState = ImageState.SIZED
        else if (photo != null) loadPhoto()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The gesture detector sees every event before press tracking runs.
        gestureDetector!!.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x
                val y = event.y
                if (adapter != null) {
                    for ((key, value) in markers) {
                        // Stops at the first hit in marker order, so at most one point is pressed.
                        if (value.touchBounds.contains(x.toInt(), y.toInt())) {
                            adapter!!.pressedId = key
                            invalidate()
                            break
                        }
                    }
                }
                // Consuming DOWN, even off every marker, is what makes the view receive the later
                // UP/CANCEL that clears the press.
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (adapter != null) {
                    adapter!!.pressedId = -1
                    invalidate()
                }
                return true
            }
            else -> return super.onTouchEvent(event)
        }
    }

    /**
     * Lifecycle: INIT (no size, no photo), PENDING (photo waiting for size), SIZED (can load, or
     * load failed), LOADING, LOADED (markers drawn).
     */
    enum class ImageState {
        INIT, SIZED, LOADING, PENDING, LOADED
    }

    /**
     * Holds the points shown on the photo and the ids of the pressed and active ones, with -1
     * meaning none. Observers registered here are told when the data changes.
     */
    class PointOfInterestAdapter : DataSetObservable() {
        val points: MutableMap<Int, PhotoPointOfInformation> = LinkedHashMap()
        var pressedId = -1
        var activeId = -1

        infix fun setActivePoint(pointId: Int) {
            // An id not present in points clears the active point instead of storing an unknown
            // id.
            activeId = if (points.containsKey(pointId)) pointId else -1
        }
    }

    enum class PointState {
        NORMAL, PRESSED, ACTIVATED
    }

    internal class PointMarker {
        val drawBounds = Rect()
        val touchBounds = Rect()
        val path = Path()
    }

    companion object {
        private val placeholderOptions: RequestOptions = RequestOptions()
            .sizeMultiplier(0.75f)
            .placeholder(R.drawable.placeholder_photo_error)

        private val noTransformOptions: RequestOptions = RequestOptions().dontTransform()
    }

    init {
        interactive = true
        scaleType = ImageView.ScaleType.CENTER_CROP
        gestureDetector = GestureDetectorCompat(getContext(), ImageTapListener(this))
        var paint = Paint()
        paint.color = ViewUtils.getColor(context, R.color.icons_trend_poi)
        paint.isAntiAlias = true
        paints[NORMAL.ordinal] = paint
        paint = Paint()
        paint.color = ViewUtils.getColor(context, R.color.icons_trend_poi_pressed)
        paint.isAntiAlias = true
        paints[PRESSED.ordinal] = paint
        paint = Paint()
        paint.color = ViewUtils.getColor(context, R.color.icons_trend_poi_activated)
        paint.isAntiAlias = true
        paints[ACTIVATED.ordinal] = paint
        setBackgroundColor(ViewUtils.getColor(context, R.color.background))
        // During construction the view has usually not been measured yet, so the INIT/PENDING
        // branch is the common one and onSizeChanged finishes the setup.
        if (width != 0 && height != 0) {
            loadState = ImageState.SIZED
            if (photo != null) loadPhoto()
        } else {
            loadState = if (photo != null) ImageState.PENDING else ImageState.INIT
        }
    }
}
