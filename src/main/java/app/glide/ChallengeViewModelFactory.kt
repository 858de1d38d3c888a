/*
 * Builds the ChallengeViewModel for a ViewModelProvider and gives it an ApiClient whose OkHttp
 * client uses the configured maximum request timeout. Above Lollipop, the client is limited to one
 * connection spec: TLS 1.2 with three AES-128-GCM suites. On Lollipop and older, it tries a
 * TLSPatch socket factory with the system trust manager instead. The challenge info, the status
 * receiver and the secure channel are passed straight to the view model.
 */
package app.glide

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.threeds.channel.ChallengeInformationSource
import app.threeds.request.ApiClient
import app.threeds.request.Serializer
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.core.TLSPatch
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.data.models.ChallengeInformation
import java.security.GeneralSecurityException
import java.util.concurrent.TimeUnit
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion

internal class ChallengeViewModelFactory(private val challengeInfo: ChallengeInformation, private val statusReceiver: ChallengeStatusReceiver?,private val transactionSecureChannel: ChallengeInformationSource) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
            if (modelClass != ChallengeViewModel::class.java) {
                throw IllegalArgumentException("Unknown ViewModel class")
            } else {
                val timeoutTime = ThreeDSConfig.default.requestMaximumTimeoutMillis
                // Connect, write and read all get the same limit, counted in milliseconds.
                val baseUnit = TimeUnit.MILLISECONDS
                val builder = OkHttpClient.Builder()
                        .connectTimeout(timeoutTime, baseUnit)
                        .writeTimeout(timeoutTime, baseUnit)
                        .readTimeout(timeoutTime, baseUnit)

                // The check is strictly greater, so a device at exactly Lollipop takes the else
                // branch. The list holds a single spec, so only its TLS version and cipher suites
                // are allowed.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    builder.connectionSpecs(listOf(ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .tlsVersions(TlsVersion.TLS_1_2)
                            .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                            .build()))
                } else {
                    try {
                        // If building the patched factory or the trust manager throws a security
                        // error, the builder is left as it was.
                        builder.sslSocketFactory(TLSPatch.TLSSocketFactory(), TLSPatch.systemDefaultTrustManager())
                    } catch (e: GeneralSecurityException) {
                        // keep the default socket factory
                    }
                }

                // Each create call makes a new OkHttpClient and Serializer.
                ChallengeViewModel(transactionSecureChannel,challengeInfo, statusReceiver, ApiClient(builder.build(), Serializer())) as T
            }
}
