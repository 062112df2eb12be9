package unnamed

import android.content.Context

/**
 * Builds the row of a package item menu component by its componentType (MenuComponent's constants): counter,
 * check box, price range, notes, photo upload, modifier button, text area, quantity checklist; anything else is
 * shown as a display item. A component without rules gets empty ones.
 */
object ModifierRowFactory {

    @JvmStatic
    fun create(component: MenuComponent, context: Context): BaseCounterItem {
        val rules = component.rules ?: ModifierRules()
        return when (component.componentType) {
            MenuComponent.COUNTER_ROW -> CounterItemView(context, rules, component)
            MenuComponent.CHECKBOX_ROW -> CheckboxItemRow(context, rules, component)
            MenuComponent.PRICE_RANGE_ROW -> PriceModifierRow(context, rules, component)
            MenuComponent.NOTES_ROW -> NotesRowItem(context, rules, component)
            MenuComponent.UPLOAD_IMAGES_ROW -> PhotoUploadRow(context, rules, component)
            MenuComponent.BUTTON_ROW -> ModifierButtonItem(context, rules, component)
            MenuComponent.TEXT_AREA_ROW -> TextFieldView(context, rules, component)
            MenuComponent.QUANTITY_CHECKLIST -> RepeatableListItem(context, rules, component)
            else -> ProductItemView(context, rules, component)
        }
    }
}
