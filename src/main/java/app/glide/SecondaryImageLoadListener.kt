/*
 * Glide request listener for the payment system logo, built like the issuer one: on success or
 * failure it sets psImageLoaded and refreshes the branding layout through BaseChallengeFragment.
 */
package app.glide

import android.graphics.Bitmap
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class SecondaryImageLoadListener(
    private val fragment: BaseChallengeFragment,
    imageUrl: String?
) : RequestListener<Bitmap> {

    override fun onLoadFailed(
        e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean
    ): Boolean {
        fragment.psImageLoaded.set(true)
        // A payment system logo that fails to load is hidden rather than left as an empty view.
        fragment.paymentSystemImageView.visibility = View.GONE
        BaseChallengeFragment.updateBrandingLayout(fragment)
        return false
    }

    override fun onResourceReady(
        resource: Bitmap, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        fragment.psImageLoaded.set(true)
        BaseChallengeFragment.updateBrandingLayout(fragment)
        fragment.paymentSystemImageView.setImageBitmap(resource)
        // Returning false lets Glide go on with its own handling of the target.
        return false
    }
}
