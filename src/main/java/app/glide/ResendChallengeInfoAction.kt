package app.glide

import androidx.appcompat.widget.AppCompatButton
import co.solvilix.android.threeds.customization.RoundedButton

class ResendChallengeInfoAction(private val fragment: BaseChallengeFragment) : () -> Unit {

    override fun invoke() {
        // Show processing and disable both buttons before the resend request so neither can be
        // pressed meanwhile.
        fragment.listener?.onProcessingScreenShow()
        (fragment.submitButton as AppCompatButton).isEnabled = false
        (fragment.resendButton as RoundedButton).isEnabled = false
        fragment.listener?.onResendChallengeInfo(null)
    }
}
