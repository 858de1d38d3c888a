/*
 * Reads the default display's metrics once, lazily, and reports five density values as strings
 * under identifiers A131 to A135. The metrics object is filled when displayMetrics is first read,
 * and every later collect call reuses it.
 */
package app.device.info

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result

internal class DisplayDensityInfo(private val context: Context) : DeviceDataSource {
    /**
     * Uses the context as passed, not its application context. The metrics are fixed at first
     * access, so later display changes are not reflected.
     */
    private val displayMetricsLazy = lazy {
        val wm = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        DisplayMetrics().apply {
            wm.defaultDisplay.getMetrics(this)
        }
    }

    internal val displayMetrics: DisplayMetrics
        get() = displayMetricsLazy.value

    override fun collect(): List<DeviceData> {
        return listOf(
            DeviceDataImpl("Density", "A131", Result.Success(displayMetrics.density.toString())),
            DeviceDataImpl("Density DPI", "A132", Result.Success(displayMetrics.densityDpi.toString())),
            DeviceDataImpl("Scale density", "A133", Result.Success(displayMetrics.scaledDensity.toString())),
            DeviceDataImpl("XDPI", "A134", Result.Success(displayMetrics.xdpi.toString())),
            DeviceDataImpl("YDPI", "A135", Result.Success(displayMetrics.ydpi.toString()))
        )
    }
}
