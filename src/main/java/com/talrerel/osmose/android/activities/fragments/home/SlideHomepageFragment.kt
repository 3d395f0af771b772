/*
 * Builds the home screen for one homepage record: a large background photo with a set of shortcut
 * items laid over it. The record is read lazily from the homepage cache using the long stored
 * under "HOMEPAGE_KEY" in the fragment arguments. The home controller is fetched in onAttach and
 * dropped in onDetach. onCreateView reads its shortcutsStyle() twice: first to place and size the
 * shortcut container, then, per shortcut, to pick an item layout and size. HomepageHolder holds
 * the views that this code changes.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.android.tools.r8.DisplaySizes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.internal.measurement.ScreenHelpers
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.interfaces.controllers.HomeController
import com.talrerel.osmose.android.poldem.noeme.R
import app.project.ui.HtmlUtils
import app.project.ui.ViewUtils
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.database.CacheHolder
import com.example.app.core.database.cache.HomepageCache
import app.cache.manager.CacheManager
import app.core.model.PhotoStyle
import com.talrerel.osmose.core.model.objects.server.HomePage
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut
import com.talrerel.osmose.core.model.objects.server.Photo
import unnamed.ShortcutClickListener

/**
 * The holder type parameter is HomepageHolder, created for each root view by createViewHolder.
 */
class SlideHomepageFragment : BaseFragment<SlideHomepageFragment.HomepageHolder>() {
    /**
     * Evaluated on first read, which happens inside onCreateView. It throws if
     * CacheHolder.instance is null, if the arguments bundle is missing, or if the HOMEPAGES cache
     * is not a HomepageCache. It yields null when the cache has no homepage for the key.
     */
    private val homePage: HomePage? by lazy {
        val cacheManager = CacheHolder.instance!!
        val collection = cacheManager.cacheManager.getOrCreateCache(CacheManager.CacheType.HOMEPAGES)
        (collection as HomepageCache).getHomepages(requireArguments().getLong("HOMEPAGE_KEY")).firstOrNull()
    }

    /**
     * Set in onAttach and cleared in onDetach. onCreateView gives up after clearing the photo when
     * this is null, so shortcut layout needs an attached fragment.
     */
    public var homeController: HomeController? = null

    public companion object {
        /**
         * Options for the main photo: centre-cropped, and loaded by Glide at 0.75 of the target
         * view size. The placeholder_photo_error drawable is shown if the load fails.
         */
        private val glideOptions: RequestOptions = ScreenHelpers.glideOptions(PhotoStyle.CENTER_CROP).sizeMultiplier(0.75f)
                .error(R.drawable.placeholder_photo_error)
        /**
         * Filled once with an entry for every PhotoStyle value. Because of that, the lookup by
         * shortcut.photoStyle in onCreateView always finds options unless the style itself is
         * null.
         */
        private val glideOptionsByStyle: HashMap<PhotoStyle, RequestOptions> = HashMap<PhotoStyle, RequestOptions>().apply {
            PhotoStyle.values().forEach { style ->
                put(style, ScreenHelpers.glideOptions(style).sizeMultiplier(ViewUtils.SIZE_MULTIPLIER))
            }
        }
    }

    override fun createViewHolder(root: View) = HomepageHolder(root)

    /**
     * controllerProvider must be non-null here or the !! throws. init() is called on every attach,
     * so it runs again when the fragment is re-attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        homeController = controllerProvider!!.getController(Controller.ControllerKey.HOME) as HomeController
        if (homeController == null) {
            throw ClassCastException("${requireActivity().localClassName} must implement HomeController")
        }
        homeController?.init()
    }

    /**
     * The whole screen is built in one pass. Shortcut views are inflated and appended to the
     * container on each call, and nothing here removes earlier children.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_homepage, container, false)
        bindViewContainer(root, savedInstanceState)
        // Inside this block the holder is the receiver, so unqualified names resolve against it
        // first and then against the fragment.
        runWithViewContent { val holder = this
            holder.photo.imageLoaded = true

            val homePage = this@SlideHomepageFragment.homePage
            val controller = homeController

            // A missing homepage or controller leaves an empty photo and no shortcuts. Nothing
            // below runs in that case.
            if (homePage == null || controller == null) {
                holder.photo.setImageBitmap(null)
                return@runWithViewContent
            }

            val photo: Photo? = homePage.photo()
            // Without a photo URL the screen also stays without shortcuts, because the return
            // leaves the whole block.
            if (photo?.url() == null) {
                holder.photo.setImageBitmap(null)
                return@runWithViewContent
            }
            holder.photo.setBackgroundResource(R.color.background)

            // thumbnail(0.1f) makes Glide show a copy at a tenth of the size while the full image
            // loads. HomepageImageListener receives the load result with access to the holder.
            holder.photo.set(
                Glide.with(holder.context)
                    .load(photo.asDocument().asUrl())
                    .apply(glideOptions)
                    .thumbnail(0.1f)
                    .listener(HomepageImageListener(holder))
            )
            holder.photo.setOnClickListener(HomepageClickListener(this@SlideHomepageFragment))

            // Pinning both start and end to the vertical guide, and both top and bottom to the
            // horizontal guide, centres the container on the point where the two guides cross.
            // Each style then moves that point by changing guidePercent.
            val shortcutContainerLayoutParams = holder.shortcutContainer
                .layoutParams as ConstraintLayout.LayoutParams
            shortcutContainerLayoutParams.startToStart = holder.shortcutsVerticalGuide.id
            shortcutContainerLayoutParams.endToEnd = holder.shortcutsVerticalGuide.id
            shortcutContainerLayoutParams.topToTop = holder.shortcutsHorizontalGuide.id
            shortcutContainerLayoutParams.bottomToBottom = holder.shortcutsHorizontalGuide.id

            // The values 0 and 1 match LinearLayout.HORIZONTAL and VERTICAL. A landscape screen
            // therefore lays items in a row and portrait stacks them. rotateHorizontal becomes the
            // weight sum: 2 in landscape and 3 in portrait.
            val rotateVertical: Int = if (holder.isLandscape) 0 else 1
            val rotateHorizontal: Int = if (holder.isLandscape) 2 else 3

            // These start as MATCH_PARENT. CARDS and the default branch keep that width, and CARDS
            // also keeps that height.
            var containerWidth: Int = ViewGroup.LayoutParams.MATCH_PARENT
            var containerHeight: Int = ViewGroup.LayoutParams.MATCH_PARENT
            val containerOrientation: Int
            val verticalGuidePercent: Float
            val horizontalGuidePercent: Float
            val numberOfVisibleShortcutsOnOneScreen: Int
            val paddingTop: Int
            val paddingBottom: Int

            // Every branch must assign each of the vals declared above exactly once. A new style
            // either gets its own branch here or falls to the else branch.
            when (controller.shortcutsStyle()) {
                HomeController.ShortcutsStyle.IMAGE_ONLY -> {
                    containerOrientation = LinearLayout.HORIZONTAL
                    verticalGuidePercent = 0.5f
                    horizontalGuidePercent = 0.38f
                    numberOfVisibleShortcutsOnOneScreen = -1
                    containerWidth = ViewGroup.LayoutParams.WRAP_CONTENT
                    containerHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                    paddingTop = 0
                    paddingBottom = 0
                }
                // Items are stacked in one column of wrapped height, centred at mid-screen. The
                // column has a top padding converted by DisplaySizes.toPixels from the value 80.
                HomeController.ShortcutsStyle.FEATURED_FIRST -> {
                    containerOrientation = LinearLayout.VERTICAL
                    verticalGuidePercent = 0.5f
                    horizontalGuidePercent = 0.5f
                    numberOfVisibleShortcutsOnOneScreen = -1
                    containerHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                    paddingTop = DisplaySizes.toPixels(
                        holder.context,
                        "context.resources",
                        1,
                        80
                    ).toInt()
                    paddingBottom = 0
                }
                // Example in portrait: orientation 1 (vertical) and weight sum 3. In landscape the
                // values are 0 (horizontal) and 2.
                HomeController.ShortcutsStyle.CARDS -> {
                    containerOrientation = rotateVertical
                    verticalGuidePercent = 0.5f
                    horizontalGuidePercent = 0.5f
                    numberOfVisibleShortcutsOnOneScreen = rotateHorizontal
                    paddingTop = 0
                    paddingBottom = 0
                }
                HomeController.ShortcutsStyle.LARGE_SQUARES -> {
                    containerOrientation = LinearLayout.HORIZONTAL
                    verticalGuidePercent = 0.5f
                    horizontalGuidePercent = 0.5f
                    numberOfVisibleShortcutsOnOneScreen = -1
                    containerWidth = ViewGroup.LayoutParams.WRAP_CONTENT
                    containerHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                    paddingTop = 0
                    paddingBottom = 0
                }
                HomeController.ShortcutsStyle.SMALL_SQUARES -> {
                    containerOrientation = LinearLayout.HORIZONTAL
                    verticalGuidePercent = 0.5f
                    horizontalGuidePercent = 0.5f
                    numberOfVisibleShortcutsOnOneScreen = -1
                    containerWidth = ViewGroup.LayoutParams.WRAP_CONTENT
                    containerHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                    paddingTop = 0
                    paddingBottom = 0
                }
                HomeController.ShortcutsStyle.SHARE -> {
                    containerOrientation = LinearLayout.HORIZONTAL
                    verticalGuidePercent = 0.5f
                    horizontalGuidePercent = 0.57f
                    numberOfVisibleShortcutsOnOneScreen = -1
                    containerWidth = ViewGroup.LayoutParams.WRAP_CONTENT
                    containerHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                    paddingTop = 0
                    paddingBottom = 0
                }
                HomeController.ShortcutsStyle.FULL_ROW -> {
                    containerOrientation = LinearLayout.HORIZONTAL
                    verticalGuidePercent = 0.5f
                    horizontalGuidePercent = 0.6f
                    // The weight sum equals the shortcut count. If each item layout carries weight
                    // 1, four shortcuts each take a quarter of the full-width row.
                    numberOfVisibleShortcutsOnOneScreen = homePage.shortcuts.size
                    containerHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                    containerWidth = ViewGroup.LayoutParams.MATCH_PARENT
                    paddingTop = 0
                    paddingBottom = 0
                }
                else -> {
                    // Padding is converted through DisplaySizes.toPixels. Landscape uses 60 at the
                    // bottom and 0 at the top; portrait uses 40 at both ends.
                    paddingBottom = DisplaySizes.toPixels(
                        holder.context,
                        "context.resources",
                        1,
                        if (holder.isLandscape) 60 else 40
                    ).toInt()
                    paddingTop = DisplaySizes.toPixels(
                        holder.context,
                        "context.resources",
                        1,
                        if (holder.isLandscape) 0 else 40
                    ).toInt()
                    // Removing the top constraint frees the container from the horizontal guide. A
                    // bottomToBottom of 0 (ConstraintLayout's parent id) then anchors it to the
                    // bottom of the parent.
                    shortcutContainerLayoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET
                    shortcutContainerLayoutParams.bottomToBottom = 0
                    containerHeight = if (holder.isLandscape) {
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    } else {
                        ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    containerOrientation = rotateVertical
                    numberOfVisibleShortcutsOnOneScreen = 3
                    verticalGuidePercent = 0.5f
                    horizontalGuidePercent = 0.5f
                }
            }

            // guidePercent places each guide at a fraction of the parent. For example, 0.38 for
            // IMAGE_ONLY puts the container's centre 38% down from the top, and 0.6 for FULL_ROW
            // puts it lower.
            run {
                val layout: ConstraintLayout.LayoutParams =
                    holder.shortcutsVerticalGuide.layoutParams as ConstraintLayout.LayoutParams
                layout.guidePercent = verticalGuidePercent
                val layout2: ConstraintLayout.LayoutParams =
                    holder.shortcutsHorizontalGuide.layoutParams as ConstraintLayout.LayoutParams
                layout2.guidePercent = horizontalGuidePercent
            }
            holder.shortcutContainer.orientation = containerOrientation
            holder.shortcutContainer.setPadding(0, paddingTop, 0, paddingBottom)
            holder.shortcutContainer.layoutParams.width = containerWidth
            holder.shortcutContainer.layoutParams.height = containerHeight
            // A value of -1 leaves LinearLayout to add up the children's own weights. A positive
            // value such as 3 divides the spare space into three shares.
            holder.shortcutContainer.weightSum = numberOfVisibleShortcutsOnOneScreen.toFloat()

            val shortcuts: List<HomePageShortcut> = homePage.shortcuts
            // Shortcuts are inflated in list order, so index 0 is the one that FEATURED_FIRST
            // renders with the big layout.
            for (i in 0 until shortcuts.size) {
                val shortcut: HomePageShortcut = shortcuts[i]
                val context = holder.shortcutContainer.context

                val shortcutLayoutId: Int
                val height: Int
                val width: Int
                val shortcutImageHeight: Int?
                val displayTitleUnderline: Boolean

                // This is the same style switch as above, now choosing each item's layout, size,
                // optional photo height and underline flag. Each branch must set all five.
                when (controller.shortcutsStyle()) {
                    HomeController.ShortcutsStyle.IMAGE_ONLY -> {
                        width = DisplaySizes.toPixels(
                            context,
                            "context.resources",
                            1,
                            if (isTablet) 400 else 280
                        ).toInt()
                        // Height is half the width, using integer division. For example, if the
                        // converted width is 735 px, the height is 367 px.
                        height = width / 2
                        shortcutImageHeight = null
                        shortcutLayoutId = R.layout.item_homepage_shortcut_image_only
                        displayTitleUnderline = false
                    }

                    // The photo height comes from 220 in landscape or 150 in portrait. A size of 0
                    // along the container's orientation leaves that dimension to layout weight.
                    HomeController.ShortcutsStyle.CARDS -> {
                        shortcutImageHeight = DisplaySizes.toPixels(
                            context,
                            "context.resources",
                            1,
                            if (isLandscape) 220 else 150
                        ).toInt()
                        shortcutLayoutId = R.layout.item_homepage_shortcut_luissilva
                        displayTitleUnderline = false

                        // In landscape the cards form a row, so width is 0 and height wraps. In
                        // portrait they stack, so height is 0 and width is fixed.
                        if (isLandscape) {
                            height = ViewGroup.LayoutParams.WRAP_CONTENT
                            width = 0
                        } else {
                            width = DisplaySizes.toPixels(
                                context,
                                "context.resources",
                                1,
                                280
                            ).toInt()
                            height = 0
                        }
                    }

                    // Only the first shortcut uses the big layout. Every later one uses the small
                    // layout, with its title underlined.
                    HomeController.ShortcutsStyle.FEATURED_FIRST -> {
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                        width = ViewGroup.LayoutParams.WRAP_CONTENT
                        shortcutImageHeight = null
                        if (i == 0) {
                            shortcutLayoutId = R.layout.item_homepage_shortcut_maisonsdumonde_big
                            displayTitleUnderline = false
                        } else {
                            shortcutLayoutId = R.layout.item_homepage_shortcut_maisonsdumonde_small
                            displayTitleUnderline = true
                        }
                    }

                    // Width 0 lets the row share its width among the items according to the weight
                    // sum set above.
                    HomeController.ShortcutsStyle.FULL_ROW -> {
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                        width = 0
                        shortcutImageHeight = null
                        displayTitleUnderline = false
                        shortcutLayoutId = R.layout.item_homepage_shortcut_stressless
                    }

                    HomeController.ShortcutsStyle.LARGE_SQUARES -> {
                        width = DisplaySizes.toPixels(
                            context,
                            "context.resources",
                            1,
                            if (isTablet) 220 else 180
                        ).toInt()
                        // Height equals width, so the squares come from 220 on tablets and 180
                        // otherwise. The image-only layout is reused here.
                        height = width
                        shortcutImageHeight = null
                        shortcutLayoutId = R.layout.item_homepage_shortcut_image_only
                        displayTitleUnderline = false
                    }

                    // SHARE and SMALL_SQUARES share one size: squares from 180 on tablets and 140
                    // otherwise.
                    HomeController.ShortcutsStyle.SHARE, HomeController.ShortcutsStyle.SMALL_SQUARES -> {
                        width = DisplaySizes.toPixels(
                            context,
                            "context.resources",
                            1,
                            if (isTablet) 180 else 140
                        ).toInt()
                        height = width
                        shortcutImageHeight = null
                        shortcutLayoutId = R.layout.item_homepage_shortcut_image_only
                        displayTitleUnderline = false
                    }
                    else -> {
                        // The zero side follows the orientation chosen in the default container
                        // branch: width in a landscape row, height in a portrait column.
                        height = if (isLandscape) {
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        } else {
                            0
                        }
                        width = if (isLandscape) {
                            0
                        } else {
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        }
                        shortcutImageHeight = null
                        shortcutLayoutId = R.layout.item_homepage_shortcut
                        displayTitleUnderline = false
                    }
                }

                // Passing the container as parent with attachToRoot false gives the view
                // LinearLayout params without adding it yet. This means layoutParams is non-null
                // for the size changes below.
                val inflatedView = inflater.inflate(shortcutLayoutId, holder.shortcutContainer, false)

                inflatedView.layoutParams.height = height
                inflatedView.layoutParams.width = width

                val shortcutPhoto =
                    inflatedView.findViewById<TalrerelImageView>(R.id.item_homepage_shortcut_photo)
                val shortcutTitle = inflatedView.findViewById<TextView>(R.id.item_homepage_shortcut_title)
                val shortcutSubtitle = inflatedView.findViewById<TextView>(R.id.item_homepage_shortcut_subtitle)
                val clickableLayout = inflatedView.findViewById<View>(R.id.item_homepage_shortcut_layout)

                // Any of the four child views may be absent from a given layout, so each is
                // null-checked. The click listener goes on the inner clickable layout if there is
                // one, otherwise on the whole item.
                if (clickableLayout != null) {
                    if (!context.resources.getBoolean(R.bool.enable_home_shortcut_background)) {
                        clickableLayout.background = null
                    }
                    // The shortcut background is removed unless the
                    // enable_home_shortcut_background boolean resource is true.
                    clickableLayout.setOnClickListener(ShortcutClickListener(0, this@SlideHomepageFragment, shortcut))
                } else {
                    inflatedView.setOnClickListener(ShortcutClickListener(1, this@SlideHomepageFragment, shortcut))
                }

                // shortcutImageHeight is set only for CARDS. Every other style keeps the height
                // from the inflated layout.
                if (shortcutPhoto != null) {
                    if (shortcutImageHeight != null) {
                        shortcutPhoto.layoutParams.height = shortcutImageHeight
                    }
                    // Glide is tied to the fragment here, while the main photo uses the holder's
                    // context. A shortcut without a URL gets a background colour and an empty
                    // image.
                    val shorcutPhoto = shortcut.photo()
                    if (shorcutPhoto?.url() != null) {
                        shortcutPhoto.set(
                            Glide.with(this@SlideHomepageFragment)
                                .load(shorcutPhoto.asDocument().asUrl())
                                .apply(glideOptionsByStyle[shortcut.photoStyle]!!)
                        )
                    } else {
                        shortcutPhoto.setBackgroundColor(ViewUtils.getColor(context, R.color.background))
                        shortcutPhoto.setImageBitmap(null)
                    }
                }
                if (shortcutTitle != null) {
                    // An empty title hides the TextView. Otherwise the text goes through
                    // HtmlUtils.fromHtml, so a title "Sale" with underline on becomes
                    // "<u>Sale</u>".
                    val title: StringBuilder = StringBuilder(shortcut.title)
                    if (title.isNullOrEmpty()) {
                        shortcutTitle.visibility = View.GONE
                    } else {
                        // The title is wrapped in <u> tags, rendered as an underline.
                        if (displayTitleUnderline) title.insert(0, "<u>").append("</u>")
                        shortcutTitle.text = HtmlUtils.fromHtml(title.toString())
                    }
                }
                if (shortcutSubtitle != null) {
                    // An empty subtitle hides its view. Otherwise the subtitle is set as plain
                    // text, without the HTML step used for titles.
                    val subtitle: String = shortcut.subtitle
                    if (subtitle.isNullOrEmpty()) {
                        shortcutSubtitle.visibility = View.GONE
                    } else {
                        shortcutSubtitle.text = subtitle
                    }
                }
                // Views are added after all their settings are applied, in the same order as
                // homePage.shortcuts.
                holder.shortcutContainer.addView(inflatedView)
            }
        }
        return root
    }

    /**
     * The controller is cleared before super.onDetach so the fragment holds no reference to it
     * after detaching.
     */
    override fun onDetach() {
        homeController = null
        super.onDetach()
    }

    /**
     * Looks up the views that onCreateView changes, using the ids of the fragment_homepage layout.
     */
    class HomepageHolder(rootView: View) : ScreenBase(rootView) {

        /**
         * These lateinit fields throw if read before onCreate2 has assigned them.
         */
        lateinit var photo: TalrerelImageView
        lateinit var shortcutContainer: LinearLayout
        lateinit var shortcutsHorizontalGuide: Guideline
        lateinit var shortcutsVerticalGuide: Guideline

        /**
         * Each findView call must match a view of the expected type in the inflated layout.
         */
        override fun onCreate2(bundle: Bundle?) {
            photo = findView(R.id.fragment_homepage_photo)
            shortcutContainer = findView(R.id.fragment_homepage_shortcuts)
            shortcutsHorizontalGuide = findView(R.id.fragment_homepage_shortcuts_horizontal_guide)
            shortcutsVerticalGuide = findView(R.id.fragment_homepage_shortcuts_vertical_guide)
        }
    }
}
