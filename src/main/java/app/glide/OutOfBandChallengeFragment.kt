/*
 * Shows an out-of-band challenge, which has no data entry view and no entered text. The
 * additional-info text is hidden when the activity is created. It is shown in place of the info
 * text and the indicator image only when the challenge has non-blank challengeAddInfo. Other
 * overrides forward to base-fragment helpers, and a view lookup cache lives until onDestroyView
 * clears it.
 */
package app.glide

import android.os.Bundle
import android.view.View
import com.ults.listeners.ChallengeType
import com.ults.listeners.challenges.OutOfBandChallenge

class OutOfBandChallengeFragment : BaseChallengeFragment(), OutOfBandChallenge {

    private var cachedViews: HashMap<Int, View?>? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Hidden by default; onChallengeReady is the only place in this class that shows it.
        getChallengeAddInfoText().visibility = View.GONE
    }

    override fun onChallengeReady() {
        // A null or blank challengeAddInfo keeps the default layout. Otherwise the additional info
        // replaces both the info text and the image. Reading challengeInfoIndicatorImage looks the
        // image view up in the current view.
        challenge?.challengeAddInfo?.takeIf { it.isNotBlank() }?.let {
            getChallengeAddInfoText().visibility = View.VISIBLE
            getChallengeInfoText().visibility = View.GONE
            challengeInfoIndicatorImage.visibility = View.GONE
        }
    }

    /**
     * Returns null because the user enters nothing for this challenge type.
     */
    override fun getDataEntryView(): View? {
        return null
    }

    override fun getDataEntryText(): String? {
        return null
    }

    override fun clickSubmitButton() {
        triggerSubmitClick()
    }

    override fun clickCancelButton() {
        triggerCancelClick()
    }

    override fun setWhitelistChecked(whitelistCheck: Boolean) {
        whitelistingCheckBox.isChecked = whitelistCheck
    }

    override fun getChallengeType(): ChallengeType {
        return ChallengeType.OUT_OF_BAND
    }

    override fun expandTextsBeforeScreenshot() {
        expandInfoSections()
    }

    override fun setLandscapeOrientation(shouldOrientLandscape: Boolean) {
        lockOrientation(shouldOrientLandscape)
    }

    override fun getCachedView(viewId: Int): View? {
        val thisCachedViews = cachedViews ?: HashMap<Int, View?>().also { cachedViews = it }
        return thisCachedViews[viewId] ?: view?.findViewById<View?>(viewId)?.also { thisCachedViews[viewId] = it }
    }

    override fun clearViewCache() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
