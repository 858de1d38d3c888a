package co.solvilix.android.threeds

/**
 * What an Android build would generate for this library's build type.
 */
object BuildConfig {
    /**
     * A compile-time constant, so every use is inlined where it is compiled.
     */
    const val BUILD_TYPE = "release"
}
