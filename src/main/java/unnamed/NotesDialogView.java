package unnamed;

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

    public NotesDialogView(Context context, ModifierRules rules, MenuComponent item, String valueInputted, Function0<Unit> cancelClick, Function1<? super String, Unit> doneClick) {
        super(item);
        Intrinsics.g(context, "context");
        Intrinsics.g(rules, "rules");
        Intrinsics.g(item, "item");
        Intrinsics.g(valueInputted, "valueInputted");
        Intrinsics.g(cancelClick, "cancelClick");
        Intrinsics.g(doneClick, "doneClick");
        this.context = context;
        this.rules = rules;
        this.valueInputted = valueInputted;
        this.cancelClick = cancelClick;
        // The cast holds because a function that accepts a supertype of String also accepts any
        // String.
        this.doneClick = (Function1<String, Unit>) doneClick;
    }

    @Override
    @SuppressLint(value = {"InflateParams"})
    public View getView() {


        LayoutInflater inflater = LayoutInflater.from(this.context);

        // Inflated without a parent, so layout attributes on the root of notes_dialog are not
        // turned into layout params. The lint warning for this is suppressed above.
        final View view = inflater.inflate(R.layout.notes_dialog, null, false);
        // ListViewBinder is built only for Activity contexts, and the instance is not kept.
        if (this.context instanceof Activity) {
            Activity activity = (Activity)this.context;
            Intrinsics.f(view, "view");
            new ListViewBinder(activity, view);
        }
        Intrinsics.f(view, "view");
        TextView view1 = (TextView)view.findViewById(ViewIds2.tvTitle);
        Intrinsics.f(view1, "view.tvTitle");
        // A required item gets the format_required text built from titleLabel and passed through
        // HtmlCompat.a; any other item gets headerLabel unchanged. Either way the title is kept to
        // one ellipsized line.
        view1.setText(Intrinsics.c(this.getItem().isRequired(), (Object)true) ? HtmlCompat.a(this.context.getString(StringIds.format_required, new Object[]{this.rules.getTitleLabel()}), 0) : this.rules.getHeaderLabel());
        ((TextView)view.findViewById(ViewIds2.tvTitle)).setMaxLines(1);
        ((TextView)view.findViewById(ViewIds2.tvTitle)).setEllipsize(TextUtils.TruncateAt.END);
        TextView textView = (TextView)view.findViewById(ViewIds2.tvDone);
        Intrinsics.f(textView, "view.tvDone");
        textView.setText((CharSequence)this.context.getString(StringIds.done));
        TextView textView2 = (TextView)view.findViewById(ViewIds2.tvCancel);
        Intrinsics.f(textView2, "view.tvCancel");
        textView2.setText((CharSequence)this.context.getString(StringIds.cancel));
        AppCompatEditText appCompatEditText = (AppCompatEditText)view.findViewById(ViewIds2.edtNote);
        Intrinsics.f(appCompatEditText, "view.edtNote");
        appCompatEditText.setHint((CharSequence)this.rules.getPlaceholder());
        ((AppCompatEditText)view.findViewById(ViewIds2.edtNote)).setText((CharSequence)this.valueInputted);
        // The counter is filled here by hand because the text above is set before the TextWatcher
        // is attached, so onTextChanged never runs for it. It reads length/limit: 12 characters
        // with a limit of 200 shows "12/200", and a null limit shows "12/null".
        TextView textView3 = (TextView)view.findViewById(ViewIds2.tvLength);
        Intrinsics.f(textView3, "view.tvLength");
        StringFormats stringFormats = StringFormats.INSTANCE;
        Object[] objectArray = new Object[]{null, this.rules.getCharacterLimit()};
        AppCompatEditText appCompatEditText2 = (AppCompatEditText)view.findViewById(ViewIds2.edtNote);
        Intrinsics.f(appCompatEditText2, "view.edtNote");
        Editable editable = appCompatEditText2.getText();
        objectArray[0] = editable != null ? editable.length() : null;

        Object[] arrobject = (Object[])Arrays.copyOf(objectArray, objectArray.length);
        String string = String.format("%s/%s", Arrays.copyOf(arrobject, arrobject.length));
        Intrinsics.f(string, "java.lang.String.format(format, *args)");
        textView3.setText(string);
        ((TextView)view.findViewById(ViewIds2.tvDone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                Function1<String, Unit> function = NotesDialogView.this.getDoneClick();
                View root = view;
                Intrinsics.f(root, "view");
                AppCompatEditText appCompatEditText = (AppCompatEditText)root.findViewById(ViewIds2.edtNote);
                Intrinsics.f(appCompatEditText, "view.edtNote");
                // String.valueOf on a null Editable yields the text "null".
                String string = String.valueOf(appCompatEditText.getText());
                function.invoke(string);
            }
        });
        ((TextView)view.findViewById(ViewIds2.tvCancel)).setOnClickListener((View.OnClickListener)new View.OnClickListener(){

            @Override
            public final void onClick(View clickedView) {
                NotesDialogView.this.getCancelClick().invoke();
            }
        });
        ((AppCompatEditText)view.findViewById(ViewIds2.edtNote)).addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Recomputed after every edit in the same length/limit format as the initial fill.
                // The limit is only shown here, not enforced.
                TextView textView = (TextView)view.findViewById(ViewIds2.tvLength);
                Intrinsics.f(textView, "view.tvLength");
                StringFormats stringFormats = StringFormats.INSTANCE;
                Object[] objectArray = new Object[]{null, NotesDialogView.this.getRules().getCharacterLimit()};
                AppCompatEditText appCompatEditText = (AppCompatEditText)view.findViewById(ViewIds2.edtNote);
                Intrinsics.f(appCompatEditText, "view.edtNote");
                Editable editable = appCompatEditText.getText();
                objectArray[0] = editable != null ? editable.length() : null;

                Object[] arrobject = (Object[])Arrays.copyOf(objectArray, objectArray.length);
                String string = String.format("%s/%s", Arrays.copyOf(arrobject, arrobject.length));
                Intrinsics.f(string, "java.lang.String.format(format, *args)");
                textView.setText(string);
            }
        });

        return view;
    }
}
