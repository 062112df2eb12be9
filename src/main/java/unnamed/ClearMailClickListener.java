/*
 * Click action that empties the email field and disables the send button. The generic invoke casts
 * its argument to View, runs the typed overload and returns Unit, as a Kotlin one-argument
 * function expects.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ClearMailClickListener extends Lambda implements Function1 {
   public final EditText $edtEmail;
   public final Button $btnSend;

   @Override
   public Object invoke(Object view) {
      this.invoke((View) view);
      return Unit.INSTANCE;
   }

   public final void invoke(View it) {
      this.$edtEmail.getText().clear();
      this.$btnSend.setEnabled(false);
   }

   public ClearMailClickListener(EditText edtEmail, Button btnSend) {
      super(1);
      this.$edtEmail = edtEmail;
      this.$btnSend = btnSend;
   }
}
