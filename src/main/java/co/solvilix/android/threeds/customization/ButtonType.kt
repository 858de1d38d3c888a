/*
 * Kinds of challenge button that RoundedButton.buttonType can hold.
 */
package co.solvilix.android.threeds.customization

enum class ButtonType { Submit, Continue, Resend }
