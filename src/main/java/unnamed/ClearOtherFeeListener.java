package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import android.view.View;
import android.widget.EditText;

/**
 * On click, empties the bound fee field. It is the Function1 the click helper takes.
 */
public final class ClearOtherFeeListener extends Lambda<Unit> implements Function1<View, Unit> {
    public final EditText $edtOtherFee;

    @Override
    public Unit invoke(View it) {
        $edtOtherFee.setText((String) null);
        return Unit.INSTANCE;
    }

    public ClearOtherFeeListener(final EditText $edtOtherFee) {
        super(1);
        this.$edtOtherFee = $edtOtherFee;
    }
}
