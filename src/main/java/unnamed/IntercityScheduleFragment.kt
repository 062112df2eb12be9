/*
 * Shows a paged list of intercity trips in a RecyclerView: page one loads once on view creation,
 * later pages are appended when scrolling nears the end, and swipe-to-refresh replaces the list
 * with page one. Every load goes through loadPage, whose observer uses loadingMore to choose
 * between appending and replacing. The routes list is the same instance handed to the adapter, so
 * changing it and notifying the adapter updates the screen. A second live list of checked requests
 * marks matching routes as checked and tells the presenter whether any are checked, and while
 * resumed a timer asks the presenter to recheck every five minutes.
 */
package unnamed

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvalix.driver.ui.schedule.ScheduleActivity
import com.mivitra.lib.ui.ImageView
import com.mivitra.lib.ui.TextView
import com.woma.driver.R
import androidx.lifecycle.Observer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import com.woma.driver.R.id as ViewIds
import androidx.core.content.ContextCompat.getDrawable

class IntercityScheduleFragment @Inject constructor() : BaseFragment<MainViewModel>() {
    private lateinit var scheduleAdapter: ScheduleAdapter
    var refreshing = false
    /**
     * True while a next-page request is outstanding; it blocks further scroll-triggered loads and
     * makes loadPage's observer append instead of replace.
     */
    var loadingMore = false
    var pollingDisposable: Disposable? = null
    /**
     * Page number of the most recent request, starting at 1; scrolling increments it and refresh
     * resets it.
     */
    var page = 1
    /**
     * Keeps the first-page load to once per fragment instance, so a recreated view keeps the
     * existing routes instead of reloading them.
     */
    private var firstLoad = true
    var routes = ArrayList<SearchRequest>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observers registered here and in loadPage use scheduleAdapter, which
        // setupRecyclerView only assigns below; LiveData delivers values to them once the view
        // lifecycle is started, which comes after onViewCreated.
        loadFirstPageIfNeeded()

        presenter!!.getIntercityListLive().observe(viewLifecycleOwner, object : Observer<NotificationsResponse?> {
            override fun onChanged(data: NotificationsResponse?) {
                if (data?.notifications != null) {
                    val requestsChecked = ArrayList<SearchRequest>()
                    for (req in data.notifications!!) {
                        // A null check counts as unchecked, as does false.
                        if (req.check == true) {
                            requestsChecked.add(req)
                        }
                    }
                    if (requestsChecked.isNotEmpty()) {
                        presenter!!.setCheckRequested(true)
                    } else {
                        presenter!!.setCheckRequested(false)
                    }
                    // Matches by SearchRequest equality; checked requests not present in routes
                    // are ignored, and routes already marked true are not reset here.
                    for (req in requestsChecked) {
                        val pos = routes.indexOf(req)
                        if (pos != -1) {
                            routes[pos].check = true
                        }
                    }
                    scheduleAdapter.notifyDataSetChanged()
                }
            }
        })

        setupRecyclerView(routes)
    }

    override fun onResume() {
        startPolling()
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        stopPolling()
    }

    private fun startPolling() {
        Log.d("getDataCheckIntercity2", "Resume")
        // Disposes any earlier timer first, so repeated resumes never leave two timers running.
        stopPolling()
        // The first tick comes after 300,000 ms (five minutes), not at subscription, and later
        // ticks follow at the same spacing.
        pollingDisposable = Observable.interval(
                5 * 60 * 1000L, TimeUnit.MILLISECONDS
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ presenter!!.checkIntercityInList() }, SilentErrorHandler)
    }

    private fun stopPolling() {
        pollingDisposable?.let { disposable ->
            if (!disposable.isDisposed) {
                disposable.dispose()
                Log.d("getDataCheckIntercity2", "Stopped")
            }
        }
    }

    private fun loadPage(p: Int) {
        // The observer is bound to viewLifecycleOwner, so it stops receiving results once the view
        // is destroyed.
        presenter!!.observeCarHailingTrips(p, null).observe(viewLifecycleOwner, object : Observer<List<SearchRequest>?> {
            override fun onChanged(data: List<SearchRequest>?) {
                val progress: View = requireView().findViewById(ViewIds.progress)
                progress.hide()
                val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
                swipeRefreshLayout.isRefreshing = false
                if (loadingMore) {
                    // An empty or null page leaves loadingMore true, so the scroll listener makes
                    // no further requests until a refresh clears the flag.
                    if (!data.isNullOrEmpty()) {
                        routes.addAll(data)
                        scheduleAdapter.notifyDataSetChanged()
                        loadingMore = false
                    }
                } else {
                    // In the replace path, a non-empty result swaps the whole list and then asks
                    // the presenter to recheck which routes are checked; an empty result hides the
                    // list and shows the empty-state text and image.
                    if (!data.isNullOrEmpty()) {
                        swipeRefreshLayout.show()
                        requireView().findViewById<TextView>(ViewIds.tvNoRoute).hide()
                        requireView().findViewById<ImageView>(ViewIds.imvNoRoute).hide()
                        routes.clear()
                        routes.addAll(data)
                        scheduleAdapter.notifyDataSetChanged()
                        presenter!!.checkIntercityInList()
                    } else {
                        swipeRefreshLayout.hide()
                        requireView().findViewById<TextView>(ViewIds.tvNoRoute).show()
                        requireView().findViewById<ImageView>(ViewIds.imvNoRoute).show()
                    }
                }
            }
        })
    }

    private fun setupRecyclerView(items: ArrayList<SearchRequest>) {
        val presenter = presenter!!
        scheduleAdapter = ScheduleAdapter(presenter, items) { item: SearchRequest ->
            val intent = ScheduleActivity.createIntent(requireActivity(), item)
            startActivity(intent)
        }
        requireView().findViewById<RecyclerView>(ViewIds.rvRoute).adapter = scheduleAdapter

        requireView().findViewById<RecyclerView>(ViewIds.rvRoute).layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL)
        val d = getDrawable(requireActivity(), R.drawable.line_divider_8)
        dividerItemDecoration.setDrawable(d!!)
        requireView().findViewById<RecyclerView>(ViewIds.rvRoute).addItemDecoration(dividerItemDecoration)
        //load more
        requireView().findViewById<RecyclerView>(ViewIds.rvRoute).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Skips paging while the list is empty, so scrolling an empty list never asks for
                // page 2.
                if (items.isEmpty()) {
                    return
                }
                val visibleItemCount = recyclerView.layoutManager!!.childCount
                val totalItemCount = recyclerView.layoutManager!!.itemCount
                val pastVisibleItem = (recyclerView.layoutManager as LinearLayoutManager?)!!.findLastVisibleItemPosition()
                if (!loadingMore) {
                    // Example: 5 rows on screen, last visible position 15 and 20 items make 5 + 15
                    // = 20 ≥ 20, which triggers the next page.
                    if (visibleItemCount + pastVisibleItem >= totalItemCount) {
                        // The page is raised and the flag set before the request, so the scroll
                        // events that follow can't start the same page twice.
                        page++
                        loadingMore = true
                        loadPage(page)
                    }
                }
            }
        })
        //reload
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener {
            refreshing = true
            // Clearing loadingMore sends the result into the replace branch, which clears routes
            // before refilling them.
            loadingMore = false
            swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)
            page = 1
            loadPage(1)
        }
    }

    /**
     * Gives the polling subscription an error consumer, so a failure ends that timer quietly
     * instead of reaching RxJava's unhandled-error path.
     */
    private object SilentErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {}
    }

    override val layoutResId: Int get() = R.layout.intercity_schedule_frag

    private fun loadFirstPageIfNeeded() {
        if (!firstLoad) return
        firstLoad = false
        loadPage(page)
        presenter!!.checkIntercityInList()
    }

}
