/*
 * Waits for the view model's timeout, then notifies the status receiver if there is one, sends a
 * TransactionTimedOut error as a CHALLENGE event and posts to finished. Cancelling the coroutine
 * during the delay skips all of these steps.
 */
package app.glide

import co.solvilix.android.threeds.data.models.ChallengeEventType
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.events.ErrorMessage
import kotlinx.coroutines.delay

internal class ChallengeTimeoutCoroutine(private val viewModel: ChallengeViewModel) {
    suspend fun run() {
        delay(viewModel.timeoutMillis)
        // With no status receiver, only the error event and the finished signal happen.
        viewModel.statusReceiver?.timedout()
        val message = ErrorMessage(
                messageVersion = viewModel.challengeInfo.messageVersion,
                threeDSServerTransID = viewModel.challengeInfo.threeDSServerTransactionID,
                errorCode = ErrorCode.TransactionTimedOut,
                errorDescription = "The SDK Maximum time-out is exceeded.",
               errorDetail = "Transaction timed-out.")
        viewModel.sendEvent(ChallengeEventType.CHALLENGE,message)
        viewModel.finished.postValue(Unit)
    }
}
