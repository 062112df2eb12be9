// Stand-in for VerCodeEditText (com.justkiddingbaby:vercodeedittext, not served by the registry): a digit
// field of a fixed number of figures (4 unless the layout gives app:figures) drawn as one box per figure.
// Every change reaches onVerCodeChanged; a complete code reaches onInputCompleted.
// (Kotlin, not Java: Java sources in stubs/lib cannot see AAR classes during kapt.)
package com.jkb.vcedittext

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatEditText

class VerificationCodeEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr), VerificationAction, TextWatcher {

    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var listener: VerificationAction.OnVerificationCodeChangedListener? = null

    private var figures = 4
    private var lastCode = ""

    init {
        boxPaint.style = Paint.Style.STROKE
        boxPaint.strokeWidth = resources.displayMetrics.density
        boxPaint.color = Color.GRAY
        inputType = InputType.TYPE_CLASS_NUMBER
        gravity = Gravity.CENTER
        isCursorVisible = false
        setFigures(attrs?.getAttributeIntValue(RES_AUTO, "figures", 4) ?: 4)
        addTextChangedListener(this)
    }

    override fun setFigures(figures: Int) {
        this.figures = maxOf(1, figures)
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(this.figures))
        invalidate()
    }

    override fun setOnVerificationCodeChangedListener(listener: VerificationAction.OnVerificationCodeChangedListener?) {
        this.listener = listener
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // AppCompat's emoji processing can report the same text twice; a code is reported once.
        val now = s.toString()
        if (now == lastCode) return
        lastCode = now
        val l = listener ?: return
        l.onVerCodeChanged(s, start, before, count)
        if (s.length == figures) l.onInputCompleted(s)
    }

    override fun afterTextChanged(s: Editable) = Unit

    /** One box per figure, each holding its typed digit. */
    override fun onDraw(canvas: Canvas) {
        val w = width - paddingLeft - paddingRight
        val h = height - paddingTop - paddingBottom
        if (w <= 0 || h <= 0) return
        val textPaint = paint
        textPaint.color = currentTextColor
        textPaint.textAlign = Paint.Align.CENTER
        val fm = textPaint.fontMetrics
        val baseline = paddingTop + h / 2f - (fm.ascent + fm.descent) / 2f
        val code: CharSequence = text ?: ""
        val gap = w * 0.05f
        val box = (w - gap * (figures - 1)) / figures
        for (i in 0 until figures) {
            val left = paddingLeft + i * (box + gap)
            canvas.drawRect(left, paddingTop.toFloat(), left + box, (paddingTop + h).toFloat(), boxPaint)
            if (i < code.length) canvas.drawText(code, i, i + 1, left + box / 2f, baseline, textPaint)
        }
    }

    private companion object {
        const val RES_AUTO = "http://schemas.android.com/apk/res-auto"
    }
}
