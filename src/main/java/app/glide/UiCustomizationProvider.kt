/*
 * Each call returns the UI customization held by the default ThreeDSConfig.
 */
package app.glide

import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.customization.UiCustomization

object UiCustomizationProvider : () -> UiCustomization {
    override fun invoke() = ThreeDSConfig.default.uiCustomization
}
