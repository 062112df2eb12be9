/*
 * Click handler that empties the email field and disables the send button, so an emptied field
 * cannot be sent until the text-change check enables the button again.
 */
package unnamed;

import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ClearEmailListener extends Lambda implements Function1 {
    public final EditText $edtEmail;
    public final Button $btnSend;

    @Override
    public Object invoke(Object view) {
        this.invoke((View) view);
        return Unit.INSTANCE;
    }

    /**
     * The clicked view is ignored; only the captured field and button are changed.
     */
    public final void invoke(View it) {
        Editable text = $edtEmail.getText();
        text.clear();
        Button button = $btnSend;
        button.setEnabled(false);
    }

    public ClearEmailListener(EditText edtEmail, Button btnSend) {
        super(1);
        this.$edtEmail = edtEmail;
        this.$btnSend = btnSend;
    }
}
