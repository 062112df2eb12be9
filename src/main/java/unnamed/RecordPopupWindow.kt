package unnamed

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView
import com.woma.driver.R

/**
 * The chat's voice-note panel, shown at the bottom of the message list: Record starts a
 * recording (onStart), Stop ends it, Send hands it on (onSend) and Discard drops it (onDiscard).
 * The listener hears each state change (1 recording, 2 recorded) and a discard.
 */
class RecordPopupWindow(
    private val anchor: View,
    private val onStart: () -> Unit,
    private val onSend: () -> Unit,
    private val onDiscard: () -> Unit
) : PopupWindow(
    LayoutInflater.from(anchor.context).inflate(R.layout.record_popup, null),
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.WRAP_CONTENT
) {

    interface RecordPopupListener {
        fun onRecordingStateChanged(state: Int)
        fun onRecordingCancelled()
    }

    private var callback: RecordPopupListener? = null
    private var state = 0
    var isExpanded = false
        private set

    private val btnRecord: Button = contentView.requireViewById(R.id.btnRecord)
    private val btnSend: Button = contentView.requireViewById(R.id.btnRecordSend)
    private val btnDiscard: Button = contentView.requireViewById(R.id.btnRecordDiscard)
    private val tvState: TextView = contentView.requireViewById(R.id.tvRecordState)

    fun setCallback(listener: RecordPopupListener) {
        callback = listener
    }

    /** Wires the buttons; called once after the listener is set up. */
    fun attach() {
        isOutsideTouchable = false
        btnRecord.setOnClickListener {
            if (state == 1) {
                setState(2)
            } else {
                onStart()
                setState(1)
            }
        }
        btnSend.setOnClickListener {
            setState(0)
            onSend()
            dismiss()
        }
        btnDiscard.setOnClickListener {
            onDiscard()
            callback?.onRecordingCancelled()
        }
        render()
    }

    fun expand() {
        isExpanded = true
        reset()
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
    }

    fun collapse() {
        isExpanded = false
        if (isShowing) dismiss()
    }

    override fun dismiss() {
        isExpanded = false
        super.dismiss()
    }

    /** Back to the idle panel (nothing recorded). */
    fun reset() {
        state = 0
        render()
    }

    private fun setState(newState: Int) {
        state = newState
        render()
        callback?.onRecordingStateChanged(newState)
    }

    private fun render() {
        btnRecord.setText(if (state == 1) R.string.record_stop else R.string.record_start)
        btnSend.isEnabled = state == 2
        btnDiscard.isEnabled = state != 0
        tvState.setText(
            when (state) {
                1 -> R.string.record_recording
                2 -> R.string.record_recorded
                else -> R.string.record_idle
            }
        )
    }
}
