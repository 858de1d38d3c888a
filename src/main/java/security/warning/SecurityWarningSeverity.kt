package security.warning

enum class SecurityWarningSeverity { LOW, MEDIUM, HIGH }
