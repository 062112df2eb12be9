package unnamed;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;

/**
 * Enables btnEdit only for non-empty input that passes the "." check and, if limited, is at most
 * $limitValue.
 */
public final class FeeInputWatcher extends lp1 implements oo1 {
    public final View $btnEdit;
    public final boolean $limitActive;
    public final double $limitValue;

    public final void invoke(String it) {
        this.$btnEdit.setEnabled(it.length() > 0 && !Intrinsics.areEqual(it, ".")
                && (!this.$limitActive || Double.parseDouble(it) <= this.$limitValue));
    }

    @Override
    public Object invoke(Object value) {
        this.invoke((String) value);
        return nl1.a;
    }

    public FeeInputWatcher(final View $btnEdit, final boolean $limitActive, final double $limitValue) {
        super(1);
        this.$btnEdit = $btnEdit;
        this.$limitActive = $limitActive;
        this.$limitValue = $limitValue;
    }
}
