/*
 * Keeps one shared loader that hands bitmap requests to Glide with the application context, so
 * requests follow the application's lifecycle rather than an activity's.
 */
package image

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/**
 * Loads images through Glide.
 */
class ImageLoader private constructor() {

    fun loadBitmap(context: Context, url: String, options: RequestOptions, target: Target<Bitmap>) {
        Glide.with(context.applicationContext).asBitmap().load(url).apply(options).into(target)
    }

    companion object {
        private val instance = ImageLoader()

        fun getInstance() = instance
    }
}
