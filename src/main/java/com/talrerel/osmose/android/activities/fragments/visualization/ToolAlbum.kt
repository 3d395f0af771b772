/*
 * Shows the photos of a ToolAlbumController as a vertical list. onAttach looks the controller up
 * by the fragment's targeted key and initializes it. onCreate builds an AlbumAdapter with a fixed
 * photo size, fit-center scaling and full-colour bitmaps, and makes the controller the adapter's
 * listener. onCreateView inflates the layout, binds the view holder and wires a caching linear
 * recycler with spacing and an empty view. onDetach drops the controller reference.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.adapters.AlbumAdapter
import com.talrerel.osmose.android.interfaces.controllers.ToolAlbumController
import com.talrerel.osmose.android.poldem.noeme.R
import ui.recycler.RecyclerBuilder
import app.ui.showcase.ScreenBase
import app.core.model.PhotoStyle

class ToolAlbum : BaseFragment<ToolAlbum.ToolAlbumViewHolder>() {

    class ToolAlbumViewHolder(root: View) : ScreenBase(root) {
        lateinit var recyclerView: RecyclerView
        lateinit var emptyView: View

        /**
         * The lateinit views are filled here, so reading them before this runs throws
         * UninitializedPropertyAccessException.
         */
        override fun onCreate2(savedInstanceState: Bundle?) {
            recyclerView = findView(R.id.recycler) as RecyclerView
            emptyView = findView(android.R.id.empty)
        }
    }

    private var albumController: ToolAlbumController? = null
    private var adapter: AlbumAdapter? = null
    override fun createViewHolder(root: View): ToolAlbumViewHolder =
        ToolAlbumViewHolder(root)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        albumController = controllerProvider!!.find(
            targetedController!!
        ) as ToolAlbumController
        // init is called on every attach, not only the first one.
        albumController!!.init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = AlbumAdapter(
            this,
            0f
        ).apply {
            photoSize =
                resources.getDimensionPixelOffset(R.dimen.configurator_sideview_album_photo_size)
            photoStyle = PhotoStyle.FIT_CENTER
            // ARGB_8888 keeps 4 bytes per pixel, trading memory for full colour and alpha.
            quality = Bitmap.Config.ARGB_8888

            addListener(albumController!!)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root =
            inflater.inflate(R.layout.fragment_album, container, false)
        // Binds the holder to the inflated root so the block below can reach recyclerView and
        // emptyView.
        bindViewContainer(root, savedInstanceState)
        runWithViewContent {
            RecyclerBuilder.createCachingLinear(recyclerView, adapter!!, 1).apply {
                // Item animations are turned off for this list.
                animateItems = false
                // 6dp spacing between photos
                addSpacing(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, context.resources.displayMetrics)
                        .toInt()
                )
                withEmptyView(emptyView)
            }.also { addRecycler(it) }
        }
        return root
    }

    override fun onDetach() {
        albumController = null
        super.onDetach()
    }
}
