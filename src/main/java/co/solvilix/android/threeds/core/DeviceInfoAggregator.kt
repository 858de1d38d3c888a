package co.solvilix.android.threeds.core

import android.content.Context
import app.device.info.DeviceInfoCollector
import app.device.info.DeviceDataSource
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.hasData
import org.json.JSONArray
import org.json.JSONObject
import security.warning.Warning
import security.warning.SecurityWarningDetector
import security.warning.SecurityWarningSource

/**
 * Aggregates device information and security warnings into a JSON string.
 *
 * Both the device info collector and security warning detector can be injected.
 * The context constructor uses the default implementations.
 */
internal class DeviceInfoAggregator(
    private val dataCollectionController: DeviceDataSource,
    private val warningDataController: SecurityWarningSource,
    private val dataVersion: String = "1.4"
) {
    // Lazy initialization to ensure data is collected only once
    private val deviceDataList: List<DeviceData> by lazy {
        // DD and DPNA both read this one list, so they always split the same snapshot.
        dataCollectionController.collect()
    }

    private val securityWarningList: List<Warning> by lazy {
        // Asked once per aggregator, whether or not the source caches its own results.
        warningDataController.getWarnings()
    }

    /**
     * Convenience constructor that initializes with default collectors for the given context.
     *
     * @param context The Android context required for collecting device information.
     */
    constructor(context: Context) : this(
        DeviceInfoCollector(context, SdkAppIdManager(context).getSdkAppId()),
        SecurityWarningDetector()
    )

    /**
     * Constructs a JSON object with the available device data (DD).
     */
    private fun getDeviceDataJson(): JSONObject? {
        // Returns null when no entry has data, so the DD key is left out instead of holding an
        // empty object.
        return deviceDataList
            .filter { it.hasData }
            .takeIf { it.isNotEmpty() }
            ?.let {
                JSONObject().apply {
                    for (deviceData in it) {
                        // If two entries share an identifier, the later put overwrites the earlier
                        // one.
                        put(deviceData.identifier, deviceData.result.resultString)
                    }
                }
            }
    }

    /**
     * Constructs a JSON object with the device parameters that are not available (DPNA).
     */
    private fun getDPNAJson(): JSONObject? {
        // This is the complement of DD: every collected entry lands in exactly one of the two
        // objects.
        return deviceDataList
            .filter { !it.hasData }
            .takeIf { it.isNotEmpty() }
            ?.let {
                JSONObject().apply {
                    for (deviceData in it) {
                        put(deviceData.identifier, deviceData.result.resultString)
                    }
                }
            }
    }

    /**
     * Constructs a JSON array of security warning ids (SW).
     */
    private fun getSecurityWarnings(): JSONArray? {
        // Only the ids are sent, in detection order, for example ["SW01","SW04"].
        return securityWarningList
            .takeIf { it.isNotEmpty() }
            ?.let { JSONArray(it.map { warning -> warning.id }) }
    }

    /**
     * Aggregates all device and security data into a JSON string.
     *
     * @return A JSON string representing the device information and security warnings.
     */
    fun collectDeviceInformation(): String {
        // DV is always present; with nothing collected the output is just {"DV":"1.4"}. A fuller
        // example is {"DV":"1.4","DD":{...},"SW":["SW04"]}.
        val wrapperDataJSONObject = JSONObject().apply {
            put("DV", dataVersion)
            getDeviceDataJson()?.let { put("DD", it) }
            getDPNAJson()?.let { put("DPNA", it) }
            getSecurityWarnings()?.let { put("SW", it) }
        }
        return wrapperDataJSONObject.toString()
    }
}
