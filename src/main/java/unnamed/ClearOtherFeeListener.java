package unnamed;

import android.view.View;
import android.widget.EditText;

/**
 * On click, empties the bound fee field. The generic invoke adapts this to the oo1 callback.
 */
public final class ClearOtherFeeListener extends lp1 implements oo1 {
    public final EditText $edtOtherFee;

    public final void invoke(View it) {
        $edtOtherFee.setText((String) null);
    }

    @Override
    public Object invoke(Object value) {
        this.invoke((View) value);
        return nl1.a;
    }

    public ClearOtherFeeListener(final EditText $edtOtherFee) {
        super(1);
        this.$edtOtherFee = $edtOtherFee;
    }
}
