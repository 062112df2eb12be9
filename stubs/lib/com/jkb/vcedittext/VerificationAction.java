// Stand-in for VerCodeEditText (com.justkiddingbaby:vercodeedittext, not served by the registry): what a
// verification-code field offers, and the listener it tells about typed codes.
package com.jkb.vcedittext;

public interface VerificationAction {
    void setFigures(int figures);

    void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener);

    interface OnVerificationCodeChangedListener {
        /** After every change of the code, with the arguments of TextWatcher.onTextChanged. */
        void onVerCodeChanged(CharSequence s, int start, int before, int count);

        /** Once the code has as many characters as the field has figures. */
        void onInputCompleted(CharSequence s);
    }
}
