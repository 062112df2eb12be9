package unnamed;

import android.view.View;

/**
 * On click, cancels the dialog it was built with. The generic invoke returns nl1.a.
 */
public final class CancelDialogListener extends lp1 implements oo1 {
    public final t $alterDialog;

    public final void invoke(View it) {
        $alterDialog.cancel();
    }

    @Override
    public Object invoke(Object value) {
        this.invoke((View) value);
        return nl1.a;
    }

    public CancelDialogListener(final t $alterDialog) {
        super(1);
        this.$alterDialog = $alterDialog;
    }
}
