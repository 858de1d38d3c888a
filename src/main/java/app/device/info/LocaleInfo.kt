/*
 * Reports the primary locale as language-country (C005) and the number of available JVM locales
 * (A130).
 */
package app.device.info

import androidx.core.os.LocaleListCompat
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import java.util.Locale

internal class LocaleInfo : DeviceDataSource {
    override fun collect(): List<DeviceData> {
        // The !! throws if the default list yields null at index 0. A locale without a country
        // gives text such as "en-".
        return listOf(
            DeviceDataImpl(
                "Locale",
                "C005",
                Result.Success(LocaleListCompat.getDefault().get(0)!!.run {
                    "$language-$country"
                }),
            ),
            DeviceDataImpl(
                "Available locales",
                "A130",
                Result.Success(Locale.getAvailableLocales().size.toString())
            ),
        )
    }
}
