/*
 * Holds one security warning: its id, message and severity level.
 */
package security.warning

data class Warning (
    val id: String,
    val message: String,
    val severity: SecurityWarningSeverity)
