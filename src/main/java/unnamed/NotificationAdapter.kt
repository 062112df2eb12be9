/*
 * Shows inbox messages as rows, keeping its own copies of the message list and of the selected
 * messages. Only setSelectedNotifications redraws; after setNotifications or removeNotification
 * the caller must notify the adapter. Selection uses contains and remove, so it follows
 * InboxModel's equality.
 */
package unnamed

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.woma.driver.R
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The inbox list's rows: subject (bold while unread) and date; selected rows (multi-select delete)
 * are highlighted. The flag the list is built with picks the 24-hour clock for the dates.
 */
class NotificationAdapter(private val use24Hour: Boolean) : RecyclerView.Adapter<NotificationAdapter.Holder>() {

    private val notifications = ArrayList<InboxModel>()
    private val selected = ArrayList<InboxModel>()

    /**
     * Copies without notifying. The identity check skips the clear-and-copy when it is given this
     * same list object.
     */
    fun setNotifications(list: List<InboxModel>) {
        if (list !== notifications) {
            notifications.clear()
            notifications.addAll(list)
        }
    }

    fun setSelectedNotifications(list: List<InboxModel>) {
        selected.clear()
        selected.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Drops the message from both lists, so the selection never keeps a row that is no longer
     * shown.
     */
    fun removeNotification(notification: InboxModel) {
        notifications.remove(notification)
        selected.remove(notification)
    }

    override fun getItemCount(): Int = notifications.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.notification_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = notifications[position]
        holder.subject.text = item.subject
        holder.subject.setTypeface(null, if (item.isRead) Typeface.NORMAL else Typeface.BOLD)
        holder.date.text = formatDate(item.createdDate)
        // Colour 0 is transparent. It clears any highlight a recycled row may still carry from a
        // selected message.
        holder.itemView.setBackgroundColor(
            if (selected.contains(item)) ContextCompat.getColor(holder.itemView.context, android.R.color.darker_gray)
            else 0
        )
    }

    private fun formatDate(createdDate: String?): String {
        if (createdDate.isNullOrEmpty()) return ""
        return try {
            // DateFormat.parse reads from the start and ignores trailing text, so a value with
            // milliseconds or a zone suffix still parses without them. Text that doesn't match is
            // shown as it came.
            val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            parser.timeZone = TimeZone.getTimeZone("UTC")
            val date = parser.parse(createdDate) ?: return createdDate
            // The UTC instant is printed in the device's default time zone and locale.
            SimpleDateFormat(if (use24Hour) "dd/MM/yyyy HH:mm" else "dd/MM/yyyy hh:mm a", Locale.getDefault()).format(date)
        } catch (e: Exception) {
            createdDate
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val subject: TextView = view.requireViewById(R.id.tvNotificationSubject)
        val date: TextView = view.requireViewById(R.id.tvNotificationDate)
    }
}
