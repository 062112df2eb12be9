/*
 * Text-change action that enables the send button only while EmailValidator accepts the current
 * text; the generic invoke casts its argument to String and returns Unit.
 */
package unnamed;

import android.widget.Button;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MailValidityListener extends Lambda implements Function1 {
   public final Button $btnSend;

   @Override
   public Object invoke(Object text) {
      this.invoke((String) text);
      return Unit.INSTANCE;
   }

   public final void invoke(String it) {
      this.$btnSend.setEnabled(EmailValidator.isValid(it));
   }

   public MailValidityListener(Button btnSend) {
      super(1);
      this.$btnSend = btnSend;
   }
}
