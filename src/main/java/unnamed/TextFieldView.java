/*
 * Builds a labelled text-entry row for a menu item from ModifierRules. It inflates text_area_row
 * and sets the icon, length limit, label, divider, placeholder and input type, then attaches a
 * TextWatcher. Each text change stores the text as the item value, updates a "current/limit"
 * counter, shows or hides the required-field error and reports a CHANGE action to the callback
 * from BaseCounterItem. The stored value is put into the field last, after the watcher is
 * attached, so restoring it also runs the watcher once.
 */
package unnamed;

import com.woma.driver.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import java.util.Arrays;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class TextFieldView extends BaseCounterItem {

    public final Context context;
    public final ModifierRules rules;

    public final ModifierRules getRules() {
        return this.rules;
    }

    public TextFieldView(Context context, ModifierRules rules, MenuComponent item) {
        super(item);
        this.context = context;
        this.rules = rules;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView() {
        // stays true until the first text change, so no error is shown before the user edits
        final Ref.BooleanRef initial = new Ref.BooleanRef();
        initial.element = true;
        final View root = LayoutInflater.from(this.context).inflate(R.layout.text_area_row, null, false);
        // A result of 0 leaves the label without a start drawable; any other value is drawn before
        // the text.
        if (IconResolver.resolveIconRes(this.rules) != 0) {
            ((TextView) root.findViewById(R.id.tv_label)).setCompoundDrawablesRelativeWithIntrinsicBounds(IconResolver.resolveIconRes(this.rules), 0, 0, 0);
        }

        // setFilters replaces any existing filters, and LengthFilter cuts typed or pasted text at
        // the limit.
        if (this.rules.getCharacterLimit() != null) {
            EditText edtContent = (EditText) root.findViewById(R.id.edt_content);
            edtContent.setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(this.rules.getCharacterLimit())});
        }

        // When the view is first built, initial.element is still true, so the error row starts
        // hidden.
        boolean showError = false;
        if (!initial.element && Boolean.TRUE.equals(getItem().isRequired())) {
            EditText edtContent = (EditText) root.findViewById(R.id.edt_content);
            CharSequence content = edtContent.getText();
            if (content == null || content.length() == 0) {
                showError = true;
            }
        }

        if (showError) {
            TextView tvError = (TextView) root.findViewById(R.id.tv_error);
            // 0 is View.VISIBLE and 8 is View.GONE.
            tvError.setVisibility(0);
            tvError = (TextView) root.findViewById(R.id.tv_error);
            tvError.setText(this.rules.getErrorMessage());
        } else {
            TextView tvError = (TextView) root.findViewById(R.id.tv_error);
            tvError.setVisibility(8);
        }

        TextView tvLabel = (TextView) root.findViewById(R.id.tv_label);
        // For required items the title goes through format_required and is rendered as HTML; other
        // items show the plain title.
        tvLabel.setText(Boolean.TRUE.equals(getItem().isRequired()) ? HtmlCompat.fromHtml(this.context.getString(R.string.format_required, this.rules.getTitleLabel()), 0) : this.rules.getTitleLabel());
        TextView tvLabel2 = (TextView) root.findViewById(R.id.tv_label);
        tvLabel2.setMaxLines(1);
        tvLabel2 = (TextView) root.findViewById(R.id.tv_label);
        tvLabel2.setEllipsize(TextUtils.TruncateAt.END);
        View viewLine = root.findViewById(R.id.viewLine);
        // The divider shows only when showDivider is exactly TRUE; null or FALSE hides it.
        int visibility = Boolean.TRUE.equals(this.rules.getShowDivider()) ? 0 : 8;
        viewLine.setVisibility(visibility);
        EditText edtContent2 = (EditText) root.findViewById(R.id.edt_content);
        edtContent2.setHint(this.rules.getPlaceholder());
        String keyboardType = this.rules.getKeyboardType();
        if (keyboardType != null) {
            // A null keyboardType and any name not matched below both get the multi-line text
            // type.
            switch (keyboardType) {
                case "decimalPad": {
                    // number with decimal point
                    EditText edtContent = (EditText) root.findViewById(R.id.edt_content);
                    // 8194 is TYPE_CLASS_NUMBER (2) plus TYPE_NUMBER_FLAG_DECIMAL (8192).
                    edtContent.setInputType(8194);
                    break;
                }
                case "phonePad": {
                    // phone number
                    EditText edtContent = (EditText) root.findViewById(R.id.edt_content);
                    edtContent.setInputType(3);
                    break;
                }
                default: {
                    // multi-line text
                    EditText edtContent = (EditText) root.findViewById(R.id.edt_content);
                    // 131073 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_FLAG_MULTI_LINE (131072).
                    edtContent.setInputType(131073);
                    break;
                }
            }
        } else {
            EditText edtContent5 = (EditText) root.findViewById(R.id.edt_content);
            edtContent5.setInputType(131073);
        }

        ((EditText) root.findViewById(R.id.edt_content)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Stores the edit first, so the callback below reads the new value.
                TextFieldView.this.setValue(charSequence != null ? charSequence.toString() : null);
                // The first value is the current length and the second is the limit; with 12
                // characters and a limit of 200, the counter reads 12/200.
                Object[] formatArgs = new Object[]{((EditText) root.findViewById(R.id.edt_content)).getText().length(), TextFieldView.this.getRules().getCharacterLimit()};
                String lengthText = String.format("%s/%s", Arrays.copyOf(formatArgs, formatArgs.length));
                TextView tvLength = (TextView) root.findViewById(R.id.tv_length);
                tvLength.setText(lengthText);
                boolean showError = false;
                // The first change after building, which includes the one caused by setText at the
                // end of getView, still sees initial as true and shows no error. After that, the
                // error shows whenever a required field is empty.
                if (!initial.element && Boolean.TRUE.equals(TextFieldView.this.getItem().isRequired())) {
                    EditText edtContent = (EditText) root.findViewById(R.id.edt_content);
                    CharSequence content = edtContent.getText();
                    if (content == null || content.length() == 0) {
                        showError = true;
                    }
                }

                if (showError) {
                    TextView tvError = (TextView) root.findViewById(R.id.tv_error);
                    tvError.setVisibility(0);
                    tvError = (TextView) root.findViewById(R.id.tv_error);
                    tvError.setText(TextFieldView.this.getRules().getErrorMessage());
                } else {
                    TextView tvError = (TextView) root.findViewById(R.id.tv_error);
                    tvError.setVisibility(8);
                }

                // Cleared only after the check, so the first change is always exempt from the
                // error.
                initial.element = false;
                // The callback may be null. When it is set, it gets CHANGE and the value as a
                // string, which is "null" if the value is null.
                Function1 listener = TextFieldView.this.getCallback();
                if (listener != null) {
                    listener.invoke(new Pair<>(CounterAction.CHANGE, String.valueOf(TextFieldView.this.getValue())));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Runs after the watcher is attached, so the restored text also fills in the counter and
        // fires the callback.
        EditText edtContent3 = (EditText) root.findViewById(R.id.edt_content);
        Object value = this.getValue();
        edtContent3.setText(value != null ? value.toString() : null);
        return root;
    }
}
