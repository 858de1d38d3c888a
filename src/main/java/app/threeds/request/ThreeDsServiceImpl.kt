/*
 * Keeps only the application context from initialize and drops the other arguments; release clears
 * it. Reading session wraps that context in a new SdkSessionImpl with its own ID and key, and
 * throws SDKRuntimeException while no context is held.
 */
package app.threeds.request

import android.content.Context
import co.solvilix.android.threeds.customization.UiCustomization
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.parameters.ConfigParameters
import java.util.Locale

/**
 * Each read of session starts a new transaction; it needs initialize first and none after release.
 */
internal class ThreeDsServiceImpl : SdkInitializer {

    private var context: Context? = null

    override val session: SdkSession
        get() = SdkSessionImpl(context ?: throw SDKRuntimeException("The SDK is not initialized."))

    override fun initialize(
        context: Context,
        configParameters: ConfigParameters?,
        locale: Locale?,
        uiCustomization: UiCustomization?
    ) {
        this.context = context.applicationContext
    }

    override fun release(context: Context) {
        this.context = null
    }
}
