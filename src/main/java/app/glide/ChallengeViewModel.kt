/*
 * Runs the CReq/CRes exchange on a coroutine scope tied to the main thread. submitEvent sends the
 * given parameters on the IO dispatcher, checks the reply, tells the status receiver and posts a
 * Result for the screen. Parameters come from buildParameters, which advances the SDK counter, so
 * they should be built in the order they are sent. A timeout coroutine starts with the model and
 * is cancelled once a reply completes the challenge or any send fails. Failures that carry an
 * error code are also posted to the ACS URL as an Error Message.
 */
package app.glide

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.threeds.channel.ChallengeInformationSource
import app.threeds.request.ApiClient
import app.threeds.request.ChallengeRequest
import app.threeds.request.ErrorMessageRequest
import app.threeds.request.HttpMethod
import app.threeds.request.Request
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.data.models.ChallengeEvent
import co.solvilix.android.threeds.data.models.ChallengeEventType
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.models.ThreeDSComponent
import co.solvilix.android.threeds.data.toJSONObject
import co.solvilix.android.threeds.errors.ErrorMessageSendable
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.errors.ValidationException
import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.events.ErrorMessage
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent
import co.solvilix.android.threeds.parameters.ChallengeParameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Talks to the ACS for ChallengeActivity: sends the first CReq when created, each later one on
 * submitEvent, and tells the status receiver how the challenge ended. A CANCEL's reply reaches
 * the activity only, since the receiver was told of the cancel already.
 */
internal class ChallengeViewModel(
    private val secureChannel: ChallengeInformationSource,
    val challengeInfo: ChallengeInformation,
    val statusReceiver: ChallengeStatusReceiver?,
    private val client: ApiClient
) : ViewModel() {

    /**
     * Receives one Result for every submitted event, whether it succeeded or failed.
     */
    val challengeEventResult = MutableLiveData<Result<ChallengeEvent>>()

    val finished = MutableLiveData<Unit>()

    /**
     * The challenge time limit in ms: the default 5 minutes gives 5 × 60 000 = 300 000.
     */
    val timeoutMillis = ThreeDSConfig.default.sdkMaximumTimeoutMins * 60_000L

    /**
     * SupervisorJob stops one failed child from cancelling the others, such as the timeout. Main
     * is needed so that LiveData.value can be set directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Starts at 0, and each buildParameters call takes the next value.
     */
    private var sdkCounter = 0

    /**
     * Declared before init, so it is already assigned when the first submit's coroutine cancels
     * it. The time limit counts from construction.
     */
    private val timeout = scope.launch { ChallengeTimeoutCoroutine(this@ChallengeViewModel).run() }

    init {
        // The first CReq has no data entry and gets the counter value "000".
        submitEvent(ChallengeEventType.CHALLENGE, buildParameters(dataEntry = null))
    }

    /**
     * sdkCounterStoA is padded with zeros to three digits: the first call gives "000" and the
     * twelfth gives "011". A counter of 1000 or more gives four digits.
     */
    fun buildParameters(dataEntry: String?) = ChallengeParameters(
        messageVersion = challengeInfo.messageVersion,
        threeDSServerTransID = challengeInfo.threeDSServerTransactionID,
        acsTransID = challengeInfo.acsTransactionID,
        sdkTransID = challengeInfo.sdkTransactionID.orEmpty(),
        sdkCounterStoA = "%03d".format(sdkCounter++),
        threeDSRequestorAppURL = challengeInfo.threeDSRequestorAppURL,
        challengeDataEntry = dataEntry
    )

    fun submitEvent(type: ChallengeEventType, parameters: ChallengeParameters) {
        // For any type other than CHALLENGE, receiver is null, so none of the receiver calls below
        // run.
        val receiver = statusReceiver.takeIf { type == ChallengeEventType.CHALLENGE }
        scope.launch {
            // runCatching turns any exception from the call, the decryption or the ID check into a
            // failed Result. The send runs on IO, and the coroutine resumes on Main.
            val result = runCatching { withContext(Dispatchers.IO) { send(parameters) } }
            // A reply that does not complete the challenge only updates the screen, and the timer
            // keeps running.
            result.onSuccess { response ->
                if (response.challengeCompletionInd == ChallengeCompletionIndicator.CHALLENGE_COMPLETED) {
                    timeout.cancel()
                    receiver?.completed(CompletionEvent(response.sdkTransID, response.transStatus!!))
                }
            }.onFailure { error ->
                timeout.cancel()
                // Failures that implement ErrorMessageSendable are posted to the ACS and reported
                // as a protocol error. Any other failure becomes a runtime error with no
                // transaction ID.
                if (error is ErrorMessageSendable) {
                    val message = ErrorMessage(
                        messageVersion = challengeInfo.messageVersion,
                        threeDSServerTransID = challengeInfo.threeDSServerTransactionID,
                        sdkTransID = challengeInfo.sdkTransactionID,
                        errorCode = error.errorCode,
                        errorMessageType = MessageType.CHALLENGE_RESPONSE,
                        errorComponent = ThreeDSComponent.SDK,
                        errorDescription = error.errorDescription,
                        errorDetail = error.errorDetail
                    )
                    // Runs in its own IO coroutine, so the receiver is told without waiting for
                    // the post.
                    sendEvent(type, message)
                    receiver?.protocolError(ProtocolErrorEvent(challengeInfo.sdkTransactionID, message))
                } else {
                    // Uses the default message when the exception has none.
                    receiver?.runtimeError(RuntimeErrorEvent(null, error.message ?: RuntimeErrorEvent.default.errorMessage))
                }
            }
            // Set on success and on failure alike, so the screen gets the outcome of every submit
            // whatever its type.
            challengeEventResult.value = result.map { ChallengeEvent(it) }
        }
    }

    /**
     * The message is serialized with the client's serializer. The reply is closed unread, and any
     * failure is swallowed by runCatching.
     */
    fun sendEvent(type: ChallengeEventType, message: ErrorMessage) {
        val request = ErrorMessageRequest(
            HttpMethod.POST, secureChannel.acsURL, Request.json,
            client.serializer.serialize(message).toRequestBody(Request.json),
            ErrorMessage::class.java, secureChannel
        )
        scope.launch(Dispatchers.IO) {
            runCatching { client.httpClient.newCall(request.toRequest()).execute().close() }
        }
    }

    /**
     * Blocks the calling thread, which is IO here. It encrypts the parameters as a JWE, posts
     * them, decrypts the reply through the request, and then checks the transaction IDs.
     */
    private fun send(parameters: ChallengeParameters): ChallengeResponse {
        val request = ChallengeRequest(
            HttpMethod.POST, secureChannel.acsURL, Request.jose,
            secureChannel.encrypt(parameters.toJSONObject()).toRequestBody(Request.jose),
            ChallengeResponse::class.java, secureChannel
        )
        val body = client.httpClient.newCall(request.toRequest()).execute().use { response ->
            if (!response.isSuccessful) throw SDKRuntimeException("The ACS answered HTTP ${response.code}.")
            // use closes the response once its body has been read into a string.
            response.body!!.string()
        }
        val challengeResponse = client.serializer.deserialize(request.decrypt(body).toByteArray(), request.responseType)
        // If any of the three IDs differs, the exchange fails with TransactionIdNotRecognised, and
        // that failure goes down submitEvent's error path.
        if (challengeResponse.acsTransID != challengeInfo.acsTransactionID ||
            challengeResponse.threeDSServerTransID != challengeInfo.threeDSServerTransactionID ||
            challengeResponse.sdkTransID != challengeInfo.sdkTransactionID
        ) {
            throw ValidationException("Transaction ID was not recognised.", errorCode = ErrorCode.TransactionIdNotRecognised)
        }
        return challengeResponse
    }

    override fun onCleared() {
        // Cancels sends still running and the timeout when the model is cleared.
        scope.cancel()
    }
}
