/*
 * Fragment showing a paged list of referral report tickets with totals, plus a dialog to mail the
 * report to an address. It uses the injected ReferralReport or the one saved in the instance
 * state, subscribes to the presenter's report, empty, connection-error and mail events, and asks
 * the presenter for pages of pageSize rows starting at offset. Scrolling to the end of a full page
 * advances offset and sets isLoading, the response handler appends the tickets, and failures roll
 * the offset back. Pull-to-refresh clears the adapter and restarts from offset zero. Views come
 * from an id cache that is cleared when the view is destroyed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivitra.lib.ui.TextView;
import com.woma.driver.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ReferralReportDetailFragment extends BaseFragment<ReferralPresenter> implements AbsListView.OnScrollListener {

    public ReferralReportAdapter adapter;

    @Inject
    public ReferralReport referralReport;
    /**
     * Start index of the most recently requested page; it moves by pageSize per scroll page and
     * moves back when that page fails.
     */
    public int offset;
    public int pageSize = 20;

    /**
     * True only while a page requested by scrolling is pending; it blocks duplicate scroll
     * requests and decides whether a response reattaches the adapter.
     */
    public boolean isLoading;
    /**
     * Set when the menu is inflated and null before that, so every use checks it first.
     */
    public MenuItem mailMenuItem;
    /**
     * Id-to-view map filled lazily by getCachedView and emptied by clearCache.
     */
    public HashMap viewCache;

    @Inject
    public ReferralReportDetailFragment() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_mail, menu);
        mailMenuItem = menu.findItem(R.id.actionMail);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than the mail action finishes the host activity; true is returned for
        // every item.
        if (item.getItemId() != R.id.actionMail) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else {
            showMailDialog();
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ReferralReport report = referralReport;
        if (report != null) {
            // Saved under the key that onViewCreated reads back after recreation.
            outState.putSerializable("intentReferralReport", report);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ReferralReportAdapter currentAdapter = adapter;
        // Load the next page once the end of a full page becomes visible
        if (currentAdapter != null && visibleItemCount + firstVisibleItem == totalItemCount) {
            int count = currentAdapter.getCount();
            // Only a list exactly offset + pageSize long had a full last page: with offset 20 and
            // pageSize 20, 40 rows request start 40, while 35 rows mean the last page was short
            // and nothing more is requested.
            if (count == offset + pageSize && !isLoading) {
                offset = offset + pageSize;
                isLoading = true;
                fetchReports();
            }
        }
        // Pull-to-refresh is enabled only when the first row sits exactly at the top, so pulling
        // down mid-list scrolls instead of refreshing.
        boolean refreshEnabled = firstVisibleItem == 0 && isListAtTop();
        SwipeRefreshLayout layout = (SwipeRefreshLayout) getCachedView(R.id.swipe_refresh_list);
        layout.setEnabled(refreshEnabled);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // A saved report replaces the injected one; a saved value of another type yields null and
        // finishes the activity below.
        if (savedInstanceState != null) {
            Serializable serializable = savedInstanceState.getSerializable("intentReferralReport");
            referralReport = serializable instanceof ReferralReport ? (ReferralReport) serializable : null;
        }
        // With no report nothing can be requested, so the host activity is finished and no
        // observers or listeners are registered.
        if (referralReport == null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        FragmentActivity activity = getActivity();
        adapter = new ReferralReportAdapter(activity, getPresenter());
        // The presenter receives the report before any request or mail action can use it.
        getPresenter().setReferralReport(referralReport);

        ReferralPresenter reportPresenter = getPresenter();
        if (reportPresenter != null) {
            LiveEvent reportEvent = reportPresenter.getReportEvent();
            if (reportEvent != null) {
                // Each observer is registered against the view lifecycle owner rather than the
                // fragment, tying it to this view's lifetime.
                reportEvent.observe(getViewLifecycleOwner(), new Observer<ReferralReportResponse>() {
                    @Override
                    public void onChanged(ReferralReportResponse response) {
                        handleReportResponse(response);
                    }
                });
            }
        }
        ReferralPresenter emptyPresenter = getPresenter();
        if (emptyPresenter != null) {
            LiveEvent emptyEvent = emptyPresenter.getEmptyEvent();
            if (emptyEvent != null) {
                emptyEvent.observe(getViewLifecycleOwner(), new Observer<Object>() {
                    @Override
                    public void onChanged(Object value) {
                        showEmptyState();
                    }
                });
            }
        }
        ReferralPresenter errorPresenter = getPresenter();
        if (errorPresenter != null) {
            LiveEvent connectionErrorEvent = errorPresenter.getConnectionErrorEvent();
            if (connectionErrorEvent != null) {
                connectionErrorEvent.observe(getViewLifecycleOwner(), new Observer<Object>() {
                    @Override
                    public void onChanged(Object value) {
                        showConnectionError();
                    }
                });
            }
        }
        ReferralPresenter mailSuccessPresenter = getPresenter();
        if (mailSuccessPresenter != null) {
            LiveEvent mailSuccessEvent = mailSuccessPresenter.getSendMailSuccessEvent();
            if (mailSuccessEvent != null) {
                mailSuccessEvent.observe(getViewLifecycleOwner(), new Observer<String>() {
                    @Override
                    public void onChanged(String email) {
                        showSendMailSuccess(email);
                    }
                });
            }
        }
        ReferralPresenter mailErrorPresenter = getPresenter();
        if (mailErrorPresenter != null) {
            LiveEvent mailErrorEvent = mailErrorPresenter.getSendMailErrorEvent();
            if (mailErrorEvent != null) {
                mailErrorEvent.observe(getViewLifecycleOwner(), new Observer<Object>() {
                    @Override
                    public void onChanged(Object value) {
                        showSendMailError();
                    }
                });
            }
        }
        ((SwipeRefreshLayout) getCachedView(R.id.swipe_refresh_list)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh drops every loaded row and requests the first page again; resetting
                // isLoading makes the response reattach the adapter and stops a later rollback
                // from touching the new offset.
                if (getAdapter() != null) {
                    getAdapter().clear();
                }
                offset = 0;
                isLoading = false;
                ((SwipeRefreshLayout) getCachedView(R.id.swipe_refresh_list))
                        .setColorSchemeResources(R.color.colorPrimary);
                fetchReports();
            }
        });
        ((ListView) getCachedView(R.id.lvAllReport)).setOnScrollListener(this);
    }

    public final ReferralReportAdapter getAdapter() {
        return this.adapter;
    }

    public final void showConnectionError() {
        // A failed scroll page returns its offset, and the mail action is hidden.
        rollBackPage();
        if (mailMenuItem != null) {
            mailMenuItem.setVisible(false);
        }
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            UtilsKt.showToast(activity, R.string.error_connection, false);
        }
    }

    @SuppressLint("SetTextI18n")
    public final void handleReportResponse(ReferralReportResponse result) {
        ((SwipeRefreshLayout) getCachedView(R.id.swipe_refresh_list)).setRefreshing(false);
        // The refresh spinner stops for every response, including a null one.
        if (result == null) {
            return;
        }
        // 200 carries data, 405 shows the empty state, and any other code rolls back the pending
        // page, stops the presenter and hides the mail action.
        switch (result.getReturnCode()) {
            case 200:
                ReferralReportResponse.ReportResponseData reportResponseData = result.getResponse();
                List<ReferralReportItem> tickets = reportResponseData.getTicket();
                if (!tickets.isEmpty()) {
                    TextView noResultView = (TextView) this.getCachedView(R.id.tvNoResult);
                    UtilsKt.gone(noResultView);
                    SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) this.getCachedView(R.id.swipe_refresh_list);
                    UtilsKt.visibility(refreshLayout);
                    if (mailMenuItem != null) {
                        mailMenuItem.setVisible(true);
                    }

                    // New tickets are appended after the rows of earlier pages.
                    this.adapter.addAll(result.getResponse().getTicket());
                    // Only a first page or a refresh (isLoading false) attaches the adapter;
                    // scroll pages reuse the adapter already attached and just notify it.
                    if (!isLoading) {
                        ListView listView = (ListView) this.getCachedView(R.id.lvAllReport);
                        listView.setAdapter(this.adapter);
                    }

                    this.adapter.notifyDataSetChanged();
                    isLoading = false;

                    ReferralTotal total = result.getResponse().getTotal();
                    // isLoading was cleared just above, so the totals are rewritten from every
                    // non-empty page whose response includes them.
                    if (total != null && !isLoading) {
                        TextView totalNumberView = (TextView) this.getCachedView(R.id.tvTotalNumber);
                        totalNumberView.setText(String.valueOf(total.getSize()));
                        TextView totalSubtotalView = (TextView) this.getCachedView(R.id.tvTotalSubtotal);
                        totalSubtotalView.setText(NumberFormatter.INSTANCE.format(referralReport.getCurrency(), total.getSubTotalAfterPromotion()));
                        TextView totalEarningView = (TextView) this.getCachedView(R.id.tvTotalReferralEarning);
                        totalEarningView.setText(NumberFormatter.INSTANCE.format(referralReport.getCurrency(), total.getReferralEarning()));

                        String symbolCurrency = NumberFormatter.INSTANCE.getCurrencyInfo(referralReport.getCurrency()).getSymbol();
                        // The currency symbol is appended to both column titles, e.g. a symbol "$"
                        // gives the suffix " ($)".
                        String currencySuffix = String.format(" (%s)", symbolCurrency);

                        TextView subtotalTitle = (TextView) this.getCachedView(R.id.ttSubtotal);
                        subtotalTitle.setText(this.getString(R.string.subtotal) + currencySuffix);
                        TextView referralEarningTitle = (TextView) this.getCachedView(R.id.ttReferralEarning);
                        referralEarningTitle.setText(this.getString(R.string.referral_earnings) + currencySuffix);
                    }
                } else if (!isLoading) {
                    this.showEmptyState();
                }
                break;
            case 405:
                this.showEmptyState();
                break;
            default:
                rollBackPage();
                stopPresenter();
                if (mailMenuItem != null) {
                    mailMenuItem.setVisible(false);
                }
        }

    }

    // A failed next page gives its offset back, so the next scroll asks for it again.
    private void rollBackPage() {
        // Only a scroll page is undone, e.g. offset 40 with isLoading set goes back to 20; a first
        // page or refresh is left as it is.
        if (isLoading) {
            offset -= pageSize;
            isLoading = false;
        }
    }

    public final void fetchReports() {
        // The report object carries the page window itself: start and number are overwritten in
        // place before each request.
        ReferralReport report = referralReport;
        if (report != null) {
            report.setStart(this.offset);
            report.setNumber(this.pageSize);
            getPresenter().requestReports(report);
        }
    }

    public final boolean isListAtTop() {
        ListView listView = (ListView) this.getCachedView(R.id.lvAllReport);
        // An empty list counts as being at the top.
        if (listView.getChildCount() == 0) {
            return true;
        } else {
            View view = ((ListView) this.getCachedView(R.id.lvAllReport)).getChildAt(0);
            return view.getTop() == 0;
        }
    }

    public final void showEmptyState() {
        // While a scroll page is pending the empty state is not shown, so rows already loaded stay
        // visible.
        if (!isLoading) {
            TextView noResultView = (TextView) this.getCachedView(R.id.tvNoResult);
            UtilsKt.visibility(noResultView);
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) this.getCachedView(R.id.swipe_refresh_list);
            UtilsKt.gone(refreshLayout);
            if (mailMenuItem != null) {
                mailMenuItem.setVisible(false);
            }
        }
    }

    @SuppressLint("InflateParams")
    public final void showMailDialog() {
        FragmentActivity activity = getActivity();
        // Builder and dialog stay null when the fragment has no activity; the listeners are still
        // wired with the null dialog and nothing is shown.
        AlertDialog dialog = null;
        AlertDialog.Builder builder;
        if (activity != null) {
            builder = UtilsKt.createDialogBuilder(activity);
        } else {
            builder = null;
        }
        // Inflated without a parent because the dialog supplies its own container.
        View customView = getLayoutInflater().inflate(R.layout.send_mail_dialog, null, false);
        final EditText edtEmail = (EditText) customView.findViewById(R.id.edtMail);
        Button btnSend = (Button) customView.findViewById(R.id.btnSend);
        Button btnCancel = (Button) customView.findViewById(R.id.btnCancel);
        ImageView imvClean = (ImageView) customView.findViewById(R.id.imvClean);

        if (builder != null) {
            builder.setView(customView);
        }

        if (builder != null) {
            dialog = builder.create();
        }

        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }

        // Send click: trims the typed address, asks the presenter to mail the current report to
        // it, then closes the dialog; the outcome arrives later through the mail success or error
        // events.
        final class SendEmailListener extends Lambda implements Function1 {
            public final EditText $edtEmail;
            public final AlertDialog $dialog;

            @Override
            public Object invoke(Object view) {
                invoke((View) view);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                String email = $edtEmail.getText().toString().trim();
                getPresenter().sendReportMail(email, referralReport);
                AlertDialog currentDialog = $dialog;
                if (currentDialog != null) {
                    currentDialog.dismiss();
                }
            }

            public SendEmailListener(EditText edtEmail, AlertDialog dialog) {
                super(1);
                $edtEmail = edtEmail;
                $dialog = dialog;
            }
        }

        SendEmailListener onSendClick = new SendEmailListener(edtEmail, dialog);
        // The clear and text-change handlers both set the send button's enabled state, so only a
        // validated address can be sent.
        UtilsKt.addOnClick(btnSend, onSendClick);
        DismissDialogListener onCancelClick = new DismissDialogListener(dialog);
        UtilsKt.addOnClick(btnCancel, onCancelClick);
        ClearEmailListener onClearClick = new ClearEmailListener(edtEmail, btnSend);
        UtilsKt.addOnClick(imvClean, onClearClick);
        EmailValidationListener textChangeListener = new EmailValidationListener(btnSend);
        UtilsKt.addTextChange(edtEmail, textChangeListener);

        if (dialog != null) {
            dialog.show();
        }
    }

    public final void showSendMailError() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            UtilsKt.showToast(activity, R.string.send_report_error, false);
        }
    }

    public final void showSendMailSuccess(String email) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The success message includes the address the report was sent to.
            UtilsKt.showMessage(activity, this.getString(R.string.send_report_ok, email), false);
        }
    }

    @Override
    public void clearCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.referral_report_detail_frag;
    }

    // Views are looked up once and then served from the cache by id
    public View getCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            View rootView = this.getView();
            // With no root view, null is returned and nothing is cached.
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(viewId);
            // A missing id caches null, which reads as a miss, so that id is looked up again on
            // the next call.
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed keeps views of the old hierarchy from being served
        // once a new view is created.
        this.clearCache();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
