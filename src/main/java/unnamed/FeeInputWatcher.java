/*
 * Text-change callback that enables the fee dialog's confirm button for non-empty input other than
 * a lone dot that is also, when the limit is active, at or below the limit.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public final class FeeInputWatcher extends Lambda<Unit> implements Function1<String, Unit> {
    public final View $btnEdit;
    public final boolean $limitActive;
    public final double $limitValue;

    @Override
    public Unit invoke(String it) {
        // The empty and "." checks come first so parseDouble never sees them. For example, with a
        // limit of 50, "60" disables the button and "40" enables it.
        this.$btnEdit.setEnabled(it.length() > 0 && !Intrinsics.areEqual(it, ".")
                && (!this.$limitActive || Double.parseDouble(it) <= this.$limitValue));
        return Unit.INSTANCE;
    }

    public FeeInputWatcher(final View $btnEdit, final boolean $limitActive, final double $limitValue) {
        super(1);
        this.$btnEdit = $btnEdit;
        this.$limitActive = $limitActive;
        this.$limitValue = $limitValue;
    }
}
