/*
 * Each click toggles the fragment's expandable info text between visible and gone, then sets its
 * label's expand icon to the new state.
 */
package app.glide

import android.view.View

class SecondaryDetailsToggleClickListener(private val fragment: BaseChallengeFragment) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.expandableInfoText.visibility =
            if (fragment.expandableInfoText.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        fragment.setExpandIcon(
            fragment.expandableInfoLabelText, fragment.expandableInfoText.visibility == View.VISIBLE
        )
    }
}
