/*
 * Checks the JSON that DeviceInfoAggregator builds: device parameters under DD, parameters
 * withheld for want of permissions under DPNA, and security warnings under SW. Robolectric shadows
 * set global settings, permissions, the TelephonyManager and the build fingerprint before each
 * collection.
 */
package co.solvilix.android.threeds.core

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.Manifest.permission.INTERNET
import android.Manifest.permission.READ_PHONE_NUMBERS
import android.provider.Settings
import android.telephony.TelephonyManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class DeviceInfoAggregatorTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun collect() = JSONObject(DeviceInfoAggregator(app).collectDeviceInformation())

    @Test
    fun collectsDeviceDataWithAStableSdkAppId() {
        // With adb_enabled set to "1" in global settings, A084 is expected to report that same
        // value.
        Settings.Global.putString(app.contentResolver, "adb_enabled", "1")
        val info = collect()
        val dd = info.getJSONObject("DD")
        assertEquals("1.4", info.getString("DV"))
        assertEquals("Android", dd.getString("C001"))
        assertEquals(app.packageName, dd.getString("C013"))
        assertEquals(ThreeDSConfig.default.sdkVersion, dd.getString("C015"))
        assertEquals("1", dd.getString("A084"))
        // C014 must come out the same from two separate collections in the same app.
        assertEquals(dd.getString("C014"), collect().getJSONObject("DD").getString("C014"))
    }

    @Test
    fun reportsParametersThatNeedPermissions() {
        val shadow = shadowOf(app)
        // Each pass denies all four permissions and then grants just one network permission. C010,
        // C011 and C012 must still each report RE03, and only with both granted does C010 leave
        // DPNA.
        for (granted in listOf(INTERNET, ACCESS_NETWORK_STATE)) {
            shadow.denyPermissions(INTERNET, ACCESS_NETWORK_STATE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
            shadow.grantPermissions(granted)
            val dpna = collect().getJSONObject("DPNA")
            assertEquals(listOf("RE03", "RE03", "RE03"), listOf("C010", "C011", "C012").map(dpna::getString))
        }
        shadow.grantPermissions(INTERNET, ACCESS_NETWORK_STATE)
        assertFalse(collect().getJSONObject("DPNA").has("C010"))

        // The platform may still refuse the phone number to the permission that the app holds.
        shadow.grantPermissions(READ_PHONE_NUMBERS)
        // With READ_PHONE_NUMBERS granted but the shadowed TelephonyManager refusing, A005 is
        // expected as RE04.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setReadPhoneStatePermission(false)
        assertEquals("RE04", collect().getJSONObject("DPNA").getString("A005"))
    }

    @Test
    fun listsSecurityWarningsOnlyWhenFound() {
        // SW is left out entirely when nothing is found. A userdebug, test-keys fingerprint must
        // give exactly the one warning SW03.
        assertFalse(collect().has("SW"))
        ShadowBuild.setFingerprint("generic/sdk_gphone/generic:14/UE1A/1:userdebug/test-keys")
        assertEquals(listOf("SW03"), collect().getJSONArray("SW").let { sw -> List(sw.length(), sw::getString) })
    }
}
