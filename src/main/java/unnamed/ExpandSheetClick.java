/*
 * Click handler that expands a bottom sheet: state 3 is BottomSheetBehavior.STATE_EXPANDED. The
 * booking screen attaches it to the additional-info header, so tapping it opens the detail sheet.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ExpandSheetClick extends Lambda implements Function1 {
    public final BottomSheetBehavior behavior;

    public ExpandSheetClick(BottomSheetBehavior behavior) {
        super(1);
        this.behavior = behavior;
    }

    @Override
    public Unit invoke(Object it) {
        invoke((View) it);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        BottomSheetBehavior behavior = this.behavior;
        behavior.setState(3);
    }
}
