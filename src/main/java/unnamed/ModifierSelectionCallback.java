/*
 * Handles events from one modifier row in the picker dialog. BACK closes the dialog and forwards
 * BACK to the owner row's callback. Any other action applies the single-choice rule, counts the
 * checked rows, forwards MODIFIER, and reports whether the count stays within the group's
 * selection maximum.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Extends the Kotlin Lambda base with arity 1 so it can be stored as a Function1 row callback.
 */
public final class ModifierSelectionCallback extends Lambda implements Function1 {
    public final BottomSheetDialog dialog;
    public final MenuComponent modifier;
    public final ModifierGroup modifierGroup;
    public final ModifierButtonItem owner;
    public final View view;

    @Override
    public Object invoke(Object o) {
        // The untyped entry point casts its argument to Pair, so any other argument throws
        // ClassCastException.
        return invoke((Pair) o);
    }

    public final boolean invoke(Pair<? extends CounterAction, ? extends Object> fallBack) {
        Intrinsics.checkParameterIsNotNull(fallBack, "fallBack");
        // After BACK the result is false, reached through the final return.
        if (fallBack.getFirst() == CounterAction.BACK) {
            this.dialog.cancel();
            Function1<Pair<? extends CounterAction, ? extends Object>, Boolean> callback = this.owner.getCallback();
            if (callback != null) {
                Pair<? extends CounterAction, Object> pair = new Pair<>(CounterAction.BACK, "");
                callback.invoke(pair);
            }
        } else {
            // Single-choice groups keep only this modifier selected
            if (this.modifierGroup.getSelectionMax() == 1) {
                BaseCounterItem baseCounterItem = this.owner;
                // For a single-choice group, selectSingle is given the owner's children and this
                // modifier's id.
                baseCounterItem.selectSingle(baseCounterItem.getChildren(), this.modifier.getId());
            }
            ArrayList<BaseCounterItem> children = this.owner.getChildren();
            int selectedCount = 0;
            for (BaseCounterItem child : children) {
                CheckboxItemRow checkboxItemRow = child instanceof CheckboxItemRow ? (CheckboxItemRow) child : null;
                // A child that is not a CheckboxItemRow is counted using the owner item's own
                // selected flag.
                boolean selected = checkboxItemRow != null ? checkboxItemRow.isChecked() : this.owner.getItem().isSelected();
                // The counter wraps to a negative number only after Integer.MAX_VALUE increments,
                // which is when the exception is thrown.
                if (selected && ++selectedCount < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
            Function1<Pair<? extends CounterAction, ? extends Object>, Boolean> callback2 = this.owner.getCallback();
            if (callback2 != null) {
                Pair<? extends CounterAction, Object> pair2 = new Pair<>(CounterAction.MODIFIER, "");
                callback2.invoke(pair2);
            }
            // For example, a maximum of 2 with three checked rows returns false, and with two
            // checked rows returns true.
            return this.modifierGroup.getSelectionMax() >= selectedCount;
        }
        return false;
    }

    public ModifierSelectionCallback(MenuComponent modifier, ModifierButtonItem owner, BottomSheetDialog dialog, ModifierGroup modifierGroup, View view) {
        super(1);
        this.modifier = modifier;
        this.owner = owner;
        this.dialog = dialog;
        this.modifierGroup = modifierGroup;
        this.view = view;
    }
}
