/*
 * Renders one menu row that lets the user attach a free-text note, and opens a bottom sheet to
 * edit it. getView inflates the row, labels it from the rules, reads any existing note from the
 * item value, and wires the row button to showNoteDialog. That method builds the sheet with the
 * current note and two callbacks: one that only closes the sheet, and SheetResultHandler, which
 * stores the returned text and relabels the button of the same row view. The note field is the
 * state shared between the row display and the sheet.
 */
package unnamed;

import androidx.core.text.HtmlCompat;

import androidx.fragment.app.FragmentActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import com.woma.driver.R;

public final class NotesRowItem extends BaseCounterItem {
    public final Context context;

    public final ModifierRules rules;

    /**
     * Current note text; null until getView reads a String value or a sheet returns a result.
     */
    public String note;

    public NotesRowItem(Context context, ModifierRules rules, MenuComponent item) {
        super(item);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(rules, "rules");
        Intrinsics.checkNotNullParameter(item, "item");
        this.context = context;
        this.rules = rules;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView() {
        View view = LayoutInflater.from(this.context).inflate(R.layout.notes_row, null, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        TextView textView = view.findViewById(R.id.tv_label);
        Intrinsics.checkNotNullExpressionValue(textView, "view.tv_label");
        Object object;
        // A required item, with isRequired exactly TRUE, shows the title through the
        // format_required string parsed as HTML; false or null shows the plain title.
        textView.setText(
                Intrinsics.areEqual(getItem().isRequired(), Boolean.TRUE) ? HtmlCompat.fromHtml(this.context.getString(R.string.format_required, this.rules.getTitleLabel()), HtmlCompat.FROM_HTML_MODE_LEGACY) : this.rules.getTitleLabel()
        );
        TextView textView2 = view.findViewById(R.id.tv_label);
        Intrinsics.checkNotNullExpressionValue(textView2, "view.tv_label");
        textView2.setMaxLines(1);
        TextView textView3 = view.findViewById(R.id.tv_label);
        Intrinsics.checkNotNullExpressionValue(textView3, "view.tv_label");
        textView3.setEllipsize(TextUtils.TruncateAt.END);
        // Only a String value is taken as the note; any other type, or null, leaves the note null.
        // Each rebuild of the view replaces whatever setNote stored earlier.
        Object obj = getValue();
        if (obj instanceof String) {
            object = obj;
        } else {
            object = null;
        }
        this.note = (String)object;
        String str4 = this.note;
        int n;
        // Null and empty notes are treated alike and show the primary button text; any non-empty
        // note shows the secondary text.
        if ((str4 == null) || str4.length() == 0) {
            n = 1;
        } else {
            n = 0;
        }
        if (n != 0) {
            TextView textView4 = view.findViewById(R.id.btn_row);
            Intrinsics.checkNotNullExpressionValue(textView4, "view.btn_row");
            textView4.setText(this.rules.getPrimaryButtonText());
        } else {
            TextView textView5 = view.findViewById(R.id.btn_row);
            Intrinsics.checkNotNullExpressionValue(textView5, "view.btn_row");
            textView5.setText(this.rules.getSecondaryButtonText());
        }
        ( (TextView) view.findViewById(R.id.btn_row)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                // The whole row view is passed, not the clicked button, so the sheet's result
                // handler can later find btn_row inside it and relabel it.
                NotesRowItem.handleButtonClick(NotesRowItem.this, view);
            }

        });
        // The divider shows only when getShowDivider is exactly TRUE; null counts as hidden, and
        // GONE also removes its space from the layout.
        if (Intrinsics.areEqual(this.rules.getShowDivider(), Boolean.TRUE) == true) {
            View view2 = view.findViewById(R.id.view_divider);
            Intrinsics.checkNotNullExpressionValue(view2, "view.view_divider");
            view2.setVisibility(View.VISIBLE);
        } else {
            View view3 = view.findViewById(R.id.view_divider);
            Intrinsics.checkNotNullExpressionValue(view3, "view.view_divider");
            view3.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Static bridge used by the click listener; it only forwards to showNoteDialog.
     */
    public static final void handleButtonClick(NotesRowItem rowItem, View view) {
        rowItem.showNoteDialog(view);
    }

    public final ModifierRules getRules() {
        return this.rules;
    }

    public final void setNote(String str) {
        this.note = str;
    }

    @SuppressLint("InflateParams")
    public final void showNoteDialog(View view) {
        Context context = this.context;
        Object object;
        // The sheet needs a FragmentActivity. With any other context, or when DialogFactory
        // returns null, the click does nothing.
        if (context instanceof FragmentActivity) {
            object = context;
        } else {
            object = null;
        }
        FragmentActivity activity = (FragmentActivity)object;
        if (activity != null) {
            BottomSheetDialog bottomSheetDialog = DialogFactory.createBottomSheetDialog(activity);
            if (bottomSheetDialog != null) {
                BottomSheetDialog bottomSheetDialog2 = bottomSheetDialog;
                String str2 = this.note;
                // A missing note is passed to the dialog view as an empty string.
                if (str2 == null) {
                    str2 = "";
                }
                // Stores the entered note, switches the row button label and closes the sheet.
                final class SheetResultHandler extends Lambda implements Function1 {
                    public final View container;

                    public final BottomSheetDialog dialog;

                    @Override
                    public Object invoke(Object o) {
                        // Untyped Function1 entry point; it casts the argument to String, so a
                        // non-String argument fails with ClassCastException.
                        invoke((String) o);
                        return Unit.INSTANCE;
                    }

                    /**
                     * An empty result is still stored and returns the button label to the primary
                     * text, the same as a row with no note.
                     * The sheet is cancelled in both cases.
                     */
                    public final void invoke(String it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        NotesRowItem.this.setNote(it);
                        int n;
                        if (it.length() > 0) {
                            n = 1;
                        } else {
                            n = 0;
                        }
                        if (n != 0) {
                            // Looks up the button inside the row view captured at click time. If
                            // that view has no such button, the label stays unchanged, but the
                            // note is still stored.
                            TextView textView = this.container.findViewById(R.id.btn_row);
                            if (textView != null) {
                                textView.setText(NotesRowItem.this.getRules().getSecondaryButtonText());
                            }
                        } else {
                            TextView textView = this.container.findViewById(R.id.btn_row);
                            if (textView != null) {
                                textView.setText(NotesRowItem.this.getRules().getPrimaryButtonText());
                            }
                        }
                        this.dialog.cancel();
                    }

                    public SheetResultHandler(View container, BottomSheetDialog dialog) {
                        super(1);
                        this.container = container;
                        this.dialog = dialog;
                    }
                }
                // The rules and item are handed to the dialog view together with the close
                // callback and the result handler, both bound to the same sheet.
                NotesDialogView dialogView = new NotesDialogView(this.context, this.rules, getItem(), str2, new DismissDialogCallback(bottomSheetDialog2), new SheetResultHandler(view, bottomSheetDialog2));
                bottomSheetDialog2.setContentView(dialogView.getView());
                // Taps outside the sheet do not close it.
                bottomSheetDialog2.setCanceledOnTouchOutside(false);
                bottomSheetDialog2.show();
            }
        }
    }

}
