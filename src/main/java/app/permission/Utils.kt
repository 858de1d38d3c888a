/*
 * Small helpers for the SDK: a permission check, OkHttp request building, conversion of EC public
 * keys to and from EphemPubKey, dp-to-pixel scaling, and checks for root, emulators and attached
 * debuggers. Each function stands alone with no shared state.
 */
package app.permission

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Debug
import app.threeds.request.Request
import co.solvilix.android.threeds.data.ThreeDSObject
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.parameters.EphemPubKey
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import okhttp3.Request as OkHttpRequest
import java.io.File
import java.security.interfaces.ECPublicKey

fun Context.hasPermission(permissionName: String): Boolean {
    // True when either the calling process or this app holds the permission.
    return checkCallingOrSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED
}

/**
 * OkHttp's method() rejects a body on methods that forbid one and a missing body on methods that
 * require one, so the payload must fit the method.
 */
internal fun <T : ThreeDSObject> buildRequest(request: Request<T>): OkHttpRequest = OkHttpRequest.Builder()
    .method(request.method.value, request.payload)
    .url(request.path)
    .build()

internal fun ECPublicKey.toEphemPubKey(): EphemPubKey {
    // The curve is always set to P-256, so the key is assumed to lie on that curve.
    val ecKey = ECKey.Builder(
        Curve.P_256,
        this
    ).build()

    // Key type, curve name and base64url x and y coordinates, the same fields as a JWK.
    return EphemPubKey(
        ecKey.keyType.value,
        ecKey.curve.name,
        ecKey.x.toString(),
        ecKey.y.toString()
    )
}

fun EphemPubKey.toECPublicKey(): ECPublicKey {
    try {
        // Null fields are left out of the JSON, so JWK parsing succeeds only if EphemPubKey's
        // property names match the JWK member names.
        val objectMapper = ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.FAIL_ON_NUMBERS_FOR_ENUMS, true)
            .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .registerModule(KotlinModule())
        return ECKey.parse(objectMapper.writeValueAsString(this)).toECPublicKey()
    } catch (e:Exception){
        // Errors from both serialization and parsing are reported as one SDK error, with the cause
        // kept.
        throw SDKRuntimeException("Could not parse key", e)
    }
}

internal fun dpToPx(dp: Float): Float {
    // Uses the system display metrics rather than a context's, so 16dp at density 2.0 gives 32px.
    val density = Resources.getSystem().displayMetrics.density
    return dp * density
}

internal fun isRooted() : Boolean{
    val paths = arrayOf(
        "/sbin/", "/system/bin/", "/system/xbin/",
        "/data/local/xbin/", "/data/local/bin/",
        "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"
    )
    // Looks for an su binary in each directory, for example /system/xbin/su, and stops at the
    // first one found.
    return paths.find {
        File(it + "su").exists()
    } != null
}

internal fun isEmulator() : Boolean{
    // Any single match counts; only the brand and device checks must both start with generic.
    return (Build.FINGERPRINT.startsWith("generic")
            || Build.FINGERPRINT.startsWith("unknown")
            || Build.MODEL.contains("google_sdk")
            || Build.MODEL.contains("Emulator")
            || Build.MODEL.contains("Android SDK built for x86")
            || Build.MODEL.contains("Android SDK built for arm")
            || Build.MANUFACTURER.contains("Genymotion")
            || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
            || "google_sdk" == Build.PRODUCT)
}

internal fun isDebuggerAttached() : Boolean{
    // Also true while the app is paused waiting for a debugger to attach.
    return Debug.isDebuggerConnected() || Debug.waitingForDebugger()
}
