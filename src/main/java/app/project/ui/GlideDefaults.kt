package app.project.ui

import com.bumptech.glide.load.engine.DiskCacheStrategy

/** The app's Glide settings for the photos of its lists. */
object GlideDefaults {
    @JvmField
    val strategy: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC
}
