/*
 * Models one node of a menu or form tree, built from JSON with Gson and passed around as a
 * Serializable. Nested children sit in items, forming a recursive tree of the same type. Each node
 * also carries modifier groups, rules, a price and photo URLs. The fields value, isSelected and
 * price can be written through setters, so callers can record a user's choice on the node. The
 * string constants name row styles, field types and keys, but none of them is read inside this
 * class. hasModifiers and getValidData derive yes-or-no answers from which fields are present.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class MenuComponent implements Serializable {
    public String id;
    public String name;
    public String title;
    public String description;
    public String fieldType;
    /**
     * Gson fills this field from either the JSON key "componentType" or "component-type". When
     * serializing, it writes the field under "componentType".
     */
    @SerializedName(value = "componentType", alternate = {"component-type"})
    public String componentType;
    /**
     * These flags are boxed Booleans, so a flag missing from the JSON stays null rather than
     * false. Their getters return that null unchanged to the caller.
     */
    public Boolean isFieldable;
    public Boolean isRequired;
    public Boolean isQuotable;
    public Boolean available;
    public Boolean isSellable;
    public Boolean isFlatFee;
    public Boolean isActionable;
    public ModifierRules rules;
    public ArrayList<String> photoURL;
    public ArrayList<ModifierGroup> modifierGroups;
    /**
     * Child components of the same type; each child can hold its own items, to any depth.
     */
    public ArrayList<MenuComponent> items;

    /**
     * An untyped slot for whatever the user entered or chose. A non-null value alone makes
     * getValidData return true.
     */
    public Object value;
    public boolean isSelected;
    public List<Object> overrides;

    public Price price;
    /**
     * Row-style names such as "divider" and "notes-row", used as component-type values.
     */
    public static final String CHILD_REN = "children";
    public static final String DIVIDER = "divider";
    public static final String COUNTER_ROW = "counter-row";
    public static final String CHECKBOX_ROW = "checkbox-row";
    public static final String PRICE_RANGE_ROW = "price-range-row";
    public static final String NOTES_ROW = "notes-row";
    public static final String UPLOAD_IMAGES_ROW = "upload-images-row";
    public static final String BUTTON_ROW = "button-row";
    public static final String QUANTITY_CHECKLIST = "quantity-checklist";
    public static final String TEXT_AREA_ROW = "text-area-row";
    public static final String DISPLAY_ITEM = "display-item";
    public static final String FIELD_KEY = "fieldKey";
    public static final String FIELD_VALUE = "fieldValue";
    public static final String FIELD_TYPE = "fieldType";
    public static final String BOOL = "Bool";
    public static final String INT = "Int";
    public static final String STRING = "String";
    public static final String GROCERY_ITEM = "GroceryItem";
    /**
     * Bracketed names mark the array form of a single type, for example "[String]" beside "String"
     * and "[GroceryItem]" beside "GroceryItem".
     */
    public static final String STRING_ARRAY = "[String]";
    public static final String KEY_TITLE = "title";
    public static final String KEY_QUANTITY = "quantity";
    public static final String cashOnPickUp = "cashOnPickup";
    public static final String cashOnDelivery = "cashOnDelivery";
    public static final String packageInfo = "packageInfo";
    public static final String DISPLAY_ITEMIZE = "display-itemize";
    public static final String DATE = "Date";
    public static final String DISPLAY_PHOTO = "display-photo";
    public static final String DOUBLE = "Double";
    public static final String PRICE_CURRENCY = "PriceCurrency";
    public static final String CHECKBOX_AMOUNT_ROW = "checkbox-amount-row";
    public static final String GROCERY_ITEM_ARRAY = "[GroceryItem]";
    /**
     * A single empty companion, created through the marker constructor, which simply delegates to
     * the no-argument one.
     */
    public static final Companion Companion = new Companion(null);



    public final String getId() {
        return this.id;
    }
    public final String getName() {
        return this.name;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getFieldType() {
        return this.fieldType;
    }

    public final void setFieldType(String str) {
        this.fieldType = str;
    }

    public final String getComponentType() {
        return this.componentType;
    }

    public final void setComponentType(String str) {
        this.componentType = str;
    }

    public final Boolean isFieldable() {
        return this.isFieldable;
    }

    public final Boolean isRequired() {
        return this.isRequired;
    }

    public final Boolean isQuotable() {
        return this.isQuotable;
    }

    public final Boolean getAvailable() {
        return this.available;
    }

    public final Boolean isSellable() {
        return this.isSellable;
    }

    public final Boolean isFlatFee() {
        return this.isFlatFee;
    }

    public final Boolean isActionable() {
        return this.isActionable;
    }

    public final ModifierRules getRules() {
        return this.rules;
    }

    public final ArrayList<String> getPhotoURL() {
        return this.photoURL;
    }

    public final ArrayList<ModifierGroup> getModifierGroups() {
        return this.modifierGroups;
    }

    public final ArrayList<MenuComponent> getItems() {
        return this.items;
    }

    public final Object getValue() {
        return this.value;
    }

    public final void setValue(Object object) {
        this.value = object;
    }

    public final boolean isSelected() {
        return this.isSelected;
    }

    public final void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public final List<Object> getOverrides() {
        return this.overrides;
    }

    public final Price getPrice() {
        return this.price;
    }

    public final void setPrice(Price price) {
        this.price = price;
    }

    /**
     * Returns true only when available is exactly Boolean true and modifierGroups is non-null and
     * non-empty. A null available counts as false. For example, available true with an empty group
     * list gives false, and available null with two groups also gives false.
     */
    public final boolean hasModifiers() {
        boolean isAvailable = Intrinsics.areEqual(this.available, true);
        boolean empty = true;
        if (isAvailable) {
            Collection collection = this.modifierGroups;
            if (!(collection == null || collection.isEmpty())) {
                empty = false;
            }

            if (!empty) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks price, then value, then photoURL, then items, and returns true at the first one that
     * is present. A list counts only when it is non-null and non-empty. For example, with price
     * and value null, photoURL null and items holding one child, the first three checks fail and
     * the items check returns true.
     */
    public final boolean getValidData() {
        if (getPrice() != null || getValue() != null) {
            return true;
        }

        Collection collection = this.photoURL;
        boolean noItems = true;
        if (!(collection == null || collection.isEmpty())) {
            return true;
        }

        collection = this.items;
        if (collection != null && !collection.isEmpty()) {
            noItems = false;
        }

        return !noItems;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
