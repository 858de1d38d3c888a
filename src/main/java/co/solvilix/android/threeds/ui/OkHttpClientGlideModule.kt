/*
 * Configures how Glide loads images over the network. When Glide builds its registry, an OkHttp
 * client is created whose connect, write and read timeouts all come from ThreeDSConfig, and TLS is
 * set up according to the Android version. The GlideUrl-to-InputStream loader is then replaced
 * with one backed by that client.
 */
package co.solvilix.android.threeds.ui

import android.content.Context
import android.os.Build
import co.solvilix.android.threeds.core.TLSPatch
import co.solvilix.android.threeds.core.ThreeDSConfig
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream
import java.security.GeneralSecurityException
import java.util.Collections
import java.util.concurrent.TimeUnit
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion

/**
 * replace default glide url loader with an OkHttp client that has custom timeout and TLS settings
 */
@GlideModule
class OkHttpClientGlideModule : AppGlideModule() {
    
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // The same value is applied in TimeUnit.MILLISECONDS to the connect, write and read timeouts.
        val requestMaximumTimeoutMillis = ThreeDSConfig.default.requestMaximumTimeoutMillis
        val builder = OkHttpClient.Builder()
            .connectTimeout(requestMaximumTimeoutMillis, TimeUnit.MILLISECONDS)
            .writeTimeout(requestMaximumTimeoutMillis, TimeUnit.MILLISECONDS)
            .readTimeout(requestMaximumTimeoutMillis, TimeUnit.MILLISECONDS)
        // Above API 21, only TLS 1.2 with the three listed GCM suites is offered; on API 21 and
        // below, the TLSPatch socket factory is used instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            builder.connectionSpecs(Collections.singletonList(
                ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build()))
        } else {
            try{
                // If building the socket factory or the trust manager throws
                // GeneralSecurityException, the builder keeps OkHttp's default socket settings.
                builder.sslSocketFactory(TLSPatch.TLSSocketFactory(), TLSPatch.systemDefaultTrustManager())
            } catch (e: GeneralSecurityException) {
                //Use default okhttp client
            }

        }

        val okHttpClient: OkHttpClient = builder.build()
        val factory: OkHttpUrlLoader.Factory = OkHttpUrlLoader.Factory(okHttpClient)
        // replace rather than append, so Glide's default loader for this model and data pair is no
        // longer used.
        registry.replace(GlideUrl::class.java, InputStream::class.java, factory)
    }

    /**
     * disable Glide manifest parsing
     */
    override fun isManifestParsingEnabled(): Boolean {
        // Returning false tells Glide not to look for GlideModule entries in AndroidManifest
        // metadata.
        return false
    }

}
