/*
 * Text-change handler that re-checks the address on every edit and enables the send button only
 * while EmailValidator.isValid accepts the current text.
 */
package unnamed;

import android.widget.Button;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class EmailValidationListener extends Lambda implements Function1 {
    public final Button $btnSend;

    @Override
    public Object invoke(Object text) {
        // The generic entry point casts its argument to String, so a non-string value throws
        // ClassCastException.
        this.invoke((String) text);
        return Unit.INSTANCE;
    }

    public final void invoke(String it) {
        Button button = $btnSend;
        button.setEnabled(EmailValidator.isValid(it));
    }

    public EmailValidationListener(Button btnSend) {
        super(1);
        this.$btnSend = btnSend;
    }
}
