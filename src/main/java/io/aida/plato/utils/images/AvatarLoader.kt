package io.aida.plato.utils.images

import agency.tango.android.avatarview.views.AvatarView
import com.squareup.picasso.Picasso

/** Shows a user's image in an avatar, or their initials when they have none. */
class AvatarLoader {
    fun loadImage(view: AvatarView, url: String, text: String) {
        if (url.isEmpty()) {
            view.showInitials(text)
        } else {
            Picasso.get().load(url).into(view)
        }
    }
}
