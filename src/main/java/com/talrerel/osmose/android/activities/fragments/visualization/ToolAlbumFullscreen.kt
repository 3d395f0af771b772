/*
 * Shows the photos of a ToolAlbumController full screen in a ViewPager, starting at the position
 * passed in the arguments. onAttach finds and initializes the controller. onCreateView builds a
 * PhotoAdapter from the controller's photos, attaches it to the pager and routes clicks on the
 * root and on the close button to ClickListener. canGoBack reports the controller's zoom state,
 * and onDetach drops the controller reference.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.InnersenseViewPager
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.cart.adapter.PhotoAdapter
import com.talrerel.osmose.android.app.visualization.callbacks.PageChangeListener
import com.talrerel.osmose.android.interfaces.controllers.ToolAlbumController
import com.talrerel.osmose.android.poldem.noeme.R
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.util.views.TalrerelButton
import app.core.model.PhotoStyle
import unnamed.ClickListener

/**
 * Fullscreen view for photo albums
 */
class ToolAlbumFullscreen : BaseFragment<ToolAlbumFullscreen.ToolAlbumFullscreenViewHolder>() {

    class ToolAlbumFullscreenViewHolder(root: View) : ScreenBase(root) {
        lateinit var pager: InnersenseViewPager
        lateinit var closeButton: TalrerelButton

        override fun onCreate2(savedInstanceState: Bundle?) {
            pager = findView(R.id.fragment_fullscreen_album_pager) as InnersenseViewPager
            closeButton = findView(R.id.fragment_fullscreen_album_close) as TalrerelButton
            // The close button is forced visible whatever its layout visibility is.
            closeButton.visibility = View.VISIBLE
        }
    }

    var albumController: ToolAlbumController? = null
    var adapter: PhotoAdapter? = null

    override fun createViewHolder(root: View): ToolAlbumFullscreenViewHolder =
        ToolAlbumFullscreenViewHolder(root)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        albumController = controllerProvider!!.find(
            targetedController!!
        ) as ToolAlbumController
        albumController!!.init()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root =
            inflater.inflate(R.layout.fragment_fullscreen_album, container, false)
        bindViewContainer(root, savedInstanceState)
        runWithViewContent {
            // Both clicks go to the same listener type, told apart only by the ids 0 for the root
            // and 1 for the close button.
            this.root.setOnClickListener(ClickListener(0, this@ToolAlbumFullscreen))
            closeButton.setOnClickListener(ClickListener(1, this@ToolAlbumFullscreen))

            adapter = PhotoAdapter()
            adapter!!.apply {
                scaleType = PhotoStyle.FIT_CENTER
                setConfig(Bitmap.Config.ARGB_8888)
                notifyDataSetChanged()
                clear()
                // With no controller attached the pager gets an empty list instead of failing.
                setPhotos(albumController?.photos ?: listOf())
                addListener(PageChangeListener(this@ToolAlbumFullscreen))
            }

            pager.adapter = adapter

            // Missing arguments throw here, while a missing key falls back to the first page,
            // where the pager already starts.
            val position = arguments!!.getInt("INITIAL_POSITION_KEY", 0)
            if (position != 0)
                pager.setCurrentItem(position)
        }
        return root
    }

    override fun onDetach() {
        albumController = null
        super.onDetach()
    }

    /**
     * Returns false after onDetach has cleared the controller, and otherwise returns true only
     * while the controller reports zoom.
     */
    override fun canGoBack(): Boolean =
        albumController != null && albumController!!.isZoomed
}
