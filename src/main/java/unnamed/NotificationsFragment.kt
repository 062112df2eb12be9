/*
 * Shows a paged, selectable list of notifications that the presenter delivers through an observed
 * live list. Each result goes to showNotifications, which either replaces the list or appends to
 * it, depending on whether a scroll-triggered page load is in progress. The scroll listener asks
 * for the next page when the last row is visible and the previous page was full. The offset field
 * tracks the server position and shifts as rows are deleted or pushed in by events. A long press
 * starts selection mode, and the delete menu item removes the selected rows locally, asks the
 * presenter to delete them and posts an adjusted unread count on the bus.
 */
package unnamed

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity
import com.squareup.otto.Subscribe
import com.woma.driver.R
import kotlinx.android.synthetic.main.notification_frag.*
import javax.inject.Inject

class NotificationsFragment @Inject constructor() : BaseFragment<NotificationViewModel>(), NotificationTouchListener.ItemClickListener {
    /**
     * Rows are addressed by adapter position as indexes into this list, so each change is followed
     * by setNotifications to keep the adapter showing the same order.
     */
    private var notifications: ArrayList<InboxModel> = ArrayList()
    /**
     * Stays true only while at least one row is selected, because toggleSelection recomputes it
     * from selectedNotifications after every toggle.
     */
    private var selectionMode: Boolean = false
    /**
     * Set when the user starts dragging. It makes the next non-empty result append instead of
     * replace, and is cleared once that result or a failure arrives.
     */
    private var loadingMore: Boolean = false
    /**
     * Also the expected size of a full page; the scroll listener compares the adapter count with
     * offset + pageSize to tell whether more pages may exist.
     */
    private var pageSize: Int = 20
    private var adapter: NotificationAdapter? = null
    private var selectedNotifications: ArrayList<InboxModel> = ArrayList()
    private var deleteMenuItem: MenuItem? = null
    private var savedJson: String? = null

    override fun onItemClick(view: View, position: Int) {
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        if (selectionMode) {
            toggleSelection(position)
        } else {
            // Kept so that onDeleteEvent can remove this same row if a DeleteEvent is posted
            // later, for example from the detail screen.
            selectedNotification = notifications[position]
            openDetail(selectedNotification!!)
            // The row is marked read and redrawn locally at once, while the presenter records the
            // change remotely.
            notifications[position].isRead = true
            rvNotification.adapter?.notifyItemChanged(position)
            presenter?.markNotificationAsRead(selectedNotification!!.id)
        }
    }

    override fun onItemLongClick(view: View, position: Int) {
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        // Shown before toggling; toggleSelection hides it again if this press deselected the only
        // selected row.
        deleteMenuItem?.isVisible = true
        // Only the first long press clears any stale selection. Later long presses while in
        // selection mode just toggle further rows.
        if (!selectionMode) {
            selectedNotifications.clear()
            selectionMode = true
        }
        toggleSelection(position)
    }

    override val layoutResId: Int get() {
        return R.layout.notification_frag
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_delete, menu)
        deleteMenuItem = menu.findItem(R.id.actionDelete)
        // Hidden until a selection exists.
        deleteMenuItem?.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionDelete -> {
                deleteSelected()
                return true
            }
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setHeader(header)
        setupRecyclerView()
        // Pull-to-refresh resets paging to the first page. Because loadingMore is cleared, the
        // result arriving through the observer replaces the whole list.
        swipeRefresh.setOnRefreshListener {
            pbNotification.gone()
            pbNotificationLM.gone()
            scrolled = false
            offset = 0
            loadingMore = false
            selectionMode = false
            deleteMenuItem!!.isVisible = false
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)
            presenter?.getAllNotifications(0, 20)
        }
        presenter!!.notifications.observe(viewLifecycleOwner) { list ->
            // A null list means the request failed
            if (list == null) {
                pbNotification.gone()
                pbNotificationLM.gone()
                swipeRefresh.isRefreshing = false
                loadingMore = false
                tvNoNotification.apply {
                    text = getString(R.string.no_connection_try_again)
                    visibility()
                }
            } else {
                showNotifications(list)
            }
        }
        // Restores the list and paging offset written by onSaveInstanceState, so paging continues
        // from where it stopped rather than from zero.
        if (savedInstanceState != null) {
            loadingMore = false
            savedJson = savedInstanceState.getString("data")
            offset = savedInstanceState.getInt("start")
            if (!savedJson.isNullOrEmpty()) {
                val restoredList: List<InboxModel> = Gson().fromJson(savedJson, object : TypeToken<List<InboxModel>>() {}.type)
                notifications.clear()
                notifications.addAll(restoredList)
                (rvNotification.adapter as NotificationAdapter).apply {
                    setNotifications(notifications)
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The whole list is stored as JSON under "data" and the paging offset under "start"; the
        // restore code in onViewCreated reads both keys back.
        outState.putString("data", Gson().toJson(notifications))
        outState.putInt("start", offset)
    }

    private fun deleteSelected() {
        selectionMode = false
        deletedCount = 0
        // temp refers to the same list as selectedNotifications rather than a copy; it is only
        // cleared after the loop ends.
        val temp: MutableList<InboxModel> = selectedNotifications
        val deletedIds: ArrayList<String> = ArrayList()
        for (inbox in temp) {
            adapter?.removeNotification(inbox)
            // A deleted row leaves the server's list too, so the next page starts one earlier.
            if (notifications.remove(inbox)) offset--
            deletedIds.add(inbox._id!!)
            // Only unread rows are counted, so that notifyDeleted can lower the posted unread
            // total by exactly the unread ones removed.
            if (!inbox.isRead) deletedCount++
        }
        adapter?.apply {
            notifyDataSetChanged()
        }
        selectedNotifications.clear()
        presenter?.deleteNotifications(deletedIds)
        // Posts the presenter's unread count minus the unread ones deleted. For example, 5 unread
        // with 2 unread deleted posts 3.
        notifyDeleted(presenter!!.getUnreadCount())
        deleteMenuItem?.isVisible = false
    }

    private fun showNotifications(notificationEvent: List<InboxModel>?) {
        pbNotification.gone()
        pbNotificationLM.gone()
        // Holds the JSON of the latest delivered page, not of the whole accumulated list.
        savedJson = Gson().toJson(notificationEvent)
        swipeRefresh.isRefreshing = false
        if (notificationEvent == null) {
            return
        }
        // For example, with 20 rows shown and loadingMore true, a 20-item page makes 40 rows. An
        // empty page while loading more only ends the load, and an empty first page shows the
        // empty-state text.
        if (notificationEvent.isNotEmpty()) {
            if (!loadingMore) {
                selectedNotifications.clear()
                notifications.clear()
                notifications.addAll(notificationEvent)
            } else {
                notifications.addAll(notificationEvent)
                loadingMore = false
            }
            (rvNotification.adapter as NotificationAdapter).apply {
                setNotifications(notifications)
                setSelectedNotifications(selectedNotifications)
                notifyDataSetChanged()
            }
            tvNoNotification.gone()
        } else if (loadingMore && notificationEvent.isEmpty()) {
            loadingMore = false
            tvNoNotification.gone()
        } else if (!loadingMore && notificationEvent.isEmpty()) {
            tvNoNotification.visibility()
        }
    }

    @Subscribe
    fun onDeleteEvent(deleteEvent: DeleteEvent) {
        if (selectedNotification != null) {
            // The offset drops only if the row was actually in the list, so a repeated event does
            // not shift paging twice.
            if (notifications.remove(selectedNotification!!)) offset--
            adapter?.removeNotification(selectedNotification!!)
            adapter?.notifyDataSetChanged()
        }
        if (notifications.isEmpty()) {
            tvNoNotification.visibility()
        }
    }

    @Subscribe
    fun onNewInbox(newInbox: NotificationReceivedEvent) {
        val inbox = newInbox.notification
        // Skips an item already listed (by equals), so a repeated event adds no duplicate row. New
        // items go on top, and the next page starts one later on the server.
        if (notifications.indexOf(inbox) == -1) {
            notifications.add(0, inbox)
            offset++
        }
        adapter?.setNotifications(notifications)
        tvNoNotification.gone()
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        val isSessionActive = presenter!!.isSessionActive()
        adapter = NotificationAdapter(isSessionActive)
        rvNotification.run {
            adapter = this@NotificationsFragment.adapter
            setLayoutManager(layoutManager)
            addOnItemTouchListener(NotificationTouchListener(this.context, this@NotificationsFragment, this))
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Visible window values from the linear layout manager; the end is reached
                    // when the first visible index plus the visible count equals the total.
                    val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                    val totalVisibleChild = layoutManager.childCount
                    val totalItem = layoutManager.itemCount
                    // Load the next page once the end is reached and the current page was full
                    if (loadingMore && totalItem == firstVisibleItem + totalVisibleChild &&
                        this@NotificationsFragment.adapter?.itemCount == offset + pageSize
                    ) {
                        // For example, offset 0, pageSize 20 and 20 rows with the last one visible
                        // requests offset 20. If that page brings 15 rows, 35 differs from 40 and
                        // no further request is made.
                        offset += pageSize
                        fetchNotifications()
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // State 1 is RecyclerView's dragging state. Drags during a refresh are ignored
                    // so they cannot turn the refresh result into an append.
                    if (newState == 1 && !swipeRefresh.isRefreshing) {
                        loadingMore = true
                    }
                }
            })
        }
    }

    private fun fetchNotifications() {
        tvNoNotification.gone()
        // Shows the load-more spinner, which showNotifications or the failure branch hides again.
        pbNotificationLM.visibility()
        presenter?.getAllNotifications(offset, pageSize)
    }

    private fun openDetail(notification: InboxModel) {
        (activity)?.let {
            it.startActivity(NotificationDetailActivity.createIntent(context!!, notification))
        }
    }

    private fun toggleSelection(position: Int) {
        val item = notifications[position]
        // Membership uses InboxModel equality, so tapping a selected row again deselects it.
        if (selectedNotifications.contains(item)) {
            selectedNotifications.remove(item)
        } else {
            selectedNotifications.add(item)
        }
        (rvNotification.adapter as? NotificationAdapter)?.apply {
            setSelectedNotifications(selectedNotifications)
        }
        deleteMenuItem?.isVisible = selectedNotifications.size > 0
        selectionMode = selectedNotifications.isNotEmpty()
    }

    private fun notifyDeleted(unreadCount: Int) {
        bus.post(NotificationDeletedEvent(unreadCount - deletedCount))
        // After deletion, the empty-state text appears if no rows remain.
        if (notifications.isEmpty()) {
            tvNoNotification.visibility()
        }
    }

    private var deletedCount: Int = 0
    private var selectedNotification: InboxModel? = null
    private var offset: Int = 0
    private var scrolled: Boolean = false

    companion object
}
