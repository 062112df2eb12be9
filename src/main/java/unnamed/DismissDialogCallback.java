package unnamed;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Cancels the given bottom sheet when invoked.
 */
public final class DismissDialogCallback extends Lambda implements Function0 {
    public final BottomSheetDialog dialog;

    /**
     * Returns Unit only to satisfy Function0. Each call cancels the same sheet.
     */
    @Override
    public Object invoke() {
        cancelDialog();
        return Unit.INSTANCE;
    }

    public final void cancelDialog() {
        this.dialog.cancel();
    }


    public DismissDialogCallback(BottomSheetDialog dialog) {
        super(0);
        this.dialog = dialog;
    }
}
