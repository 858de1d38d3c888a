package security.warning

import app.permission.RequestBuilder2

class SecurityWarningDetector : SecurityWarningSource {
    // Private property to store detected warnings, computed once on demand
    private val warningsLazy: List<Warning> by lazy {
        // Kotlin's default lazy is synchronized, so concurrent first calls still run the detection
        // only once.
        detectWarnings()
    }

    /**
     * Returns the detected security warnings. Detection is performed only on the first call.
     *
     * @return List of security warnings
     */
    override fun getWarnings(): List<Warning> {
        return warningsLazy
    }

    /**
     * Public and uncached: calling this directly reruns every check, unlike getWarnings.
     */
    fun detectWarnings(): List<Warning> {
        val warnings = mutableListOf<Warning>()

        // Check for jail broken device
        if (RequestBuilder2.isRooted()) {
            warnings.add(
                Warning(
                    id = "SW01",
                    message = "The device is jail broken",
                    severity = SecurityWarningSeverity.LOW
                )
            )
        }

        // Check for emulator
        if (RequestBuilder2.isEmulator()) {
            warnings.add(
                Warning(
                    id = "SW03",
                    message = "An emulator is being used to run the App",
                    severity = SecurityWarningSeverity.LOW
                )
            )
        }

        // Check for debugger
        if (RequestBuilder2.isDebuggerAttached()) {
            warnings.add(
                Warning(
                    id = "SW04",
                    message = "A debugger is attached to the App",
                    severity = SecurityWarningSeverity.HIGH
                )
            )
        }

        // Returns a read-only copy, so callers can't add to the cached list.
        return warnings.toList()
    }
}
