/*
 * Shows the processing screen and disables both buttons before asking the listener to resend,
 * passing no data entry.
 */
package app.glide

class ResendChallengeInfoAction(private val fragment: BaseChallengeFragment) : () -> Unit {

    override fun invoke() {
        fragment.listener?.onProcessingScreenShow()
        fragment.submitButton.isEnabled = false
        fragment.resendButton.isEnabled = false
        fragment.listener?.onResendChallengeInfo(null)
    }
}
