/*
 * Each click toggles the fragment's why-info text between visible and gone, then sets the label's
 * expand icon to match the new state.
 */
package app.glide

import android.view.View

class DetailsToggleClickListener(private val fragment: BaseChallengeFragment) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.whyInfoText.visibility =
            if (fragment.whyInfoText.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        fragment.setExpandIcon(
            fragment.whyInfoLabelText, fragment.whyInfoText.visibility == View.VISIBLE
        )
    }
}
