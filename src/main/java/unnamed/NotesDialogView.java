/*
 * Builds the content view for a notes-entry dialog tied to one menu component. The ModifierRules
 * supply the title, the hint and the character limit, and valueInputted pre-fills the text field.
 * Each getView call inflates a fresh layout, sets up the title, the buttons, the text field and a
 * live "typed/limit" counter, then attaches listeners. Done passes the field's current text to
 * doneClick, and Cancel calls cancelClick. The item itself is handed to BaseCounterItem, and
 * getItem reads it back when deciding the title.
 */
package unnamed;

import kotlin.jvm.internal.StringCompanionObject;

import androidx.core.text.HtmlCompat;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Arrays;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import com.woma.driver.R;

public final class NotesDialogView extends BaseCounterItem {

    public final Context context;
    public final ModifierRules rules;
    public final String valueInputted;
    public final Function0<Unit> cancelClick;
    public final Function1<String, Unit> doneClick;

    public final ModifierRules getRules() {
        return this.rules;
    }

    public final Function0<Unit> getCancelClick() {
        return this.cancelClick;
    }

    public final Function1<String, Unit> getDoneClick() {
        return this.doneClick;
    }

    /**
     * Every argument is checked with Intrinsics.checkNotNullParameter, so passing null for any of
     * them throws before a field is assigned.
     */
    public NotesDialogView(Context context, ModifierRules rules, MenuComponent item, String valueInputted, Function0<Unit> cancelClick, Function1<? super String, Unit> doneClick) {
        super(item);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(rules, "rules");
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(valueInputted, "valueInputted");
        Intrinsics.checkNotNullParameter(cancelClick, "cancelClick");
        Intrinsics.checkNotNullParameter(doneClick, "doneClick");
        this.context = context;
        this.rules = rules;
        this.valueInputted = valueInputted;
        this.cancelClick = cancelClick;
        // The cast narrows the wildcard. A function that accepts any supertype of String can
        // always be called with a String.
        this.doneClick = (Function1<String, Unit>) doneClick;
    }

    @Override
    @SuppressLint(value = {"InflateParams"})
    public View getView() {


        LayoutInflater inflater = LayoutInflater.from(this.context);

        // Inflates with no parent and without attaching, so the caller places the returned view
        // itself. The SuppressLint annotation silences the lint warning about the null root.
        final View view = inflater.inflate(R.layout.notes_dialog, null, false);
        // A ListViewBinder is created only when the context is an Activity.
        if (this.context instanceof Activity) {
            Activity activity = (Activity)this.context;
            Intrinsics.checkNotNullExpressionValue(view, "view");
            new ListViewBinder(activity, view);
        }
        Intrinsics.checkNotNullExpressionValue(view, "view");
        TextView view1 = (TextView)view.findViewById(R.id.tvTitle);
        Intrinsics.checkNotNullExpressionValue(view1, "view.tvTitle");
        // When the item's isRequired is exactly true, the title comes from the format_required
        // string filled with the rule's title label and parsed as HTML. HtmlCompat flag 0 is
        // legacy mode, so markup in that resource is rendered. When isRequired is false or null,
        // the plain header label is shown instead.
        view1.setText(Intrinsics.areEqual(this.getItem().isRequired(), (Object)true) ? HtmlCompat.fromHtml(this.context.getString(R.string.format_required, new Object[]{this.rules.getTitleLabel()}), 0) : this.rules.getHeaderLabel());
        ((TextView)view.findViewById(R.id.tvTitle)).setMaxLines(1);
        ((TextView)view.findViewById(R.id.tvTitle)).setEllipsize(TextUtils.TruncateAt.END);
        TextView textView = (TextView)view.findViewById(R.id.tvDone);
        Intrinsics.checkNotNullExpressionValue(textView, "view.tvDone");
        textView.setText((CharSequence)this.context.getString(R.string.done));
        TextView textView2 = (TextView)view.findViewById(R.id.tvCancel);
        Intrinsics.checkNotNullExpressionValue(textView2, "view.tvCancel");
        textView2.setText((CharSequence)this.context.getString(R.string.cancel));
        AppCompatEditText appCompatEditText = (AppCompatEditText)view.findViewById(R.id.edtNote);
        Intrinsics.checkNotNullExpressionValue(appCompatEditText, "view.edtNote");
        appCompatEditText.setHint((CharSequence)this.rules.getPlaceholder());
        ((AppCompatEditText)view.findViewById(R.id.edtNote)).setText((CharSequence)this.valueInputted);
        // The pre-filled text is set before the watcher is attached, so the watcher never sees it.
        // The counter's starting value is therefore worked out here by hand.
        TextView textView3 = (TextView)view.findViewById(R.id.tvLength);
        Intrinsics.checkNotNullExpressionValue(textView3, "view.tvLength");
        StringCompanionObject stringFormats = StringCompanionObject.INSTANCE;
        // Slot 1 is the rule's limit, and slot 0 is filled in just below with the current text
        // length, which is null if getText returns null. With 12 characters typed and a limit of
        // 200, the counter shows "12/200".
        Object[] objectArray = new Object[]{null, this.rules.getCharacterLimit()};
        AppCompatEditText appCompatEditText2 = (AppCompatEditText)view.findViewById(R.id.edtNote);
        Intrinsics.checkNotNullExpressionValue(appCompatEditText2, "view.edtNote");
        Editable editable = appCompatEditText2.getText();
        objectArray[0] = editable != null ? editable.length() : null;

        Object[] arrobject = (Object[])Arrays.copyOf(objectArray, objectArray.length);
        String string = String.format("%s/%s", Arrays.copyOf(arrobject, arrobject.length));
        Intrinsics.checkNotNullExpressionValue(string, "java.lang.String.format(format, *args)");
        textView3.setText(string);
        ((TextView)view.findViewById(R.id.tvDone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                // The field is read from the captured view when the click happens, so doneClick
                // gets the text as it is at that moment, not the pre-filled value.
                Function1<String, Unit> function = NotesDialogView.this.getDoneClick();
                View root = view;
                Intrinsics.checkNotNullExpressionValue(root, "view");
                AppCompatEditText appCompatEditText = (AppCompatEditText)root.findViewById(R.id.edtNote);
                Intrinsics.checkNotNullExpressionValue(appCompatEditText, "view.edtNote");
                String string = String.valueOf(appCompatEditText.getText());
                function.invoke(string);
            }
        });
        ((TextView)view.findViewById(R.id.tvCancel)).setOnClickListener((View.OnClickListener)new View.OnClickListener(){

            @Override
            public final void onClick(View clickedView) {
                NotesDialogView.this.getCancelClick().invoke();
            }
        });
        ((AppCompatEditText)view.findViewById(R.id.edtNote)).addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            // This rebuilds the counter text after every edit, using the same formula as the
            // initial setup. The counter only shows the length next to the limit; nothing in this
            // view trims the text.
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                TextView textView = (TextView)view.findViewById(R.id.tvLength);
                Intrinsics.checkNotNullExpressionValue(textView, "view.tvLength");
                StringCompanionObject stringFormats = StringCompanionObject.INSTANCE;
                Object[] objectArray = new Object[]{null, NotesDialogView.this.getRules().getCharacterLimit()};
                AppCompatEditText appCompatEditText = (AppCompatEditText)view.findViewById(R.id.edtNote);
                Intrinsics.checkNotNullExpressionValue(appCompatEditText, "view.edtNote");
                Editable editable = appCompatEditText.getText();
                objectArray[0] = editable != null ? editable.length() : null;

                Object[] arrobject = (Object[])Arrays.copyOf(objectArray, objectArray.length);
                String string = String.format("%s/%s", Arrays.copyOf(arrobject, arrobject.length));
                Intrinsics.checkNotNullExpressionValue(string, "java.lang.String.format(format, *args)");
                textView.setText(string);
            }
        });

        // The view is returned detached, with all listeners already in place.
        return view;
    }
}
