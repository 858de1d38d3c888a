package security.warning

import app.permission.isDebuggerAttached
import app.permission.isEmulator
import app.permission.isRooted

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
        if (isRooted()) {
            warnings.add(
                Warning(
                    id = "SW01",
                    message = "The device is jail broken",
                    severity = SecurityWarningSeverity.LOW
                )
            )
        }

        // Check for emulator
        if (isEmulator()) {
            warnings.add(
                Warning(
                    id = "SW03",
                    message = "An emulator is being used to run the App",
                    severity = SecurityWarningSeverity.LOW
                )
            )
        }

        // Check for debugger
        if (isDebuggerAttached()) {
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
