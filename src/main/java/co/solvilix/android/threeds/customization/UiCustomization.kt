/*
 * Groups toolbar, label, text box and per-button-type styling, constructible only from inside its
 * module.
 */
package co.solvilix.android.threeds.customization

data class UiCustomization internal constructor(
    val toolbarCustomization: ToolbarCustomization,
    val labelCustomization: LabelCustomization,
    val textBoxCustomization: TextBoxCustomization,
    val buttonCustomizations: Map<ButtonType, ButtonCustomization>
)
