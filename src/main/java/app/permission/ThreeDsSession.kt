/*
 * Holds the state of one 3DS authentication: the activity, listener, HTTP client and coroutine
 * scope. The default client sets the connect, write and read timeouts to the configured maximum
 * and picks TLS settings by OS level. authorizeTransaction runs the authentication in the scope. A
 * challenge answer goes through startChallenge, which passes this object to the transaction as its
 * ChallengeStatusReceiver, so challenge results return through the overrides below. Every outcome
 * ends at the optional listener, and a null listener drops results silently. transaction must be
 * assigned before authorizeTransaction is called.
 */
package app.permission

import android.app.Activity
import android.os.Build
import app.threeds.request.ApiClient
import app.threeds.request.SdkInitializer
import app.threeds.request.SdkSession
import app.threeds.request.Serializer
import co.solvilix.android.threeds.ThreeDSListener
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.core.TLSPatch
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.data.AuthenticationResponse
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import java.security.GeneralSecurityException
import java.util.concurrent.TimeUnit

internal class ThreeDsSession(
        val activity: Activity,
        internal val threeDsService: SdkInitializer,
        var listener: ThreeDSListener? = null,
        internal val client: ApiClient = ApiClient(with(OkHttpClient.Builder()) {
            val timeout = ThreeDSConfig.default.requestMaximumTimeoutMillis

            connectTimeout(timeout, TimeUnit.MILLISECONDS)
            writeTimeout(timeout, TimeUnit.MILLISECONDS)
            readTimeout(timeout, TimeUnit.MILLISECONDS)

            /**
             * Devices above API 21 are restricted to TLS 1.2 with three AES-128-GCM suites, while
             * API 21 and below get TLSPatch's socket factory instead.
             */
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                val spec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256
                    )
                    .build()
                connectionSpecs(listOf(spec))
            } else {
                try {
                    sslSocketFactory(TLSPatch.TLSSocketFactory(), TLSPatch.systemDefaultTrustManager())
                } catch (error: GeneralSecurityException) {
                }
            }

            this.build()},
            Serializer()
        ),
        internal val coroutineScope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Default)
        ) : ChallengeStatusReceiver {
    // Read by authenticate and startChallenge, so it has to be set before authorizeTransaction.
    lateinit var transaction: SdkSession

    fun authorizeTransaction(url: String) {
        // Returns at once, and the listener is later called from the scope's threads, which are
        // Dispatchers.Default unless another scope is passed in.
        coroutineScope.launch { authenticate(url) }
    }

    internal fun startChallenge(response: AuthenticationResponse) {
        // These throws are caught by authenticate and reported through notifyFailure.
        val ares = response.ares ?: throw SDKRuntimeException("ARes was null.")
        val areq = response.areq ?: throw SDKRuntimeException("AReq was null.")

        // A missing ACS signed content becomes an empty string, and the fifth argument is always
        // null.
        val challengeInfo = ChallengeInformation(
                ares.threeDSServerTransID,
                ares.acsTransID,
                ares.acsSignedContent ?: "",
                ares.sdkTransID,
                null,
                ares.messageVersion,
                areq.sdkReferenceNumber
        )

        val timeoutInMins = ThreeDSConfig.default.sdkMaximumTimeoutMins

        // Passing this makes the challenge report back through the receiver methods below.
        transaction.doChallenge(activity, challengeInfo, this, timeoutInMins)
    }

    /*
     * Challenge status receiver implementation methods.
     */

    override fun completed(completionEvent: CompletionEvent) {
        // Passed to the listener unchanged, unlike the cancel and timeout cases, which become
        // failures.
        listener?.onCompleted(completionEvent)
    }

    override fun cancelled() {
        // Cancellation and timeout carry no event, so each is turned into its own
        // SDKRuntimeException.
        val error = SDKRuntimeException("Authentication was cancelled.")

        listener?.onFailure(error)
    }

    override fun timedout() {
        val error = SDKRuntimeException("Authentication was timed out.")

        listener?.onFailure(error)
    }

    override fun protocolError(protocolErrorEvent: ProtocolErrorEvent) {
        listener?.onFailure(protocolErrorEvent)
    }

    override fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent) {
        notifyFailure(runtimeErrorEvent)
    }

    // Shared failure path used by authenticate and runtimeError.
    internal fun notifyFailure(error: Throwable) {
        listener?.onFailure(error)
    }
}
