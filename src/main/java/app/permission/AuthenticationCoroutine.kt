/*
 * Sends one authentication request for a ThreeDsSession and turns the server's answer into a
 * listener callback or a challenge. It reads the authentication parameters from the session's
 * transaction, posts them to the given server URL through an AuthenticationService built from the
 * session's HTTP client and serializer, then branches on the response status. Any exception raised
 * inside, including those from startChallenge, ends in notifyFailure instead of propagating to the
 * caller.
 */
package app.permission

import app.threeds.request.AuthenticationRequest
import app.threeds.request.AuthenticationService
import co.solvilix.android.threeds.data.AuthenticationResponse
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.CompletionEvent

@Suppress("BlockingMethodInNonBlockingContext")
internal suspend fun ThreeDsSession.authenticate(threeDsServerUrl: String) {
    try {
        val threeDSRequestorParameters = transaction.authenticationParameters()

        val authenticationRequest = AuthenticationRequest(
                threeDsServerUrl,
                threeDSRequestorParameters)

        val authenticationService = AuthenticationService(
                client.httpClient,
                client.serializer
        )

        val response = authenticationService.authenticate(authenticationRequest)

        // Only Y, N, CRes and U act; any other status returns without calling the listener.
        when (response.status) {
            AuthenticationResponse.Status.Y -> {
                val ares = response.ares ?: throw IllegalArgumentException("sdkTransID must not be null.")

                // A Y answer completes without a challenge, reporting the ARes's SDK transaction
                // ID as AUTHENTICATED.
                val sdkTransactionId = ares.sdkTransID
                        ?: throw IllegalArgumentException("sdkTransID must not be null.")

                listener?.onCompleted(CompletionEvent(sdkTransactionId, TransactionStatus.AUTHENTICATED))
            }
            AuthenticationResponse.Status.N -> {
                // This throw is caught by the first catch below, so the listener gets onFailure
                // with this message.
                throw SDKRuntimeException("Authentication failed.")
            }
            AuthenticationResponse.Status.CRes -> {
                startChallenge(response)
            }
            AuthenticationResponse.Status.U -> {
                listener?.onUnsupported()
            }
            else -> {}
        }
    } catch (sdkError: SDKRuntimeException) {
        // SDK errors, from here or from startChallenge, reach the listener unchanged.
        notifyFailure(sdkError)
    } catch (e: Exception) {
        // Any other failure, such as network or parsing errors or an unassigned transaction, is
        // wrapped so the listener always receives an SDKRuntimeException.
        notifyFailure(SDKRuntimeException("Authentication request has failed.", e))
    }
}
