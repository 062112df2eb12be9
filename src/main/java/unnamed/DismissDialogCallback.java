/*
 * Wraps a dialog as a Kotlin function object with two entry points: the no-argument invoke cancels
 * it, and the one-argument invoke, given a view, dismisses it. Each constructor passes the Lambda
 * arity for the dialog type it accepts: 0 for a bottom sheet and 1 for an alert dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Cancels the given bottom sheet when invoked.
 * OK handler for the services dialog. It only dismisses; nothing is applied.
 */
public final class DismissDialogCallback extends Lambda<Unit> implements Function0<Unit>, Function1<View, Unit> {
    public final Dialog dialog;

    @Override
    public Unit invoke() {
        cancelDialog();
        return Unit.INSTANCE;
    }

    @Override
    public Unit invoke(View it) {
        dialog.dismiss();
        return Unit.INSTANCE;
    }

    public final void cancelDialog() {
        this.dialog.cancel();
    }


    public DismissDialogCallback(BottomSheetDialog dialog) {
        super(0);
        this.dialog = dialog;
    }

    DismissDialogCallback(AlertDialog dialog) {
        super(1);
        this.dialog = dialog;
    }
}
