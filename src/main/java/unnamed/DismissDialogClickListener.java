/*
 * Click action that dismisses the given dialog; a null dialog, which the report fragment passes
 * when it had no activity to build one, makes the click do nothing. The generic invoke casts to
 * View and returns Unit.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DismissDialogClickListener extends Lambda implements Function1 {
   public final AlertDialog $dialog;

   @Override
   public Object invoke(Object view) {
      this.invoke((View) view);
      return Unit.INSTANCE;
   }

   public final void invoke(View it) {
      AlertDialog dialog = this.$dialog;
      if (dialog != null) {
         dialog.dismiss();
      }

   }

   public DismissDialogClickListener(AlertDialog dialog) {
      super(1);
      this.$dialog = dialog;
   }
}
