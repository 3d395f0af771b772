package com.google.android.gms.internal.measurement

import android.widget.ImageView
import app.core.model.PhotoStyle
import com.bumptech.glide.RequestBuilder

/** [ScreenHelpers.fitPhotoWithDefaults] as the photo binders call it: the request of a photo shown in [style] in [view]. */
fun <T> RequestBuilder<T>.fitTo(view: ImageView, style: PhotoStyle): RequestBuilder<T> = ScreenHelpers.fitPhotoWithDefaults(this, view, style, false, 0, 24)
