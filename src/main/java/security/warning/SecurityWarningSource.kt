/*
 * Supplies a list of security warnings through one swappable call.
 */
package security.warning

interface SecurityWarningSource {
    fun getWarnings(): List<Warning>
}
