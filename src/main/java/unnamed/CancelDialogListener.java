/*
 * Click handler, in Kotlin Function1 form, that cancels the dialog it was built with; the generic
 * invoke casts its argument to View and returns Unit.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CancelDialogListener extends Lambda implements Function1 {
    public final AlertDialog $alterDialog;

    public final void invoke(View it) {
        $alterDialog.cancel();
    }

    @Override
    public Object invoke(Object value) {
        this.invoke((View) value);
        return Unit.INSTANCE;
    }

    public CancelDialogListener(final AlertDialog $alterDialog) {
        super(1);
        this.$alterDialog = $alterDialog;
    }
}
