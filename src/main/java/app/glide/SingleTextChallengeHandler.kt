/*
 * Answers TextChallenge calls for an activity and reports SINGLE_TEXT_INPUT. Its only action is
 * forcing landscape; the submit, cancel, whitelist, typing and expand calls do nothing.
 */
package app.glide

import android.app.Activity
import android.content.pm.ActivityInfo
import com.ults.listeners.ChallengeType
import com.ults.listeners.challenges.TextChallenge

class SingleTextChallengeHandler(private val activity: Activity) : TextChallenge {

    override fun clickSubmitButton() {
    }

    override fun clickCancelButton() {
    }

    override fun setWhitelistChecked(whitelistCheck: Boolean) {
    }

    override fun getChallengeType(): ChallengeType {
        return ChallengeType.SINGLE_TEXT_INPUT
    }

    override fun expandTextsBeforeScreenshot() {
    }

    override fun typeTextChallengeValue(challengeValue: String?) {
    }

    override fun setLandscapeOrientation(shouldOrientLandscape: Boolean) {
        // False leaves the requested orientation as it is rather than resetting it.
        if (shouldOrientLandscape) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }
}
