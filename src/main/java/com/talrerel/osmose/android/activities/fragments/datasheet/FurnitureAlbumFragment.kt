/*
 * Shows the photos of the configured furniture's album in a full-screen pager. onAttach gets the
 * configuration controller from the targeted catalog controller and registers the fragment as its
 * listener. onCreateView builds the photo adapter, keeps it in pagerAdapter and jumps to the
 * requested page. refreshPhotos reloads that adapter from the controller's data whenever it is
 * called after the view is built, and onDetach unregisters and drops the controller.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.InnersenseViewPager
import app.cart.adapter.PhotoAdapter
import app.catalog.datasheet.PhotoClickListener
import app.catalog.datasheet.PhotoPageListener
import app.ui.showcase.ScreenBase
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.android.interfaces.controllers.configuration.CatalogFragmentHost
import com.talrerel.osmose.android.interfaces.controllers.configuration.ConfigurationController
import com.talrerel.osmose.android.poldem.noeme.R
import app.core.model.PhotoStyle

/**
 * Displays a furniture's album photos, taking the full screen.
 */
class FurnitureAlbumFragment : BaseFragment<FurnitureAlbumFragment.AlbumViewHolder>(), CatalogFragmentHost {
    /**
     * Set once the view content is built; refreshPhotos does nothing while it is null.
     */
    private var pagerAdapter: PhotoAdapter? = null
    /**
     * Held from onAttach until onDetach.
     */
    private var controller: ConfigurationController? = null

    class AlbumViewHolder(root: View) : ScreenBase(root) {
        /**
         * The pager is looked up and cast on first access, not when the holder is created.
         */
        val pager: Lazy<InnersenseViewPager> = lazy {
            findView(R.id.fragment_fullscreen_album_pager) as InnersenseViewPager
        }
    }

    override fun refreshPhotos() {
        // Needs both the adapter and the controller, so calls made before the view is built or
        // after detach are ignored.
        pagerAdapter?.let { adapter: PhotoAdapter ->
            controller?.let { current ->
                val data = current.data()
                // Null data counts as not usable. Existing photos are cleared before the new album
                // is set, and only when the data is usable.
                if (data?.isUsable == true) {
                    adapter.clear()
                    adapter.setPhotos(controller!!.data().configuration!!.furniture().albumPhotos())
                }
            }
        }
    }

    override fun createViewHolder(root: View): AlbumViewHolder {
        return AlbumViewHolder(root)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws unless the provider and key are set and the controller for that key is a
        // CatalogController.
        controller =
            (controllerProvider!!.getController(targetedController!!) as CatalogController).configurationController
        controller!!.addListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflateView(
            inflater,
            container,
            savedInstanceState,
            R.layout.fragment_fullscreen_album
        )

        runWithViewContent {
            val holder = this
            v.setOnClickListener(PhotoClickListener(this@FurnitureAlbumFragment))

            val photoAdapter: PhotoAdapter = PhotoAdapter().apply {
                scaleType = PhotoStyle.FIT_CENTER
                setConfig(Bitmap.Config.ARGB_8888)
                // The adapter is notified while still empty. Photos load only if the data is
                // usable; otherwise the pager stays empty until refreshPhotos fills it.
                notifyDataSetChanged()
                if (controller!!.data().isUsable) {
                    setPhotos(controller!!.data().configuration!!.furniture().albumPhotos())
                }
            }

            holder.pager.value.adapter = photoAdapter
            holder.pager.value.addOnPageChangeListener(PhotoPageListener(this@FurnitureAlbumFragment, holder))

            // Save adapter for further updates
            pagerAdapter = photoAdapter

            // Arguments must be set; a missing position key means page 0.
            val initialPosition = arguments!!.getInt("INITIAL_POSITION_KEY", 0)
            // The pager already starts on page 0, so only a non-zero position is applied: 3 moves
            // to the fourth photo.
            if (initialPosition != 0) {
                holder.pager.value.currentItem = initialPosition
            }
        }

        return v
    }

    override fun onDetach() {
        // Unregistered and cleared so that refreshPhotos no longer touches the controller.
        controller?.removeListener(this)
        controller = null
        super.onDetach()
    }
}
