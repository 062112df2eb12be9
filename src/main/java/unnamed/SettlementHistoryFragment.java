/*
 * Shows a paged list of settlement records for one currency. onViewCreated builds the adapter,
 * sends the first request through updateIntentModel, and observes the view model's success,
 * unauthorized and error streams; successes reach showSettlement, which appends rows. Paging state
 * is start, pageSize and loading. onScroll moves start one page ahead and sets loading, a shown
 * page clears loading, and failures undo the move via rollBackPage. Pull-to-refresh empties the
 * adapter, zeroes start and loading, and asks for the first page again.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import com.woma.driver.R;

public final class SettlementHistoryFragment
        extends BaseFragment<ReportSettlementViewModel>
        implements AbsListView.OnScrollListener {

    public final int layoutRes = com.woma.driver.R.layout.report_settlement_frag;
    /**
     * Used for the heading symbol, amount formatting, the adapter and every request.
     */
    @Inject
    public String currency = "";
    /**
     * Offset of the latest requested page. It grows by pageSize per scroll load and returns to 0
     * on refresh.
     */
    public int start;
    public int pageSize = 20;
    public ReportSettlementAdapter adapter;
    /**
     * Created on first lookup and emptied in onDestroyView.
     */
    public HashMap _$_findViewCache;
    /**
     * Set while a further page is pending. While it is set, showSettlement leaves the total and
     * the attached adapter alone and only appends.
     */
    public boolean loading;

    @Inject
    public SettlementHistoryFragment() {
    }

    public final ReportSettlementAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void clearCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    // Looks views up by id once and keeps them until clearCache() runs.
    public View findViewCached(int id) {
        // Created lazily, so a clearCache before any lookup does nothing.
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View cached = (View) this._$_findViewCache.get(id);
        if (cached == null) {
            View root = this.getView();
            // Without a view, before creation or after destruction, null is returned and nothing
            // is cached.
            if (root == null) {
                return null;
            }

            cached = root.findViewById(id);
            // A null result is stored too, but get returns null for it, so a missing id is looked
            // up again on the next call.
            this._$_findViewCache.put(id, cached);
        }

        return cached;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setHasOptionsMenu(true);
        String title = this.getString(com.woma.driver.R.string.settlement_history);
        this.setActivityTitle(title);
        // The currency symbol is shown in the total heading.
        String symbol = CurrencyFormatter.Companion.getCurrency(this.currency).getSymbol();
        TextView totalTitle = (TextView) this.findViewCached(R.id.tvTitleTotalAmount);
        totalTitle.setText((CharSequence) this.getString(com.woma.driver.R.string.total_settlement_x,
                symbol));
        FragmentActivity activity = this.getActivity();
        AppViewModel presenter = this.getPresenter();
        // The adapter exists before any observer is registered, so showSettlement always finds it
        // set.
        this.adapter = new ReportSettlementAdapter(activity, (ReportSettlementViewModel) presenter, this.currency);
        presenter = this.getPresenter();
        ((ReportSettlementViewModel) presenter).updateIntentModel(new SettlementIntentModel(this.start, this.pageSize, this.currency));
        ReportSettlementViewModel viewModel = (ReportSettlementViewModel) this.getPresenter();
        if (viewModel != null) {
            LiveData2<ReportResponse2> settlementEvent;
            // Each stream is observed only when both the view model and the stream are non-null.
            if ((settlementEvent = viewModel.getSuccessData()) != null) {
                settlementEvent.observe(this.getViewLifecycleOwner(), new Observer<ReportResponse2>() {
                    @Override
                    public final void onChanged(ReportResponse2 it) {
                        SettlementHistoryFragment.this.showSettlement(it);
                    }
                });
            }
        }

        viewModel = (ReportSettlementViewModel) this.getPresenter();
        if (viewModel != null) {
            LiveData2<Object> emptyEvent;
            if ((emptyEvent = viewModel.getUnauthorizedData()) != null) {
                emptyEvent.observe(this.getViewLifecycleOwner(), new Observer<Object>() {
                    @Override
                    public final void onChanged(Object it) {
                        // An unauthorized event shows the no-result text in place of the list.
                        SettlementHistoryFragment.this.showEmptyState();
                    }
                });
            }
        }

        viewModel = (ReportSettlementViewModel) this.getPresenter();
        if (viewModel != null) {
            LiveData2<Object> errorEvent;
            if ((errorEvent = viewModel.getErrorData()) != null) {
                errorEvent.observe(this.getViewLifecycleOwner(), new Observer<Object>() {
                    @Override
                    public final void onChanged(Object it) {
                        // Undoing the page advance first means the next scroll to the bottom asks
                        // for the same page again.
                        SettlementHistoryFragment.this.rollBackPage();
                        SettlementHistoryFragment.this.showConnectionError();
                    }
                });
            }
        }

        ((SwipeRefreshLayout) this.findViewCached(R.id.swipe_refresh_list)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // Emptying the adapter and zeroing start makes the next response the whole list.
                // With loading false, showSettlement treats it as a first page and reattaches the
                // adapter and total.
                if (adapter != null) {
                    ReportSettlementAdapter current = adapter;
                    current.clear();
                }

                start = 0;
                loading = false;
                ((SwipeRefreshLayout) findViewCached(R.id.swipe_refresh_list)).setColorSchemeResources(com.woma.driver.R.color.colorPrimary);
                SettlementHistoryFragment.this.requestSettlement();
            }
        });
        ((ListView) this.findViewCached(R.id.lvAllReport)).setOnScrollListener((AbsListView.OnScrollListener)this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy and must not be returned after the view
        // is recreated.
        this.clearCache();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load the next page once the last row is visible and the previous page came back full.
        if (this.adapter != null && firstVisibleItem + visibleItemCount == totalItemCount) {
            // With pageSize 20: a first page of 20 rows gives 20 == 0 + 20, so start becomes 20
            // and the next page is asked for. Forty rows then move start to 40, but a third page
            // of 15 leaves 55 rows, not 60, so loading stops.
            if (this.adapter.getCount() == this.start + this.pageSize && !this.loading) {
                this.start += this.pageSize;
                this.loading = true;
                this.requestSettlement();
            }
        }

        // Pull-to-refresh is allowed only while the first row sits at the very top.
        boolean enabled = firstVisibleItem == 0 && this.isListAtTop();
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) this.findViewCached(R.id.swipe_refresh_list);
        refreshLayout.setEnabled(enabled);
    }

    /**
     * Reads start at call time, so callers adjust start before calling.
     */
    public final void requestSettlement() {
        SettlementIntentModel request = new SettlementIntentModel();
        request.setStart(this.start);
        request.setCurrency(this.currency);
        request.setNumber(this.pageSize);
        AppViewModel presenter = this.getPresenter();
        ((ReportSettlementViewModel) presenter).getListSettlementReport(request);
    }

    @SuppressLint("SetTextI18n")
    public final void showSettlement(ReportResponse2 report) {
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) this.findViewCached(R.id.swipe_refresh_list);
        // The refresh indicator stops whatever the outcome.
        refreshLayout.setRefreshing(false);
        if (report != null) {
            if (report.getReturnCode() == 200) {
                Collection settlement = report.getResponse().getSettlement();
                if (!settlement.isEmpty()) {
                    TextView noResult = (TextView) this.findViewCached(R.id.tvNoResult);
                    UtilsKt.hide(noResult);
                    SwipeRefreshLayout listLayout = (SwipeRefreshLayout) this.findViewCached(R.id.swipe_refresh_list);
                    UtilsKt.show(listLayout);
                    TotalSummary total;
                    // The total is written only for a first page; later pages keep the total
                    // already shown.
                    if ((total = report.getResponse().getTotal()) != null && !this.loading) {
                        TextView totalBottom = (TextView) this.findViewCached(R.id.tvTotalBottom);
                        totalBottom.setText((CharSequence) CurrencyFormatter.Companion.formatAmount(this.currency, total.getTotalAmount()));
                    }

                    ArrayAdapter settlementAdapter = (ArrayAdapter) this.adapter;
                    List items = report.getResponse().getSettlement();
                    settlementAdapter.addAll(items);
                    // setAdapter is skipped for later pages, so appending does not send the list
                    // back to its top.
                    if (!this.loading) {
                        ListView reportList = (ListView) this.findViewCached(R.id.lvAllReport);
                        reportList.setAdapter(this.adapter);
                    }

                    settlementAdapter = (ArrayAdapter) this.adapter;
                    settlementAdapter.notifyDataSetChanged();
                    this.loading = false;
                    return;
                }

                // An empty first page shows the no-result text. An empty later page leaves the
                // list as it is.
                if (!this.loading) {
                    this.showEmptyState();
                }

                return;
            }

            // Any code other than 200 undoes a pending page advance and stops the presenter. A
            // null report changes nothing beyond the refresh indicator.
            this.rollBackPage();
            this.stopPresenter();
        }

    }

    private void rollBackPage() {
        // Only a pending further page is undone, for example start 40 goes back to 20. A failed
        // first page leaves start unchanged.
        if (this.loading) {
            this.start -= this.pageSize;
            this.loading = false;
        }
    }

    public final boolean isListAtTop() {
        // An empty list counts as being at the top.
        return ((ListView) this.findViewCached(R.id.lvAllReport)).getChildCount() == 0 || ((ListView) this.findViewCached(R.id.lvAllReport)).getChildAt(0).getTop() == 0;
    }

    public final void showConnectionError() {
        FragmentActivity activity = this.getActivity();
        // Skipped once the fragment has no activity.
        if (activity != null) {
            UtilsKt.showMessage(activity, com.woma.driver.R.string.error_connection, false);
        }

    }

    public final void showEmptyState() {
        // Swaps the list container for the no-result text. showSettlement swaps them back when
        // rows arrive.
        TextView noResult = (TextView) this.findViewCached(R.id.tvNoResult);
        UtilsKt.show(noResult);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) this.findViewCached(R.id.swipe_refresh_list);
        UtilsKt.hide(refreshLayout);
    }

    @Override
    public int getLayoutResId() {
        return this.layoutRes;
    }
}
