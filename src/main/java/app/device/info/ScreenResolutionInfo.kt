/*
 * Reports the screen resolution in pixels as width x height under C008, read from a DisplayMetrics
 * object supplied by the caller. The constructor fills that object from the default display, so
 * the values reflect construction time, not collect time.
 */
package app.device.info

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result

internal class ScreenResolutionInfo(
    context: Context,
    private val displayMetrics: DisplayMetrics
) : DeviceDataSource {
    private val windowManagerLazy = lazy(WindowManagerProvider(context))
    private val windowManager: WindowManager
        get() = windowManagerLazy.value

    init {
        // Overwrites the caller's metrics object in place, so any other code holding it sees these
        // values too.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
    }

    override fun collect(): List<DeviceData> {
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels

        return listOf(
            DeviceDataImpl("Screen Resolution", "C008", Result.Success("${width}x${height}"))
        )
    }

    private class WindowManagerProvider(private val context: Context) : () -> WindowManager {
        override fun invoke(): WindowManager {
            return context.applicationContext
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }
    }
}
