package app.glide

import co.solvilix.android.threeds.data.models.WhitelistingDataEntry

/**
 * Callbacks from the challenge screen to its host. The resend action calls onProcessingScreenShow
 * before onResendChallengeInfo and passes null as the data entry, so implementations must accept
 * null.
 */
interface ChallengeListener {

    /**
     * Called when the data entry values has been submitted.
     *
     * @param value the submitted value.
     * @param dataEntry The new data entry values.
     */
    fun onDataEntrySubmitted(value: String?, dataEntry: WhitelistingDataEntry?)

    /**
     * Called when the data from HTML UI was submitted.
     *
     * @param value the html data value
     */
    fun onHtmlDataEntrySubmitted(value: String?)

    /**
     * Called when the OOB challenge should continue.
     *
     * @param dataEntry The current data entry values.
     */
    fun onOOBChallengeContinue(dataEntry: WhitelistingDataEntry?)

    /**
     * Called when Resend Challenge info option is clicked.
     *
     * @param dataEntry The current data entry values.
     */
    fun onResendChallengeInfo(dataEntry: WhitelistingDataEntry?)

    /**
     * Called when the processing screen should be shown.
     */
    fun onProcessingScreenShow()

    /**
     * Called when the processing screen should be dismissed.
     */
    fun onProcessingScreenDismiss()
}
