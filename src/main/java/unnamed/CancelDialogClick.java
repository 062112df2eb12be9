/*
 * Click handler that cancels the bottom sheet it was built with; the navigation sheet's cancel
 * button uses it. Cancel, unlike dismiss, also runs any cancel listener.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CancelDialogClick extends Lambda implements Function1 {
    public final BottomSheetDialog dialog;

    public CancelDialogClick(BottomSheetDialog dialog) {
        super(1);
        this.dialog = dialog;
    }

    @Override
    public Unit invoke(Object it) {
        invoke((View) it);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        this.dialog.cancel();
    }
}
