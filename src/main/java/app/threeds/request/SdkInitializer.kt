/*
 * Sets up the SDK from a context and optional configuration, locale and UI customization, exposes
 * a session, and has a release step taking a context.
 */
package app.threeds.request

import android.content.Context
import co.solvilix.android.threeds.customization.UiCustomization
import co.solvilix.android.threeds.parameters.ConfigParameters
import java.util.Locale

internal interface SdkInitializer {

    val session: SdkSession

    fun initialize(
        context: Context,
        configParameters: ConfigParameters?,
        locale: Locale?,
        uiCustomization: UiCustomization?
    )

    fun release(context: Context)
}
