/*
 * Gathers device data by asking each source in a fixed order and joining their lists, so the order
 * of the output follows the order of this list. Every source is built anew on each collect call,
 * and nothing is kept between calls.
 */
package app.device.info

import android.content.Context
import android.util.DisplayMetrics
import co.solvilix.android.threeds.data.DeviceData

/**
 * Joins every device information source in one list, common parameters (Cxxx) first.
 */
internal class DeviceInfoCollector(
    private val context: Context,
    private val sdkAppId: String
) : DeviceDataSource {
    override fun collect(): List<DeviceData> = listOf(
        PlatformInfo(),
        LocaleInfo(),
        TimeZoneData(),
        ScreenResolutionInfo(context, DisplayMetrics()),
        IpAddressInfo(context),
        LocationInfo(context),
        ApplicationPackageInfo(context),
        SdkAppIdInfo(sdkAppId),
        SdkVersionInfo(),
        TelephonyData(context),
        WifiData(),
        SecureSettingsData(context),
        SettingsInfo(context),
        SystemSettingsData(context),
        PackageInfoCollector(context),
        ExternalStorageInfo(),
        DisplayDensityInfo(context),
        StorageData()
    ).flatMap { it.collect() }
}
