package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * OK handler for the services dialog. It only dismisses; nothing is applied.
 */
final class DismissDialogCallback extends Lambda<Unit> implements Function1<View, Unit> {
    private final AlertDialog dialog;

    @Override
    public Unit invoke(View it) {
        dialog.dismiss();
        return Unit.INSTANCE;
    }

    DismissDialogCallback(AlertDialog dialog) {
        super(1);
        this.dialog = dialog;
    }
}
