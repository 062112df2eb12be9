/*
 * Fills a chat list with sent or received rows, chosen by isSender, and shows each message's
 * delivery state and content as an image, an audio player or text. Audio uses one MediaPlayer per
 * message id, created on first bind and kept in players until releasePlayers.
 * currentPlayingMessage, durationTask and tickerView track the single message whose countdown is
 * shown. Because ListView recycles rows, getView moves that countdown onto the row now showing the
 * message, or detaches it from a recycled row. Failed messages get a click listener that asks the
 * fragment to resend them.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.woma.driver.R
import org.apache.commons.lang3.time.DurationFormatUtils
import java.util.Date
import java.util.HashMap

class MessagesAdapter(
    mContext: Context,
    fragment: MessagesFragment,
    private val presenter: MessagesViewModel,
    val imageClick: (Message) -> Unit
) :
    ArrayAdapter<Message>(mContext, 0) {
    /**
     * Runnable that updates the remaining time every 500 ms. It is replaced whenever playback
     * starts or moves to another row.
     */
    private var durationTask: DurationTicker? = null
    /**
     * View the ticker currently writes to, compared by identity in getView to spot recycled rows.
     */
    private var tickerView: TextView? = null
    private val imageLoader = Glide.with(mContext)
    /**
     * Keyed by message id, which may be null.
     */
    private val players = HashMap<String?, MediaPlayer>()
    val fragment: MessagesFragment = fragment

    // Starts or resumes the given message's audio, or pauses it when already playing
    private fun togglePlayback(
        mediaPlayer: MediaPlayer,
        url: String,
        messageId: String?,
        playIcon: ImageView,
        durationView: TextView
    ) {
        // "Not playing" covers both a new start and a paused player.
        if (!mediaPlayer.isPlaying) {
            try {
                // For the current message, the paused player resumes from its position. Any other
                // message is reset and prepared synchronously from the URL.
                if (currentPlayingMessage != messageId) {
                    mediaPlayer.reset()
                    mediaPlayer.setDataSource(url)
                    mediaPlayer.prepare()
                    mediaPlayer.setOnCompletionListener(PlayerCompletionListener(playIcon, durationView))
                    // Shows the full length before the first tick.
                    durationView.text = DurationFormatUtils.formatDuration(mediaPlayer.duration.toLong(), "mm:ss")
                    durationTask = DurationTicker(mediaPlayer, durationView)
                    tickerView = durationView
                }
                // The ticker then reposts itself while the player is playing.
                durationView.postDelayed(durationTask, 500L)
                playIcon.setImageResource(R.drawable.ic_pause)
                mediaPlayer.start()
            } catch (e: Throwable) {
                // On failure nothing is current and rows are redrawn with play icons; the return
                // skips the assignment below.
                e.printStackTrace()
                currentPlayingMessage = null
                notifyDataSetChanged()
                return
            }
        } else {
            // Stops ticking, so the view keeps the remaining time shown at the pause.
            durationTask?.let { durationView.removeCallbacks(it) }
            mediaPlayer.pause()
            playIcon.setImageResource(R.drawable.ic_play)
        }
        // Also set after a pause, so a paused message stays current and getView shows its play
        // icon.
        currentPlayingMessage = messageId
        notifyDataSetChanged()
    }
    // Moves the current player's ticker and completion listener onto the row now showing it
    private fun bindPlaybackViews(player: MediaPlayer?, icon: ImageView?, duration: TextView?) {
        // The identity check skips rebinding when the same row is redrawn.
        if (player == null || icon == null || duration == null || duration === tickerView) return
        unbindPlaybackViews(player)
        player.setOnCompletionListener(PlayerCompletionListener(icon, duration))
        durationTask = DurationTicker(player, duration)
        tickerView = duration
        // A paused player gets its listener and ticker, but no tick is posted until playback
        // resumes.
        if (player.isPlaying) duration.postDelayed(durationTask, 500L)
    }

    // Detaches the ticker and completion listener from a row that shows another message
    private fun unbindPlaybackViews(player: MediaPlayer?) {
        // Pending ticks are removed from the old view before its reference is dropped.
        durationTask?.let { tickerView?.removeCallbacks(it) }
        player?.setOnCompletionListener(null)
        tickerView = null
    }
    /** Releases every message's player; the chat's view is gone. */
    fun releasePlayers() {
        unbindPlaybackViews(players[currentPlayingMessage])
        players.values.forEach { it.release() }
        players.clear()
        currentPlayingMessage = null
    }
    override fun getItemId(position: Int)
            = getItem(position)?.id?.hashCode()?.toLong() ?: position.toLong()
    override fun getItemViewType(position: Int)
            = if (getItem(position)?.isSender == false) 1 else 0
    override fun getViewTypeCount()
            = 2
    override fun getView(
        position: Int,
        convertView: View?, parent: ViewGroup
    ): View {
        val e = getItem(position)!!
        val holder: ViewHolder?

        var row = convertView
        if (row == null) {
            row = if (e.isSender) {
                LayoutInflater.from(context).inflate(R.layout.messages_item_send, parent, false)
            } else {
                LayoutInflater.from(context)
                    .inflate(R.layout.messages_item_receive, parent, false)
            }
            holder = ViewHolder(row)
            row.tag = holder
        } else {
            holder = row.tag as ViewHolder

        }
        // A recycled row may still carry a resend listener from a failed message.
        holder.statusIcon?.setOnClickListener(null)
        // Status 1 shows the sent icon and time, 2 shows sending, and any other value is treated
        // as failed.
        when (e.status) {
            1 -> {
                // time must be non-null here; its value is read as epoch milliseconds.
                val time = Date(e.time!!.toLong())
                val st = DateUtils.format(DateUtils.fromDate(time), presenter.isOnline())
                holder.statusIcon?.setImageResource(R.drawable.ic_chat_sent)
                holder.statusText?.setTextColor(Color.parseColor("#9B9B9B"))
                holder.statusText?.text = st
                holder.timeText?.text = st
            }
            2 -> {
                holder.statusIcon?.setImageResource(R.drawable.ic_chat_loading)
                holder.statusText?.setText(R.string.sending)
                holder.statusText?.setTextColor(Color.parseColor("#9B9B9B"))
            }
            else -> {
                holder.statusIcon?.setImageResource(R.drawable.ic_chat_failure)
                holder.statusText?.setText(R.string.not_delivery)
                holder.statusText?.setTextColor(Color.parseColor("#de6c59"))
                // The listener reads the message from this tag when clicked.
                holder.statusIcon?.tag = e
                holder.statusIcon?.visibility()
                holder.statusIcon?.setOnClickListener(
                    ResendClickListener(
                        holder.statusIcon!!,
                        this,
                        e, holder
                    )
                )
            }
        }
        val content = e.message?: ""

        holder.contentIcon?.addOnClick { imageClick.invoke(e) }
        // All content views are hidden first; the type branch below shows only one.
        holder.contentIcon?.gone()
        holder.contentText?.gone()

        holder.audioView?.gone()

        if (currentPlayingMessage == e.id){
            val p = currentPlayingMessage!!
            // A paused player gets the play icon; a playing or missing player gets the pause icon.
            if (players[p] != null && !players[p]!!.isPlaying) {
                holder.playButtonIcon?.setImageResource(R.drawable.ic_play)
            } else holder.playButtonIcon?.setImageResource(R.drawable.ic_pause)
            bindPlaybackViews(players[p], holder.playButtonIcon, holder.durationText)
        } else {
            // This recycled row's duration view was ticking for another message, so the ticker is
            // detached from it.
            if (tickerView != null && holder.durationText === tickerView) unbindPlaybackViews(players[currentPlayingMessage])
            holder.durationText?.text = DurationFormatUtils.formatDuration(0L,"mm:ss")
            holder.playButtonIcon?.setImageResource(R.drawable.ic_play)
        }
        // 0 loads content as an image URL, 1 treats it as an audio URL, and anything else shows
        // the text.
        when (getMessageType(content)) {
            0 -> {
                if (holder.contentIcon != null) {
                    holder.contentIcon?.visibility()
                    imageLoader.load(content).asBitmap().into(
                        holder.contentIcon
                    )
                }
            }
            1 -> {
                if (players[e.id] == null) {
                    players[e.id] = MediaPlayer()
                }
                if (holder.audioView != null) {
                    holder.playButtonIcon?.visibility()
                    holder.audioView?.visibility()
                    holder.playButtonIcon?.addOnClick {
                        // Stops another message's player first; togglePlayback then resets and
                        // prepares this one because it is not current.
                        if (currentPlayingMessage != null && e.id != currentPlayingMessage) {
                            players[currentPlayingMessage!!]?.stop()
                        }
                        val mediaPlayer = players[e.id]!!
                        togglePlayback(mediaPlayer, content, e.id, holder.playButtonIcon!!, holder.durationText!!)
                    }
                }
            }
            else -> {
                holder.contentText?.visibility()
                holder.contentText?.text = e.message
            }
        }
        return row!!
    }

    /**
     * Restores the play icon and a zero time. currentPlayingMessage stays set.
     */
    internal class PlayerCompletionListener(private val playIcon: ImageView, private val durationView: TextView): MediaPlayer.OnCompletionListener {
        override fun onCompletion(mediaPlayer: MediaPlayer) {
            playIcon.setImageResource(R.drawable.ic_play)
            durationView.text = DurationFormatUtils.formatDuration(0L,"mm:ss")
        }
    }

    internal class DurationTicker(private val media: MediaPlayer,
                                  private val tvDuration: TextView) : Runnable {
        override fun run() {
            if (!media.isPlaying) {
                val h = tvDuration
                h.removeCallbacks(this)
            } else {
                // For a 65000 ms clip at position 20000, this shows 45000 ms as "00:45".
                tvDuration.text = DurationFormatUtils.formatDuration(media.duration.toLong() - media.currentPosition, "mm:ss")
                tvDuration.postDelayed(this, 500L)
            }
        }
    }

    internal class ResendClickListener(
        private val statusIcon: ImageView,
        private val adapter: MessagesAdapter,
        e: Message,
        private val holder: ViewHolder
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // The message comes from the tag set during binding.
            adapter.fragment.resendMessage(statusIcon.tag as Message)
            statusIcon.setImageResource(R.drawable.ic_chat_loading)
            holder.statusText?.setText(R.string.sending)
            holder.statusText?.setTextColor(Color.parseColor("#9B9B9B"))
        }
    }

    /**
     * Id of the message whose player is playing or paused; null when there is none.
     */
    private var currentPlayingMessage: String? = null

    /**
     * Every view is nullable because either layout may lack some ids; getView null-checks each
     * one.
     */
    internal class ViewHolder(row: View) {
        val statusIcon: ImageView? = row.findViewById(R.id.imvStatus)
        val contentIcon: ImageView? = row.findViewById(R.id.imv_content)
        val contentText: TextView? = row.findViewById(R.id.tvContent)
        val statusText: TextView? = row.findViewById(R.id.tvStatus)
        val timeText: TextView? = row.findViewById(R.id.tvTime)
        val audioView: View? = row.findViewById(R.id.viewAudio)
        val playButtonIcon: ImageView? = row.findViewById(R.id.imvPlay)
        val durationText: TextView? = row.findViewById(R.id.tvDuration)

    }
}
