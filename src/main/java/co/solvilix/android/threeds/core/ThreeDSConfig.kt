/*
 * One immutable set of settings, where default is the only instance built here. ChallengeViewModel
 * reads it directly, and SdkSessionImpl takes it as its default. Units differ between fields: the
 * request timeout is in milliseconds and the SDK timeout is in minutes. Each PEM string starts
 * with a newline because the raw string literal begins on the next line, and it is passed
 * unchanged to the code that parses it.
 */
package co.solvilix.android.threeds.core

import co.solvilix.android.threeds.customization.ButtonCustomization
import co.solvilix.android.threeds.customization.ButtonType
import co.solvilix.android.threeds.customization.LabelCustomization
import co.solvilix.android.threeds.customization.TextBoxCustomization
import co.solvilix.android.threeds.customization.ToolbarCustomization
import co.solvilix.android.threeds.customization.UiCustomization

/**
 * The SDK's settings. requestMaximumTimeoutMillis is applied by its callers in milliseconds.
 * directoryServerKey is the PEM public key that device data is encrypted for;
 * directoryServerRootCertificate is the PEM certificate that the ACS signing certificate must chain to.
 */
class ThreeDSConfig(
    val uiCustomization: UiCustomization,
    val requestMaximumTimeoutMillis: Long,
    val sdkMaximumTimeoutMins: Int,
    val challengeProcessingScreenMinimumTime: Long,
    val sdkVersion: String,
    val sdkReferenceNumber: String,
    val messageVersion: String,
    val directoryServerKey: String,
    val directoryServerId: String,
    val directoryServerRootCertificate: String
) {
    /**
     * Built once, on first access to the companion, and shared by every caller.
     */
    companion object {
        /**
         * Every ButtonType value gets its own ButtonCustomization, so looking up any button type
         * finds an entry. The request timeout is 10 000 ms, which is 10 s, and the SDK limit of 5
         * minutes becomes 300 000 ms in the challenge. The reference number and message version go
         * into each AuthenticationParameters unchanged.
         */
        val default = ThreeDSConfig(
            uiCustomization = UiCustomization(
                ToolbarCustomization(),
                LabelCustomization(),
                TextBoxCustomization(),
                ButtonType.values().associateWith { ButtonCustomization() }
            ),
            requestMaximumTimeoutMillis = 10_000,
            sdkMaximumTimeoutMins = 5,
            challengeProcessingScreenMinimumTime = 1000,
            sdkVersion = "1.0.0",
            sdkReferenceNumber = "3DS_LOA_SDK_SOLV_020200_00001",
            messageVersion = "2.2.0",
            directoryServerKey = """
-----BEGIN PUBLIC KEY-----
MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtfnRV3SE9z3TgHBjJixV
2S37DHUAq1UY/76/e0qVDn5ewoynEJQa3CMkzinVHBBmu4ZEAsiTg8Q+UN7Zdlrn
Kf835R1AmP1ByORVgDhzl2F4qaygybQbYbyfvcZeg96uKNhC9x1SJFf8/KEa6jsF
d9Bcmw5vKp6WHpfoW5CisZDwCD1ZT8T5KOjYZunPKpUHhFAjBBxD16tZrdOiyGpX
ATQbZG5ylzjeDwzmwGBgplFOyhvOZiYNRe0jz89uqDPI2OXrTDXsDIWyQtNDmqKU
fKZcj8hvbJjJI108B5fiSVWCuVlSk68rDc38mmCQme7N/nMv/24I9qqgKCQwVp8W
JwIDAQAB
-----END PUBLIC KEY-----
""",
            directoryServerId = "A000000000",
            directoryServerRootCertificate = """
-----BEGIN CERTIFICATE-----
MIIBpDCCAUugAwIBAgIUBsgdPBtWmRppch+0dDhOUe27kAgwCgYIKoZIzj0EAwIw
JzElMCMGA1UEAwwcU3RhbmQtaW4gZGlyZWN0b3J5IHNlcnZlciBDQTAgFw0yNjEy
MTMwMTEwMDVaGA8yMTI2MTExOTAxMTAwNVowJzElMCMGA1UEAwwcU3RhbmQtaW4g
ZGlyZWN0b3J5IHNlcnZlciBDQTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABDh8
yz/Ag2vcJZQXWf0x4nF9FKo19aUTBNuahHWGlP2oYi9zolTFLcS18OC+n+5UrFC1
hkjoHyjM1gEBveVtANajUzBRMB0GA1UdDgQWBBTGFW7lQsN7QttGsrZPgb7EZyGj
4DAfBgNVHSMEGDAWgBTGFW7lQsN7QttGsrZPgb7EZyGj4DAPBgNVHRMBAf8EBTAD
AQH/MAoGCCqGSM49BAMCA0cAMEQCIADU0R9GFiDci7uMLPQY7o8s/3TC5dJX0/lb
r2O7AR0UAiAGszEbcPdxYlDCkfy6BwNpdo60jNMh8hcuq2G3Q+22LQ==
-----END CERTIFICATE-----
"""
        )
    }
}
