/*
 * Frame layout that inflates the player layout into itself and exposes its ad overlay, content
 * container and thumbnail image.
 */
package fi.pridarel.player2.fragments.playerfragment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import fi.pridarel.player.R

class PridarelPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    val adOverlay: FrameLayout
    val contentContainer: ViewGroup
    val thumbnailImage: ImageView

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing true attaches the inflated views as children of this view, so the findViewById
        // lookups below can find them, and they must come after this call.
        layoutInflater.inflate(R.layout.player_view, this, true)
        adOverlay = findViewById(R.id.adOverlay)
        contentContainer = findViewById(R.id.player_container)
        thumbnailImage = findViewById(R.id.thumbnail_image)
    }
}
