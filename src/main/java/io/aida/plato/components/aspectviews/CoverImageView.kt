/*
 * Image view that loads a cover's first image through Picasso.
 */
package io.aida.plato.components.aspectviews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.squareup.picasso.Picasso
import io.aida.plato.models.Cover

/** Shows the first image of a cover. */
class CoverImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    fun setCover(cover: Cover) {
        // The cover needs at least one image with at least one URL, or the index throws.
        Picasso.get().load(cover.images[0].urls[0]).into(this)
    }
}
