/*
 * Feeds a ViewPager with one ImageView per photo, built in instantiateItem and loaded by Glide
 * from the photo's document URL. The scale type, bitmap config and enabled state are read only
 * when a page is built, so the setters affect later pages. Because getItemPosition returns
 * POSITION_NONE, notifyDataSetChanged rebuilds every page. Registered listeners turn on
 * tap-to-zoom and hear each toggle.
 */
package app.cart.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.talrerel.osmose.core.model.objects.server.Photo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.core.model.PhotoStyle;

/**
 * The pages of a photo pager: one image a photo, fitted or cropped by the scale type and decoded
 * in the given bitmap quality.
 */
public class PhotoAdapter extends PagerAdapter {
    /**
     * The scale applied to both axes of a zoomed page.
     */
    private static final float ZOOM = 2f;
    private final List<Photo> photos = new ArrayList<>();
    private PhotoStyle scaleType = PhotoStyle.CENTER_CROP;
    /**
     * RGB_565 uses half the memory per pixel of ARGB_8888, but it has no alpha and less colour
     * depth.
     */
    private Bitmap.Config config = Bitmap.Config.RGB_565;
    private boolean enabled = true;
    private final List<Listener> listeners = new ArrayList<>();

    /** Told when a page's photo is zoomed in or back out. */
    public interface Listener {
        void onZoomChanged(boolean zoomed);
    }

    /** With a listener, a tap on a page zooms its photo in, and the next one back out. */
    public void addListener(Listener listener) { listeners.add(listener); }

    public PhotoStyle getScaleType() { return scaleType; }

    public void setScaleType(PhotoStyle scaleType) { this.scaleType = scaleType; }

    public void setConfig(Bitmap.Config config) { this.config = config; }

    /** Whether the pages take touches. */
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void clear() {
        photos.clear();
        notifyDataSetChanged();
    }

    /** Shows [photos], leaving out the missing ones. */
    public void setPhotos(Collection<Photo> newPhotos) {
        photos.clear();
        for (Photo photo : newPhotos) {
            if (photo != null) photos.add(photo);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return photos.size(); }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) { return view == object; }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView image = new ImageView(container.getContext());
        image.setEnabled(enabled);
        image.setScaleType(scaleType == PhotoStyle.FIT_CENTER ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        // Without listeners no click handler is set, so a tap does nothing.
        if (!listeners.isEmpty()) image.setOnClickListener(v -> {
            // A page at scale 1 zooms in: 1 goes to 2 with zoomed true, and 2 goes back to 1 with
            // zoomed false. The view itself is scaled around its pivot, which is its centre by
            // default.
            boolean zoomed = v.getScaleX() == 1f;
            v.setScaleX(zoomed ? ZOOM : 1f);
            v.setScaleY(zoomed ? ZOOM : 1f);
            for (Listener listener : listeners) listener.onZoomChanged(zoomed);
        });
        // Glide.with(container) ties the load to the lifecycle of the container's host.
        Glide.with(container)
                .load(photos.get(position).asDocument().asUrl())
                .format(config == Bitmap.Config.ARGB_8888 ? DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565)
                .into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /** Pages are rebuilt when the photos change. */
    @Override
    public int getItemPosition(@NonNull Object object) { return POSITION_NONE; }
}
