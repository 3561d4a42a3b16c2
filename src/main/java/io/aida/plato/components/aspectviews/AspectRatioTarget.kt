package io.aida.plato.components.aspectviews

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Sets a loaded bitmap into the image view; with fitWidth, the view's height follows the view's
 * width at the bitmap's aspect ratio.
 */
class AspectRatioTarget(private val activity: Activity?, private val imageView: ImageView, private val fitWidth: Boolean) : Target {
    init {
        // Picasso keeps only a weak reference to its target
        imageView.tag = this
    }

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        if (activity == null || activity.isFinishing) return
        if (fitWidth && imageView.width > 0) {
            imageView.layoutParams.height = imageView.width * bitmap.height / bitmap.width
            imageView.requestLayout()
        }
        imageView.setImageBitmap(bitmap)
    }

    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
}
