/*
 * Builds a menu row whose button opens a bottom-sheet picker for the item's first modifier group,
 * and keeps the button text in step with the choice. getView inflates the row and, for a sellable
 * item, restores selection flags from the stored value before updateButtonLabel writes the new
 * value and label. showModifierDialog rebuilds the children list with one row per modifier, each
 * given a ModifierSelectionCallback. Save copies checkbox states back to the modifiers and calls
 * updateButtonLabel again. The value, the children list and the callback come from BaseCounterItem
 * and are shared by the row, the dialog and the per-modifier callbacks.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;

import androidx.core.text.HtmlCompat;

import com.woma.driver.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ModifierButtonItem extends BaseCounterItem {

    /**
     * The modifier dialog opens only when this context is a FragmentActivity; otherwise
     * showModifierDialog returns without showing anything.
     */
    public final Context context;
    /**
     * Supplies the icon, title, button text and divider flag for this row, and the fallback button
     * text when no value gives a label.
     */
    public final ModifierRules rules;

    public ModifierButtonItem(Context context, ModifierRules rules, MenuComponent item) {
        super(item);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(rules, "rules");
        Intrinsics.checkParameterIsNotNull(item, "item");
        this.context = context;
        this.rules = rules;
    }

    @Override // unnamed.BaseCounterItem
    @SuppressLint({"InflateParams"})
    public View getView() {
        CharSequence label;
        // Inflating with a null parent and attachToRoot false leaves the row unattached, which is
        // why the InflateParams warning is suppressed.
        View view = LayoutInflater.from(this.context).inflate(R.layout.button_row, (ViewGroup) null, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        ((TextView) view.findViewById(R.id.tv_label)).setCompoundDrawablesRelativeWithIntrinsicBounds(IconResolver.resolveIconRes(this.rules), 0, 0, 0);
        TextView textView = (TextView) view.findViewById(R.id.tv_label);
        Intrinsics.checkNotNullExpressionValue(textView, "view.tv_label");
        // isRequired is a Boolean, so comparing with TRUE treats null the same as false.
        if (Intrinsics.areEqual(getItem().isRequired(), Boolean.TRUE)) {
            // The title is placed into format_required and parsed with HtmlCompat in legacy mode,
            // so any markup in that string resource renders as styled text.
            label = HtmlCompat.fromHtml(this.context.getString(R.string.format_required, this.rules.getTitleLabel()), 0);
        } else {
            label = this.rules.getTitleLabel();
        }
        textView.setText(label);
        TextView textView2 = (TextView) view.findViewById(R.id.tv_label);
        Intrinsics.checkNotNullExpressionValue(textView2, "view.tv_label");
        // Keeping the title to one line with an end ellipsis stops long names from pushing the
        // button out of the row.
        textView2.setMaxLines(1);
        TextView textView3 = (TextView) view.findViewById(R.id.tv_label);
        Intrinsics.checkNotNullExpressionValue(textView3, "view.tv_label");
        textView3.setEllipsize(TextUtils.TruncateAt.END);
        TextView textView4 = (TextView) view.findViewById(R.id.btn_row);
        Intrinsics.checkNotNullExpressionValue(textView4, "view.btn_row");
        textView4.setText(this.rules.getButtonLabel());
        // Only sellable items restore and show a selection; for others the button keeps the rules'
        // button label.
        if (Intrinsics.areEqual(getItem().isSellable(), Boolean.TRUE)) {
            ModifierGroup modifierGroup = null;
            // modifierGroup stays null unless a value is stored and the item has modifiers; in
            // that case updateButtonLabel returns at once.
            if (getValue() != null) {
                if (getItem().hasModifiers()) {
                    ArrayList<ModifierGroup> modifierGroups = getItem().getModifierGroups();
                    if (modifierGroups != null) {
                        // Only the first group is used, and get(0) needs the list to hold at least
                        // one group.
                        modifierGroup = modifierGroups.get(0);
                    }
                    if (modifierGroup != null) {
                        Iterable<MenuComponent> modifiers = modifierGroup.getModifiers();
                        if (modifiers != null) {
                            // Mark the modifiers contained in the stored selection
                            for (MenuComponent menuComponent : modifiers) {
                                // The stored selection counts only when it is an ArrayList of ids.
                                // Any other type keeps the modifier's current selected flag.
                                Object selection = getValue();
                                if (!(selection instanceof ArrayList)) {
                                    continue;
                                }
                                ArrayList arrayList = (ArrayList) selection;
                                // For example, a stored list [5, 9] selects the modifiers with ids
                                // 5 and 9 and deselects all the others. contains compares with
                                // equals, so the stored ids must have the same boxed type as
                                // getId().
                                menuComponent.setSelected(arrayList != null && arrayList.contains(menuComponent.getId()));
                            }
                        }
                    }
                }
            }
            updateButtonLabel(modifierGroup != null ? modifierGroup.getModifiers() : null, view, modifierGroup);
        }
        textView4.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View it) {
                // Items with modifiers open the picker; any other item reports a CLICK with an
                // empty payload to the owner's callback.
                if (getItem().hasModifiers()) {
                    ModifierButtonItem modifierButtonItem = ModifierButtonItem.this;
                    View view2 = view;
                    Intrinsics.checkNotNullExpressionValue(view2, "view");
                    modifierButtonItem.showModifierDialog(view2);
                    return;
                }
                Function1<Pair<? extends CounterAction, ? extends Object>, Boolean> callback = getCallback();
                if (callback != null) {
                    Pair<CounterAction, Object> pair = new Pair<>(CounterAction.CLICK, "");
                    callback.invoke(pair);
                }
            }
        });
        // A null showDivider hides the divider, the same as false.
        if (Intrinsics.areEqual(this.rules.getShowDivider(), Boolean.TRUE)) {
            View view_divider = view.findViewById(R.id.view_divider);
            Intrinsics.checkNotNullExpressionValue(view_divider, "view.view_divider");
            view_divider.setVisibility(View.VISIBLE);
        } else {
            View view_divider2 = view.findViewById(R.id.view_divider);
            Intrinsics.checkNotNullExpressionValue(view_divider2, "view.view_divider");
            view_divider2.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Derives the stored value and the button text from the modifiers' selected flags. Groups
     * allowing more than one choice show a summed price; all others show the first selected
     * modifier.
     */
    public final void updateButtonLabel(List<MenuComponent> items, View view, ModifierGroup modifierGroup) {
        String label;
        Object found;
        ModifierRules modifierRules;
        // getView passes nulls when there is no stored value or no modifiers; returning early
        // leaves both the value and the button text unchanged.
        if (items == null || modifierGroup == null) {
            return;
        }
        if (modifierGroup.getSelectionMax() > 1) {
            // Multiple choice: the value is the summed price of the selected modifiers
            double total = 0.0d;
            String iso = null;
            for (MenuComponent menuComponent : items) {
                Price price = menuComponent.getPrice();
                if (price != null) {
                    // The currency code is overwritten by every priced modifier, selected or not,
                    // so the last priced modifier decides the currency.
                    iso = price.getIso();
                    if (menuComponent.isSelected()) {
                        // For example, selected modifiers priced 1.5 and 2.0 give a total of 3.5,
                        // which is formatted with that currency. With nothing selected the total
                        // is 0.0 and is still formatted.
                        total += price.getValue();
                    }
                }
            }
            boolean isEmpty = true;
            if (iso != null) {
                if (iso.length() != 0) {
                    isEmpty = false;
                }
            }
            // When no modifier has a non-empty currency code, the previous value is kept rather
            // than replaced.
            if (!isEmpty) {
                setValue(CurrencyFormatter.INSTANCE.formatPrice(iso, total));
            }
            TextView btn_row = (TextView) view.findViewById(R.id.btn_row);
            Intrinsics.checkNotNullExpressionValue(btn_row, "container.btn_row");
            Object value = getValue();
            // With no value set, the button falls back to the rules' button label.
            if (value == null || (label = value.toString()) == null) {
                label = this.rules.getButtonLabel();
            }
            btn_row.setText(label);
            return;
        }
        // Finds the first selected modifier; any later selected ones are ignored.
        Iterator<MenuComponent> it = items.iterator();
        while (true) {
            if (!it.hasNext()) {
                found = null;
                break;
            }
            found = it.next();
            if (((MenuComponent) found).isSelected()) {
                break;
            }
        }
        MenuComponent selected = (MenuComponent) found;
        Object fieldValue = (selected == null || (modifierRules = selected.getRules()) == null) ? null : modifierRules.getFieldValue();
        // When nothing is selected this stores null, clearing any earlier value.
        setValue(fieldValue);
        TextView btn_row2 = (TextView) view.findViewById(R.id.btn_row);
        Intrinsics.checkNotNullExpressionValue(btn_row2, "container.btn_row");
        ModifierRules selectedRules = selected != null ? selected.getRules() : null;
        label = selectedRules != null ? selectedRules.getTitleLabel() : null;
        // The label is chosen in order: the selected modifier's title, then the value's text, then
        // this row's button label.
        if (label == null) {
            Object value = getValue();
            if (value != null) {
                label = value.toString();
            }
        }
        if (label == null) {
            label = this.rules.getButtonLabel();
        }
        btn_row2.setText(label);
    }

    @SuppressLint({"InflateParams"})
    public final void showModifierDialog(View view) {
        Object host = this.context;
        if (!(host instanceof FragmentActivity)) {
            host = null;
        }
        FragmentActivity fragmentActivity = (FragmentActivity) host;
        if (fragmentActivity == null) {
            return;
        }
        final BottomSheetDialog dialog = DialogFactory.createBottomSheetDialog(fragmentActivity);
        if (dialog == null) {
            return;
        }
        final View modifierView = LayoutInflater.from(this.context).inflate(R.layout.dialog_container, (ViewGroup) null, false);
        Intrinsics.checkNotNullExpressionValue(modifierView, "view");
        ((LinearLayout) modifierView.findViewById(R.id.ll_modifier)).removeAllViews();
        ArrayList<ModifierGroup> modifierGroups = getItem().getModifierGroups();
        final ModifierGroup modifierGroup = modifierGroups != null ? modifierGroups.get(0) : null;
        TextView tv_title = (TextView) modifierView.findViewById(R.id.tv_title);
        Intrinsics.checkNotNullExpressionValue(tv_title, "view.tv_title");
        tv_title.setText(modifierGroup != null ? modifierGroup.getName() : null);
        // A description equal to the literal text "null" is hidden the same way as a missing one.
        if (((modifierGroup != null ? modifierGroup.getDescription() : null) == null) || Intrinsics.areEqual(modifierGroup != null ? modifierGroup.getDescription() : null, "null")) {
            TextView sub_title = (TextView) modifierView.findViewById(R.id.sub_title);
            Intrinsics.checkNotNullExpressionValue(sub_title, "view.sub_title");
            sub_title.setVisibility(View.GONE);
        } else {
            TextView sub_title2 = (TextView) modifierView.findViewById(R.id.sub_title);
            Intrinsics.checkNotNullExpressionValue(sub_title2, "view.sub_title");
            sub_title2.setText(modifierGroup != null ? modifierGroup.getDescription() : null);
        }
        final List<MenuComponent> modifiers = modifierGroup != null ? modifierGroup.getModifiers() : null;
        // Clearing the children first means reopening the dialog does not keep rows from an
        // earlier opening.
        getChildren().clear();
        if (modifiers != null) {
            for (MenuComponent menuComponent : modifiers) {
                BaseCounterItem row = ModifierRowFactory.create(menuComponent, this.context);
                // Each row's callback keeps this owner, the dialog and the group, so it can
                // enforce the single-choice rule and forward events.
                row.setCallback(new ModifierSelectionCallback(menuComponent, this, dialog, modifierGroup, modifierView));
                getChildren().add(row);
                ((LinearLayout) modifierView.findViewById(R.id.ll_modifier)).addView(row.getView());
            }
        }
        ((TextView) modifierView.findViewById(R.id.imv_close)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view2) {
                // Close only dismisses the dialog; selection flags and the button text are left as
                // they were.
                dialog.cancel();
            }
        });
        ((TextView) modifierView.findViewById(R.id.imv_save)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view2) {
                dialog.cancel();
                if (Intrinsics.areEqual(getItem().isSellable(), Boolean.TRUE)) {
                    // Copy the checkbox states back to the modifiers before refreshing the label
                    for (BaseCounterItem child : getChildren()) {
                        if (child instanceof CheckboxItemRow) {
                            // Only CheckboxItemRow children write back their checked state; other
                            // rows leave their item's flag unchanged.
                            child.getItem().setSelected(((CheckboxItemRow) child).isChecked());
                        }
                    }
                    // Uses the row view captured from showModifierDialog rather than the dialog
                    // view, so the row's own button text changes.
                    updateButtonLabel(modifiers, view, modifierGroup);
                }
                Function1<Pair<? extends CounterAction, ? extends Object>, Boolean> callback = getCallback();
                if (callback != null) {
                    // The owner's callback always receives MODIFIER with an empty payload after
                    // Save, whether or not the item is sellable.
                    Pair<CounterAction, Object> pair = new Pair<>(CounterAction.MODIFIER, "");
                    callback.invoke(pair);
                }
            }
        });
        dialog.setContentView(modifierView);
        dialog.show();
    }
}
