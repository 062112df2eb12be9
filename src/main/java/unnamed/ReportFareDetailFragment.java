/*
 * Shows a paged list of fare tickets for the date range, payment type and currency held in the
 * injected filter, with a totals row above it. loadReport asks the view model for one page at a
 * time, and the replies come back through LiveData observers registered in onViewCreated, which
 * route to handleResponse, showNoData or showConnectionError. The adapter, offset and loading flag
 * are shared state: scrolling to the end of a full page advances offset, pull-to-refresh resets
 * it, and the first non-empty page with totals creates the adapter and binds the totals. A mail
 * dialog sends the same filter to the view model together with a typed address.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ReportFareDetailFragment extends BaseFragment<ReportFareDetailViewModel> implements AbsListView.OnScrollListener {
   /**
    * Number of tickets asked for per request; also the size a page must reach before onScroll
    * requests the next one.
    */
   public int pageSize = 20;
   /**
    * Set in onCreateOptionsMenu and null before that, so every later use checks for null.
    */
   public MenuItem mailMenuItem;
   /**
    * Null until the first non-empty page that carries totals; after that, later pages and
    * refreshes only append to or clear it.
    */
   public TicketAdapter adapter;
   /**
    * Start index of the most recently requested page: 0, then 20, 40 and so on, in steps of
    * pageSize.
    */
   public int offset;
   /**
    * True while a follow-up page is in flight, which blocks onScroll from asking again. A
    * non-empty reply or a connection error clears it.
    */
   public boolean loading;
   /**
    * Supplies the start date, end date, type and currency for every report and mail request; each
    * read throws if the filter or the value is null.
    */
   @Inject
   public ReportFareModel filter;
   /**
    * Lazily created view lookup cache, keyed by view id.
    */
   public HashMap viewCache;
   public final int layoutId;

   /**
    * Fixes the layout that the base class inflates through getLayoutResId.
    */
   @Inject
   public ReportFareDetailFragment() {
      super();
      this.layoutId = R.layout.report_fare_detail_frag;
   }

   @Override
   public int getLayoutResId() {
      return this.layoutId;
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(R.menu.action_mail, menu);
      this.mailMenuItem = menu.findItem(R.id.actionMail);
      // The menu must contain actionMail or this throws. The item stays hidden until a non-empty
      // page arrives (or has arrived).
      MenuItem item = this.mailMenuItem;
      if (item == null) {
         Intrinsics.throwNpe();
      }

      item.setVisible(this.adapter != null && !this.adapter.isEmpty());
      super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Any item other than the mail action finishes the host activity; every item is reported as
      // handled.
      if (item.getItemId() == R.id.actionMail) {
         this.showSendMailDialog();
      } else {
         Activity activity = this.getActivity();
         if (activity != null) {
            activity.finish();
         }
      }

      return true;
   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
   }

   @Override
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // Pull-to-refresh is allowed only while the list is scrolled fully to the top, so a downward
      // drag mid-list scrolls instead of refreshing.
      boolean refreshEnabled = true;
      // load the next page once the last item is visible and the current page is full
      if (this.adapter != null && firstVisibleItem + visibleItemCount == totalItemCount && this.adapter.getCount() == this.offset + this.pageSize && !this.loading) {
         // Offset is advanced before the request. Example with pageSize 20: the first page fills
         // the adapter to 20 = 0 + 20, so reaching the bottom asks for offset 20; if that page
         // brings 15 more, 35 no longer equals 40 and paging stops.
         this.offset += this.pageSize;
         this.loading = true;
         this.loadReport();
      }

      // Both checks are needed: the first visible item can be item 0 while it is partly scrolled
      // off, in which case isListAtTop fails.
      if (firstVisibleItem != 0 || !this.isListAtTop()) {
         refreshEnabled = false;
      }

      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) this.findCachedView(R.id.swipe_refresh_list);
      refreshLayout.setEnabled(refreshEnabled);
   }

   @Override
   @SuppressLint({"SetJavaScriptEnabled"})
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Needed for onCreateOptionsMenu to run and add the mail action.
      this.setHasOptionsMenu(true);
      ListView listView = (ListView) this.findCachedView(R.id.lvAllReport);
      listView.setOnScrollListener(this);
      // The first page is requested before the observers below are registered; its result is
      // handled through those same observers.
      this.loadReport();
      ReportFareModel model = this.filter;
      if (model == null) {
         Intrinsics.throwNpe();
      }

      Integer type = model.getType();
      if (type == null) {
         Intrinsics.throwNpe();
      }

      // Uses the filter type to choose the activity title; this throws if the type is null.
      this.showPaymentType(type.intValue());
      this.setFeeLabels();
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) this.findCachedView(R.id.swipe_refresh_list);
      refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         @Override
         public final void onRefresh() {
            TicketAdapter currentAdapter = ReportFareDetailFragment.this.adapter;
            if (currentAdapter != null) {
               currentAdapter.clear();
            }

            ReportFareDetailFragment.this.offset = 0;
            SwipeRefreshLayout layout = (SwipeRefreshLayout) ReportFareDetailFragment.this.findCachedView(R.id.swipe_refresh_list);
            layout.setColorSchemeResources(new int[]{R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary});
            ReportFareDetailFragment.this.loadReport();
         }
      });
      // The no-result view doubles as a retry button; tapping it reloads the page at the current
      // offset.
      TextView noResultView = (TextView) this.findCachedView(R.id.tvNoResultLM);
      UtilsKt.setOnThrottleClickListener(noResultView, new RetryClickListener());
      // Each block below skips silently when the presenter or its LiveData is null. Every observer
      // is bound to the view lifecycle owner, so registration repeats with each new view.
      ReportFareDetailViewModel viewModel = this.getPresenter();
      LiveData2 liveData;
      if (viewModel != null) {
         liveData = viewModel.getDetailSuccess();
         if (liveData != null) {
            liveData.observe(this.getViewLifecycleOwner(), new Observer<ReportResponse>() {
               @Override
               public final void onChanged(ReportResponse response) {
                  ReportFareDetailFragment.this.handleResponse(response);
               }
            });
         }
      }

      // A rejected detail request is treated as an empty result.
      viewModel = this.getPresenter();
      if (viewModel != null) {
         liveData = viewModel.getDetailRejected();
         if (liveData != null) {
            liveData.observe(this.getViewLifecycleOwner(), new Observer<Object>() {
               @Override
               public final void onChanged(Object o) {
                  ReportFareDetailFragment.this.showNoData();
               }
            });
         }
      }

      // A failed detail request shows the retry view and a toast.
      viewModel = this.getPresenter();
      if (viewModel != null) {
         liveData = viewModel.getDetailError();
         if (liveData != null) {
            liveData.observe(this.getViewLifecycleOwner(), new Observer<Object>() {
               @Override
               public final void onChanged(Object o) {
                  ReportFareDetailFragment.this.showConnectionError();
               }
            });
         }
      }

      // The value delivered on success is the address the report was sent to; it is shown in the
      // toast.
      viewModel = this.getPresenter();
      if (viewModel != null) {
         liveData = viewModel.mailSentLiveData();
         if (liveData != null) {
            liveData.observe(this.getViewLifecycleOwner(), new Observer<String>() {
               @Override
               public final void onChanged(String it) {
                  ReportFareDetailFragment.this.showSendMailSuccess(it);
               }
            });
         }
      }

      viewModel = this.getPresenter();
      if (viewModel != null) {
         liveData = viewModel.errorLiveData2();
         if (liveData != null) {
            liveData.observe(this.getViewLifecycleOwner(), new Observer<Object>() {
               @Override
               public final void onChanged(Object o) {
                  ReportFareDetailFragment.this.showSendMailError();
               }
            });
         }
      }

   }

   /**
    * Ends any loading state and shows the retry view. offset was already advanced by onScroll, so
    * a retry requests the same page that failed.
    */
   public final void showConnectionError() {
      this.loading = false;
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) this.findCachedView(R.id.swipe_refresh_list);
      refreshLayout.setRefreshing(false);
      View progressView = this.findCachedView(R.id.pbReport);
      UtilsKt.hide(progressView);
      TextView noResultView = (TextView) this.findCachedView(R.id.tvNoResultLM);
      UtilsKt.show(noResultView);
      FragmentActivity activity = this.getActivity();
      if (activity != null) {
         UtilsKt.showToast(activity, R.string.error_connection, false);
      }

   }

   /**
    * A non-empty page hides the progress and no-data views, shows the list and reveals the mail
    * action. A null or empty ticket list goes to showNoData instead. A null response or data
    * throws.
    */
   public final void handleResponse(ReportResponse response) {
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) this.findCachedView(R.id.swipe_refresh_list);
      refreshLayout.setRefreshing(false);
      if (response == null) {
         Intrinsics.throwNpe();
      }

      ReportResponse.Data data = response.getResponse();
      if (data == null) {
         Intrinsics.throwNpe();
      }

      Collection tickets = data.getTicket();
      if (tickets != null && !tickets.isEmpty()) {
         this.loading = false;
         View progressView = this.findCachedView(R.id.pbReport);
         UtilsKt.hide(progressView);
         SwipeRefreshLayout listLayout = (SwipeRefreshLayout) this.findCachedView(R.id.swipe_refresh_list);
         UtilsKt.show(listLayout);
         TextView noDataView = (TextView) this.findCachedView(R.id.tvNoData);
         UtilsKt.hide(noDataView);
         MenuItem item = this.mailMenuItem;
         // The menu is built with the screen's first frame; a reply that comes sooner leaves it to onCreateOptionsMenu.
         if (item != null) {
            item.setVisible(true);
         }
         // Later pages, and pages after a refresh, append to the existing adapter.
         if (this.adapter != null) {
            this.adapter.addAll(tickets);
            this.adapter.notifyDataSetChanged();
         } else {
            ReportResponse.Data responseData = response.getResponse();
            if (responseData == null) {
               Intrinsics.throwNpe();
            }

            // Without totals the method returns before an adapter exists, so the next non-empty
            // reply takes this branch again.
            ReportTotals total = responseData.getTotal();
            if (total == null) {
               return;
            }

            Context context = this.getContext();
            if (context == null) {
               Intrinsics.throwNpe();
            }

            ReportFareDetailViewModel viewModel = this.getPresenter();
            if (viewModel == null) {
               Intrinsics.throwNpe();
            }

            // The adapter is built from the context, the view model and the totals, then given the
            // first page of tickets.
            TicketAdapter ticketAdapter = new TicketAdapter(context, viewModel, total);
            this.adapter = ticketAdapter;
            ticketAdapter.addAll(tickets);
            ListView listView = (ListView) this.findCachedView(R.id.lvAllReport);
            listView.setAdapter(this.adapter);
            ReportFareModel model = this.filter;
            if (model == null) {
               Intrinsics.throwNpe();
            }

            String currency = model.getCurrency();
            if (currency == null) {
               Intrinsics.throwNpe();
            }

            // Totals are bound only here, once, when the adapter is created.
            this.bindTotals(currency, total);
         }
      } else {
         this.showNoData();
      }

   }

   /**
    * Shows the progress view, hides the retry view and asks the view model for pageSize tickets
    * starting at offset. Any null filter value or a null presenter throws before the request is
    * made.
    */
   public final void loadReport() {
      View progressView = this.findCachedView(R.id.pbReport);
      UtilsKt.show(progressView);
      TextView noResultView = (TextView) this.findCachedView(R.id.tvNoResultLM);
      UtilsKt.hide(noResultView);
      ReportFareModel model = this.filter;
      if (model == null) {
         Intrinsics.throwNpe();
      }

      String startDate = model.getStartDate();
      if (startDate == null) {
         Intrinsics.throwNpe();
      }

      model = this.filter;
      if (model == null) {
         Intrinsics.throwNpe();
      }

      String endDate = model.getEndDate();
      if (endDate == null) {
         Intrinsics.throwNpe();
      }

      model = this.filter;
      if (model == null) {
         Intrinsics.throwNpe();
      }

      String currency = model.getCurrency();
      if (currency == null) {
         Intrinsics.throwNpe();
      }

      model = this.filter;
      if (model == null) {
         Intrinsics.throwNpe();
      }

      Integer type = model.getType();
      if (type == null) {
         Intrinsics.throwNpe();
      }

      int typeValue = type.intValue();
      ReportFareDetailViewModel viewModel = this.getPresenter();
      if (viewModel == null) {
         Intrinsics.throwNpe();
      }

      viewModel.getReportDetail(startDate, endDate, this.offset, this.pageSize, typeValue, currency);
   }

   /**
    * Appends the currency symbol in brackets to every column header of the totals row.
    */
   @SuppressLint({"SetTextI18n"})
   public final void setFeeLabels() {
      CurrencyFormatter formatter = CurrencyFormatter.MoneyFormatter;
      ReportFareModel model = this.filter;
      if (model == null) {
         Intrinsics.throwNpe();
      }

      String currency = model.getCurrency();
      if (currency == null) {
         Intrinsics.throwNpe();
      }

      // For example, a symbol of "€" gives the suffix " (€)", which each header below gets after
      // its string resource.
      String currencySymbol = formatter.getCurrencyInfo(currency).getSymbol();
      String feeSuffix = String.format(" (%s)", Arrays.copyOf(new Object[]{currencySymbol}, 1));
      TextView label = (TextView) this.findCachedView(R.id.tvBBFF);
      label.setText(this.getString(R.string.basic_fare) + feeSuffix);
      label = (TextView) this.findCachedView(R.id.ttRushHour);
      label.setText(this.getString(R.string.surcharge) + feeSuffix);
      label = (TextView) this.findCachedView(R.id.ttTrafic);
      label.setText(this.getString(R.string.heavy_traffic) + feeSuffix);
      label = (TextView) this.findCachedView(R.id.ttAddlFee);
      label.setText(this.getString(R.string.addl_services) + feeSuffix);
      label = (TextView) this.findCachedView(R.id.ttOtherFee);
      label.setText(this.getString(R.string.other_fees) + feeSuffix);
      label = (TextView) this.findCachedView(R.id.ttSubtotal);
      label.setText(this.getString(R.string.subtotal) + feeSuffix);
      label = (TextView) this.findCachedView(R.id.ttAFee);
      label.setText(this.getString(R.string.airport_fee) + feeSuffix);
      label = (TextView) this.findCachedView(R.id.ttMeetDriver);
      label.setText(this.getString(R.string.meet_driver) + feeSuffix);
      label = (TextView) this.findCachedView(R.id.ttTollFee);
      label.setText(this.getString(R.string.toll_fee) + feeSuffix);
      label = (TextView) this.findCachedView(R.id.ttTechFee);
      label.setText(this.getString(R.string.tech_fee) + feeSuffix);
      label = (TextView) this.findCachedView(R.id.tvBC);
      label.setText(this.getString(R.string.booking_fee) + feeSuffix);
      label = (TextView) this.findCachedView(R.id.tvSTax);
      label.setText(this.getString(R.string.sale_tax) + feeSuffix);
      label = (TextView) this.findCachedView(R.id.tvTip);
      label.setText(this.getString(R.string.tips_amt) + feeSuffix);
      label = (TextView) this.findCachedView(R.id.ttPromo);
      label.setText(this.getString(R.string.pro_amount) + feeSuffix);
      label = (TextView) this.findCachedView(R.id.ttTotalAmount);
      label.setText(this.getString(R.string.total_amt) + feeSuffix);
      label = (TextView) this.findCachedView(R.id.ttTotalTipAfterRide);
      label.setText(this.getString(R.string.tip_after_ride) + feeSuffix);
      label = (TextView) this.findCachedView(R.id.ttRidePay);
      label.setText(this.getString(R.string.ride_pay) + feeSuffix);
      label = (TextView) this.findCachedView(R.id.ttGrossEarning);
      label.setText(this.getString(R.string.gross) + feeSuffix);
      label = (TextView) this.findCachedView(R.id.ttTransactionFee);
      label.setText(this.getString(R.string.transaction_fee) + feeSuffix);
      label = (TextView) this.findCachedView(R.id.ttDeduc);
      label.setText(this.getString(R.string.driver_deduc) + feeSuffix);
      label = (TextView) this.findCachedView(R.id.ttNet);
      label.setText(this.getString(R.string.net_earning) + feeSuffix);
   }

   /**
    * An empty list counts as at the top. Otherwise the first child must start exactly at the
    * list's top edge.
    */
   public final boolean isListAtTop() {
      ListView listView = (ListView) this.findCachedView(R.id.lvAllReport);
      return listView.getChildCount() == 0 || ((ListView) this.findCachedView(R.id.lvAllReport)).getChildAt(0).getTop() == 0;
   }

   /**
    * Always stops the refresh spinner and hides the progress view. The list is swapped for the
    * no-data view only when no follow-up page is loading, so an empty later page leaves the loaded
    * tickets on screen.
    */
   public final void showNoData() {
      SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) this.findCachedView(R.id.swipe_refresh_list);
      swipeLayout.setRefreshing(false);
      View progressView = this.findCachedView(R.id.pbReport);
      UtilsKt.hide(progressView);
      if (!this.loading) {
         SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) this.findCachedView(R.id.swipe_refresh_list);
         UtilsKt.hide(refreshLayout);
         TextView noDataView = (TextView) this.findCachedView(R.id.tvNoData);
         UtilsKt.show(noDataView);
         MenuItem item = this.mailMenuItem;
         if (item != null) {
            item.setVisible(false);
         }
      }

   }

   /**
    * Builds the send-report dialog from its own layout and wires its buttons. Without an activity
    * the builder and dialog are null: the listeners are still attached, but nothing is shown.
    */
   @SuppressLint({"InflateParams"})
   public final void showSendMailDialog() {
      FragmentActivity activity = this.getActivity();
      AlertDialog.Builder dialogBuilder = activity != null ? UtilsKt.createAlertDialogBuilder(activity) : null;
      View container = this.getLayoutInflater().inflate(R.layout.send_mail_dialog, null, false);
      EditText edtEmail = (EditText) container.findViewById(R.id.edtMail);
      Button btnSend = (Button) container.findViewById(R.id.btnSend);
      Button btnCancel = (Button) container.findViewById(R.id.btnCancel);
      ImageView imvclean = (ImageView) container.findViewById(R.id.imvClean);
      if (dialogBuilder != null) {
         dialogBuilder.setView(container);
      }

      AlertDialog dialog = dialogBuilder != null ? dialogBuilder.create() : null;
      if (dialog != null) {
         // Touches outside the dialog don't close it; the cancel button does.
         dialog.setCanceledOnTouchOutside(false);
      }

      // Send trims the address and sends the report; cancel dismisses; the clean icon empties the
      // field and disables send; each text change re-checks whether the address is valid to enable
      // send.
      UtilsKt.setOnThrottleClickListener(btnSend, new SendMailClickListener(edtEmail, dialog));
      UtilsKt.setOnThrottleClickListener(btnCancel, new DismissDialogClickListener(dialog));
      UtilsKt.setOnThrottleClickListener(imvclean, new ClearMailClickListener(edtEmail, btnSend));
      UtilsKt.onTextChanged(edtEmail, new MailValidityListener(btnSend));
      if (dialog != null) {
         dialog.show();
      }

   }

   /**
    * Reports a failed mail request as a toast, and only while an activity is attached.
    */
   public final void showSendMailError() {
      FragmentActivity activity = this.getActivity();
      if (activity != null) {
         UtilsKt.showToast(activity, R.string.send_report_error, false);
      }

   }

   /**
    * Inserts the address into the success message; nothing is shown if the fragment has no
    * activity.
    */
   public final void showSendMailSuccess(String mail) {
      FragmentActivity activity = this.getActivity();
      if (activity != null) {
         UtilsKt.showToast(activity, this.getString(R.string.send_report_ok, new Object[]{mail}), false);
      }

   }

   /**
    * Maps the filter type codes 0 to 15 to a title string; any other value leaves the current
    * title unchanged.
    */
   public final void showPaymentType(int type) {
      switch(type) {
      case 0:
         this.setActivityTitle(this.getString(R.string.all));
         break;
      case 1:
         this.setActivityTitle(this.getString(R.string.personal_card));
         break;
      case 2:
         this.setActivityTitle(this.getString(R.string.cash));
         break;
      case 3:
         this.setActivityTitle(this.getString(R.string.canceled));
         break;
      case 4:
         this.setActivityTitle(this.getString(R.string.noshow));
         break;
      case 5:
         this.setActivityTitle(this.getString(R.string.incident));
         break;
      case 6:
         this.setActivityTitle(this.getString(R.string.fleet_card));
         break;
      case 7:
         this.setActivityTitle(this.getString(R.string.mDispatcher_card));
         break;
      case 8:
         this.setActivityTitle(this.getString(R.string.corporate_card));
         break;
      case 9:
         this.setActivityTitle(this.getString(R.string.direct_billing));
         break;
      case 10:
         this.setActivityTitle(this.getString(R.string.corporate_prepaid));
         break;
      case 11:
         this.setActivityTitle(this.getString(R.string.qr_payment));
         break;
      case 12:
         this.setActivityTitle(this.getString(R.string.apple_pay));
         break;
      case 13:
         this.setActivityTitle(this.getString(R.string.credit_external));
         break;
      case 14:
         this.setActivityTitle(this.getString(R.string.wallet));
         break;
      case 15:
         this.setActivityTitle(this.getString(R.string.tng_ewallet));
      }

   }

   /**
    * Fills the totals row: the receipt count as a plain number and each amount formatted with
    * formatMoney in the filter currency. Any required amount that is null throws.
    */
   public final void bindTotals(String currency, ReportTotals total) {
      TextView label = (TextView) this.findCachedView(R.id.tvTotalNumber);
      label.setText(String.valueOf(total.getTotalReceipts()));
      label = (TextView) this.findCachedView(R.id.tvTotalFare);
      CurrencyFormatter formatter = CurrencyFormatter.MoneyFormatter;
      if (total.getFare() == null) {
         Intrinsics.throwNpe();
      }

      label.setText(formatter.formatMoney(currency, total.getFare().doubleValue()));
      label = (TextView) this.findCachedView(R.id.tvTotalBookingFee);
      formatter = CurrencyFormatter.MoneyFormatter;
      if (total.getPartnerCommission() == null) {
         Intrinsics.throwNpe();
      }

      label.setText(formatter.formatMoney(currency, total.getPartnerCommission().doubleValue()));
      label = (TextView) this.findCachedView(R.id.tvTotalPromo);
      formatter = CurrencyFormatter.MoneyFormatter;
      if (total.getPromoAmount() == null) {
         Intrinsics.throwNpe();
      }

      label.setText(formatter.formatMoney(currency, total.getPromoAmount().doubleValue()));
      label = (TextView) this.findCachedView(R.id.tvTotalAmout);
      formatter = CurrencyFormatter.MoneyFormatter;
      if (total.getTotal() == null) {
         Intrinsics.throwNpe();
      }

      label.setText(formatter.formatMoney(currency, total.getTotal().doubleValue()));
      label = (TextView) this.findCachedView(R.id.tvTotalTipAfterRide);
      formatter = CurrencyFormatter.MoneyFormatter;
      if (total.getTipAfterCompleted() == null) {
         Intrinsics.throwNpe();
      }

      label.setText(formatter.formatMoney(currency, total.getTipAfterCompleted().doubleValue()));
      label = (TextView) this.findCachedView(R.id.tvTotalSubtotal);
      formatter = CurrencyFormatter.MoneyFormatter;
      if (total.getSubTotal() == null) {
         Intrinsics.throwNpe();
      }

      label.setText(formatter.formatMoney(currency, total.getSubTotal().doubleValue()));
      label = (TextView) this.findCachedView(R.id.tvTotalNetEarning);
      formatter = CurrencyFormatter.MoneyFormatter;
      if (total.getNetEarning() == null) {
         Intrinsics.throwNpe();
      }

      label.setText(formatter.formatMoney(currency, total.getNetEarning().doubleValue()));
      label = (TextView) this.findCachedView(R.id.tvTotalGrossEarning);
      formatter = CurrencyFormatter.MoneyFormatter;
      if (total.getGrossEarning() == null) {
         Intrinsics.throwNpe();
      }

      label.setText(formatter.formatMoney(currency, total.getGrossEarning().doubleValue()));
      label = (TextView) this.findCachedView(R.id.tvTotalRidePay);
      formatter = CurrencyFormatter.MoneyFormatter;
      if (total.getRidePayment() == null) {
         Intrinsics.throwNpe();
      }

      label.setText(formatter.formatMoney(currency, total.getRidePayment().doubleValue()));
      ReportFareDetailViewModel viewModel = this.getPresenter();
      if (viewModel == null) {
         Intrinsics.throwNpe();
      }

      TextView totalView;
      // Optional columns hide both the value view and its header label. The transaction fee column
      // depends on canSendReport, and the driver deduction column below depends on
      // canExportReport.
      if (viewModel.canSendReport()) {
         totalView = (TextView) this.findCachedView(R.id.tvTotalTransactionFee);
         formatter = CurrencyFormatter.MoneyFormatter;
         if (total.getTransactionFee() == null) {
            Intrinsics.throwNpe();
         }

         totalView.setText(formatter.formatMoney(currency, total.getTransactionFee().doubleValue()));
      } else {
         totalView = (TextView) this.findCachedView(R.id.tvTotalTransactionFee);
         UtilsKt.hide(totalView);
         totalView = (TextView) this.findCachedView(R.id.ttTransactionFee);
         UtilsKt.hide(totalView);
      }

      ReportFareDetailViewModel presenter = this.getPresenter();
      if (presenter == null) {
         Intrinsics.throwNpe();
      }

      if (presenter.canExportReport()) {
         totalView = (TextView) this.findCachedView(R.id.tvTotalDeduc);
         formatter = CurrencyFormatter.MoneyFormatter;
         if (total.getDriverDeduction() == null) {
            Intrinsics.throwNpe();
         }

         totalView.setText(formatter.formatMoney(currency, total.getDriverDeduction().doubleValue()));
      } else {
         totalView = (TextView) this.findCachedView(R.id.tvTotalDeduc);
         UtilsKt.hide(totalView);
         totalView = (TextView) this.findCachedView(R.id.ttDeduc);
         UtilsKt.hide(totalView);
      }

      // The remaining columns each depend on an active flag in the totals; a null flag throws, and
      // so does a null amount when its flag is true.
      if (total.getTechFeeActive() == null) {
         Intrinsics.throwNpe();
      }

      if (total.getTechFeeActive().booleanValue()) {
         totalView = (TextView) this.findCachedView(R.id.tvTotalTechFee);
         formatter = CurrencyFormatter.MoneyFormatter;
         if (total.getTechFee() == null) {
            Intrinsics.throwNpe();
         }

         totalView.setText(formatter.formatMoney(currency, total.getTechFee().doubleValue()));
      } else {
         totalView = (TextView) this.findCachedView(R.id.tvTotalTechFee);
         UtilsKt.hide(totalView);
         totalView = (TextView) this.findCachedView(R.id.ttTechFee);
         UtilsKt.hide(totalView);
      }

      if (total.getTaxActive() == null) {
         Intrinsics.throwNpe();
      }

      if (total.getTaxActive().booleanValue()) {
         totalView = (TextView) this.findCachedView(R.id.tvTotalTax);
         formatter = CurrencyFormatter.MoneyFormatter;
         if (total.getTax() == null) {
            Intrinsics.throwNpe();
         }

         totalView.setText(formatter.formatMoney(currency, total.getTax().doubleValue()));
      } else {
         totalView = (TextView) this.findCachedView(R.id.tvTotalTax);
         UtilsKt.hide(totalView);
         totalView = (TextView) this.findCachedView(R.id.tvSTax);
         UtilsKt.hide(totalView);
      }

      if (total.getAirportActive() == null) {
         Intrinsics.throwNpe();
      }

      if (total.getAirportActive().booleanValue()) {
         totalView = (TextView) this.findCachedView(R.id.tvTotalAirport);
         formatter = CurrencyFormatter.MoneyFormatter;
         if (total.getAirportSurcharge() == null) {
            Intrinsics.throwNpe();
         }

         totalView.setText(formatter.formatMoney(currency, total.getAirportSurcharge().doubleValue()));
      } else {
         totalView = (TextView) this.findCachedView(R.id.tvTotalAirport);
         UtilsKt.hide(totalView);
         totalView = (TextView) this.findCachedView(R.id.ttAFee);
         UtilsKt.hide(totalView);
      }

      if (total.getMeetDriverActive() == null) {
         Intrinsics.throwNpe();
      }

      if (total.getMeetDriverActive().booleanValue()) {
         totalView = (TextView) this.findCachedView(R.id.tvTotalMeetDriver);
         formatter = CurrencyFormatter.MoneyFormatter;
         if (total.getMeetDriverFee() == null) {
            Intrinsics.throwNpe();
         }

         totalView.setText(formatter.formatMoney(currency, total.getMeetDriverFee().doubleValue()));
      } else {
         totalView = (TextView) this.findCachedView(R.id.tvTotalMeetDriver);
         UtilsKt.hide(totalView);
         totalView = (TextView) this.findCachedView(R.id.ttMeetDriver);
         UtilsKt.hide(totalView);
      }

      if (total.getTipActive() == null) {
         Intrinsics.throwNpe();
      }

      if (total.getTipActive().booleanValue()) {
         totalView = (TextView) this.findCachedView(R.id.tvTotalTips);
         formatter = CurrencyFormatter.MoneyFormatter;
         if (total.getTip() == null) {
            Intrinsics.throwNpe();
         }

         totalView.setText(formatter.formatMoney(currency, total.getTip().doubleValue()));
      } else {
         totalView = (TextView) this.findCachedView(R.id.tvTotalTips);
         UtilsKt.hide(totalView);
         totalView = (TextView) this.findCachedView(R.id.tvTip);
         UtilsKt.hide(totalView);
      }

      if (total.getTollFeeActive() == null) {
         Intrinsics.throwNpe();
      }

      if (total.getTollFeeActive().booleanValue()) {
         totalView = (TextView) this.findCachedView(R.id.tvTotalTollFee);
         formatter = CurrencyFormatter.MoneyFormatter;
         if (total.getTollFee() == null) {
            Intrinsics.throwNpe();
         }

         totalView.setText(formatter.formatMoney(currency, total.getTollFee().doubleValue()));
      } else {
         totalView = (TextView) this.findCachedView(R.id.tvTotalTollFee);
         UtilsKt.hide(totalView);
         totalView = (TextView) this.findCachedView(R.id.ttTollFee);
         UtilsKt.hide(totalView);
      }

   }

   /**
    * Forgets all cached views so that lookups after view recreation go to the new layout.
    */
   @Override
   public void clearCache() {
      HashMap cache = this.viewCache;
      if (cache != null) {
         cache.clear();
      }

   }

   /**
    * Returns the view with this id and caches it on first lookup; a second call for the same id
    * reuses the stored view. Without a fragment view it returns null, and callers that cast and
    * use the result would then throw.
    */
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View cached = (View) this.viewCache.get(id);
      // A null result from findViewById is stored, but it is looked up again on the next call
      // because null counts as missing.
      if (cached == null) {
         View root = this.getView();
         if (root == null) {
            return null;
         }

         cached = root.findViewById(id);
         this.viewCache.put(id, cached);
      }

      return cached;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Cleared after the view is destroyed so that no cached views from the old layout are
      // reused.
      this.clearCache();
   }

   /**
    * Send action of the mail dialog; it reads the address and the filter when clicked, not when
    * the dialog is built.
    */
   final class SendMailClickListener extends Lambda implements Function1 {
      public final EditText $edtEmail;
      public final AlertDialog $dialog;

      @Override
      public Object invoke(Object view) {
         this.invoke((View) view);
         return Unit.INSTANCE;
      }

      public final void invoke(View it) {
         CharSequence text = this.$edtEmail.getText().toString();
         // trim leading and trailing characters up to ' '
         int end = text.length() - 1;
         int start = 0;
         boolean startFound = false;
         while (start <= end) {
            boolean isBlank = Intrinsics.compare(text.charAt(!startFound ? start : end), 32) <= 0;
            if (!startFound) {
               if (!isBlank) {
                  startFound = true;
               } else {
                  ++start;
               }
               continue;
            }

            if (!isBlank) {
               break;
            }

            --end;
         }

         String email = text.subSequence(start, end + 1).toString();
         ReportFareDetailViewModel viewModel = ReportFareDetailFragment.this.getPresenter();
         if (viewModel == null) {
            Intrinsics.throwNpe();
         }

         ReportFareModel model = ReportFareDetailFragment.this.filter;
         if (model == null) {
            Intrinsics.throwNpe();
         }

         String startDate = model.getStartDate();
         if (startDate == null) {
            Intrinsics.throwNpe();
         }

         model = ReportFareDetailFragment.this.filter;
         if (model == null) {
            Intrinsics.throwNpe();
         }

         String endDate = model.getEndDate();
         if (endDate == null) {
            Intrinsics.throwNpe();
         }

         model = ReportFareDetailFragment.this.filter;
         if (model == null) {
            Intrinsics.throwNpe();
         }

         Integer type = model.getType();
         if (type == null) {
            Intrinsics.throwNpe();
         }

         int typeValue = type.intValue();
         model = ReportFareDetailFragment.this.filter;
         if (model == null) {
            Intrinsics.throwNpe();
         }

         String currency = model.getCurrency();
         if (currency == null) {
            Intrinsics.throwNpe();
         }

         // The dialog is dismissed right after the request; the result arrives later through the
         // fragment's mail observers as a toast.
         viewModel.sendMailReport(email, startDate, endDate, typeValue, currency);
         AlertDialog dialog = this.$dialog;
         if (dialog != null) {
            dialog.dismiss();
         }

      }

      SendMailClickListener(EditText edtEmail, AlertDialog dialog) {
         super(1);
         this.$edtEmail = edtEmail;
         this.$dialog = dialog;
      }
   }

   /**
    * Retry action for the no-result view; it reloads at the current offset without changing it.
    */
   final class RetryClickListener extends Lambda implements Function1 {
      @Override
      public Object invoke(Object view) {
         this.invoke((View) view);
         return Unit.INSTANCE;
      }

      public final void invoke(View it) {
         ReportFareDetailFragment.this.loadReport();
      }

      RetryClickListener() {
         super(1);
      }
   }
}
