/*
 * Glide request listener for the issuer logo that, on success or failure alike, sets the
 * fragment's issuerImageLoaded flag and refreshes the branding layout through
 * BaseChallengeFragment.
 */
package app.glide

import android.graphics.Bitmap
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageLoadListener(
    private val fragment: BaseChallengeFragment,
    imageUrl: String?
) : RequestListener<Bitmap> {

    override fun onLoadFailed(
        e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean
    ): Boolean {
        fragment.issuerImageLoaded.set(true)
        // A logo that fails to load is hidden rather than left as an empty view.
        fragment.issuerImageView.visibility = View.GONE
        BaseChallengeFragment.updateBrandingLayout(fragment)
        // Returning false lets Glide go on with its own handling of the target.
        return false
    }

    override fun onResourceReady(
        resource: Bitmap, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        fragment.issuerImageLoaded.set(true)
        BaseChallengeFragment.updateBrandingLayout(fragment)
        fragment.issuerImageView.setImageBitmap(resource)
        return false
    }
}
