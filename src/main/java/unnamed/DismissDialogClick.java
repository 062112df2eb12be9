/*
 * Click handler that dismisses the alert dialog it captured; the services dialog wires it to its
 * OK button. The generic invoke casts its argument to View and delegates.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DismissDialogClick extends Lambda implements Function1 {
    public final AlertDialog dialog;

    public DismissDialogClick(AlertDialog dialog) {
        super(1);
        this.dialog = dialog;
    }

    @Override
    public Unit invoke(Object it) {
        invoke((View) it);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        this.dialog.dismiss();
    }
}
