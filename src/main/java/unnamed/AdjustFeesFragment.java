/*
 * Lets the driver adjust a booking's fares before saving it. onViewCreated loads the ticket into
 * receipt, and bindFeeViews fills and wires the fee rows. Each edit (fee dialog, services dialog,
 * heavy traffic switch, note text) writes to receipt and enables Save; amount edits also rerun
 * updateSubTotal. saveReceipt checks the subtotal against the payment limit, hands receipt and any
 * chosen services to the presenter, and removes the fragment. Views are looked up through
 * findCachedView, whose map is cleared in onDestroyView.
 */
package unnamed;

import kotlin.Unit;
import androidx.fragment.app.FragmentActivity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvalix.driver.Header;
import com.woma.driver.R;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;
import kotlin.text.StringsKt;

/**
 * Adjust fees Fragment.
 **/
public final class AdjustFeesFragment extends BaseFragment<BooksViewModel> {
    @Inject
    public AdjustFeesFragment() {
        // Required empty constructor
    }

    /**
     * Read in onViewCreated to fetch the ticket, so setBookId must run before the view is created.
     */
    public String bookId;
    /**
     * Service list set by the caller or by the services dialog; while it is null, the book's own
     * services are shown and saveReceipt sends no service update.
     */
    public ArrayList<ServiceItem> services;
    /**
     * Working booking that every edit writes to; it stays null when onViewCreated finds no ticket.
     */
    public Booking receipt;

    @Override
    public int getLayoutResId() {
        return R.layout.payment_sub_total_frag;
    }

    @Override
    public boolean isLoadingEnabled() {
        return getPresenter().consumeReloadFlag();
    }

    /**
     * Builds an estimated total with getTotal from the given total, the airport flag, the toll fee
     * and the payment method for the booking's currency. It returns false only when no-show is
     * enabled and that estimate is above the fare limit; with a limit of 50 and an estimate of 55
     * it shows an alert and returns false. With no-show disabled it always returns true.
     */
    public boolean isWithinPaymentLimit(double total) {
        double estimateTotal = receipt.getTotal(
                total, receipt.getAirportActive(), receipt.getTollFee(),
                getPresenter().getPaymentMethod(receipt.getCurrencyISO())
        );
        if (getPresenter().isNoShowEnabled()) {
            double fareLimit = getPresenter().getBookFare(receipt.getCurrencyISO());
            if (estimateTotal > fareLimit) {
                FragmentActivity activity = getActivity();
                // When the fragment is detached the alert is skipped, but false is still returned.
                if (activity != null) {
                    String message = getString(
                            R.string.payment_over_limit,
                            CurrencyFormatter.INSTANCE.format(
                                    receipt.getCurrencyISO(),
                                    fareLimit
                            )
                    );
                    UtilsKt.showAlert(activity, message);
                }
                return false;
            }
        }
        return true;
    }

    @SuppressLint("InflateParams")
    public void showFeeEditDialog(final double fare, final int type, final TextView tvValue) {
        View dialogEditFee = getLayoutInflater().inflate(R.layout.payment_edit_dialog, null);
        TextView tvTitle = dialogEditFee.findViewById(R.id.tvTitle);
        String txtFare = fare > 0 ? String.valueOf(fare) : "";
        // Shows whole amounts without a trailing ".0", so 12.0 becomes "12"; a zero or negative
        // fare starts as an empty field.
        if (StringsKt.endsWith(txtFare, ".0", false)) {
            txtFare = StringsKt.replace(txtFare, ".0", "", false);
        }
        // The input limit only applies to other fees
        boolean limitActive = false;
        if (type != 1) {
            limitActive = receipt.getOtherFeeLimitDriverInputActive();
        }
        // Read for both types, but it only takes effect when limitActive is true.
        double driverInputLimit = receipt.getOtherFeeDriverCanInput();
        final EditText edtOtherFee = dialogEditFee.findViewById(R.id.edtOtherFee);
        final View btnEdit = dialogEditFee.findViewById(R.id.btnEdit);
        View btnCancel = dialogEditFee.findViewById(R.id.btnCancel);
        View imvClean = dialogEditFee.findViewById(R.id.imvClean);
        UtilsKt.setOnClick(imvClean, new ClearOtherFeeListener(edtOtherFee));
        tvTitle.setText(
                type != 1 ?
                        getString(R.string.other_fees) :
                        getString(R.string.basic_fare)
        );
        // Registered before the field is prefilled, so the initial text also passes through the
        // watcher and an empty field starts with the confirm button disabled.
        UtilsKt.addTextChangedListener(edtOtherFee,
                new FeeInputWatcher(btnEdit, limitActive, driverInputLimit));
        edtOtherFee.setText(txtFare);
        // Puts the cursor after the prefilled amount.
        edtOtherFee.setSelection(txtFare.length());

        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder builder = UtilsKt.createAlertDialogBuilder(activity);
            // The dialog appears only when an activity is attached and the builder helper returns
            // a builder.
            if (builder != null) {
                builder.setView(dialogEditFee);
                final AlertDialog dialog = builder.show();
                UtilsKt.setOnClick(btnEdit, view -> {
                    // btnEdit is enabled only for non-empty text that passes the Intrinsics.areEqual check
                    // against "." and stays within the limit when one is active.
                    double otherFee = Double.parseDouble(
                            edtOtherFee.getText().toString()
                    );
                    // Writes to the field matching the dialog's type. Save is then enabled and the
                    // subtotal is recomputed with the new amount.
                    if (type != 1) {
                        receipt.setOtherFees(otherFee);
                    } else {
                        receipt.setFare(otherFee);
                    }
                    tvValue.setText(CurrencyFormatter.INSTANCE.format(
                            receipt.getCurrencyISO(),
                            otherFee
                    ));

                    onReceiptEdited();
                    updateSubTotal();
                    dialog.cancel();
                    return Unit.INSTANCE;
                });
                // Cancel leaves receipt unchanged, closes the dialog and calls refreshActivity.
                UtilsKt.setOnClick(btnCancel, view -> {
                    dialog.cancel();
                    refreshActivity();
                    return Unit.INSTANCE;
                });
                requestKeyboard(edtOtherFee);
            }
        }
    }

    /**
     * Any edit unlocks Save, which onViewCreated starts disabled.
     */
    public void onReceiptEdited() {
        AppCompatButton btnSave = (AppCompatButton) findCachedView(R.id.btn_save);
        btnSave.setEnabled(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When no ticket comes back for bookId, no views are bound and receipt keeps its previous
        // value.
        Booking ticket = DeviceUtil.INSTANCE.deepCopy(getPresenter().getTicket(bookId));
        if (ticket != null) {
            receipt = ticket;
            setHeader((Header) findCachedView(R.id.header));
            String headTitle = getString(R.string.adjust_fees);
            this.setActivityTitle(headTitle);
            bindFeeViews();

            UtilsKt.setOnClick(findCachedView(R.id.btn_save), it -> {
                saveReceipt();
                return Unit.INSTANCE;
            });
            AppCompatButton btnSave = (AppCompatButton) findCachedView(R.id.btn_save);
            // Save stays off until the first change calls onReceiptEdited.
            btnSave.setEnabled(false);
        }
    }

    public Booking getReceipt() {
        return receipt;
    }

    /**
     * Fills each fee row from receipt, hides the rows the booking does not allow, wires the click
     * and change handlers, and ends with updateSubTotal; receipt must already be set.
     */
    public void bindFeeViews() {
        String currencyISO = receipt.getCurrencyISO();
        // Basic Fare
        TextView tvBasicFare = (TextView) findCachedView(R.id.tvBasicFee);
        tvBasicFare.setText(CurrencyFormatter.INSTANCE.format(currencyISO, receipt.getFare()));
        // When basic fare editing is off, the row is hidden and its label disabled, so its click
        // cannot open the edit dialog.
        if (!receipt.getEditBasicFare()) {
            UtilsKt.hide(findCachedView(R.id.tvBasicFee));
            UtilsKt.hide(findCachedView(R.id.tvBasicFeeTitle));
            UtilsKt.hide(findCachedView(R.id.viewBasicFee));
        }
        tvBasicFare.setEnabled(receipt.getEditBasicFare());
        // Surcharge
        TextView tvSurcharge = (TextView) findCachedView(R.id.tvSurcharge);
        // The surcharge row is hidden here, although updateSubTotal still writes its text.
        tvSurcharge.setVisibility(View.GONE);
        TextView tvSurchargeTitle = (TextView) findCachedView(R.id.tvSurchargeTitle);
        tvSurchargeTitle.setVisibility(View.GONE);
        View viewSurcharge = findCachedView(R.id.viewSurcharge);
        viewSurcharge.setVisibility(View.GONE);
        // Heavy Traffic
        if (receipt.getHeavyTrafficActive()) {
            SwitchCompat scHeavyTraffic = (SwitchCompat) findCachedView(R.id.scHeavyTraffic);
            scHeavyTraffic.setChecked(receipt.isHeavyTraffic());
        } else {
            UtilsKt.hide(findCachedView(R.id.tvHeavyTrafficTitle));
            UtilsKt.hide(findCachedView(R.id.scHeavyTraffic));
            UtilsKt.hide(findCachedView(R.id.viewHeavyTraffic));
        }
        // Additional Services
        Booking2 book = getPresenter().getBook(receipt.getBookId());
        ArrayList<ServiceItem> szList;
        // Precedence is the services field, then the book's services, then none.
        if (services != null) {
            szList = services;
        } else if (book != null) {
            szList = book.getServices();
        } else {
            szList = null;
        }

        // Shown only when at least one service is not compulsory
        boolean shouldHide = true;
        // Matching is case-insensitive, so a list holding only "Compulsory" and "compulsory" keeps
        // the row hidden, while any other type shows it. A null or empty list also hides it.
        if (szList != null && !szList.isEmpty()) {
            for (ServiceItem input : szList) {
                if (!StringsKt.equals("Compulsory", input.getType(), true)) {
                    shouldHide = false;
                    break;
                }
            }
        }
        if (shouldHide) {
            UtilsKt.hide(findCachedView(R.id.tvAddServicesTitle));
            UtilsKt.hide(findCachedView(R.id.tvAddServices));
            UtilsKt.hide(findCachedView(R.id.imgAddService));
            UtilsKt.hide(findCachedView(R.id.viewAddService));
        } else {
            TextView tvAddServiceFee = (TextView) findCachedView(R.id.tvAddServices);
            tvAddServiceFee.setText(CurrencyFormatter.INSTANCE.format(
                    currencyISO,
                    receipt.getServiceFee())
            );
        }
        // Other Fee
        boolean enableOtherFees = receipt.getOtherFeeActive() && receipt.getEditOtherFees();
        // The other fee row is shown only when other fees are both active and editable.
        if (enableOtherFees) {
            TextView tvOtherFee = (TextView) findCachedView(R.id.tvOtherFee);
            tvOtherFee.setText(CurrencyFormatter.INSTANCE.format(
                    currencyISO,
                    receipt.getOtherFees()
            ));
        } else {
            UtilsKt.hide(findCachedView(R.id.tvOtherFeeTitle));
            UtilsKt.hide(findCachedView(R.id.tvOtherFee));
            UtilsKt.hide(findCachedView(R.id.edtOtherFee));
        }
        // Other Fee Details
        if (receipt.getAddNote()) {
            ((EditText) findCachedView(R.id.edtOtherFee)).setText(receipt.getOtherFeeDetail());
            UtilsKt.show(findCachedView(R.id.edtOtherFee));
        } else {
            UtilsKt.hide(findCachedView(R.id.edtOtherFee));
        }
        // Added after the note is filled, so the initial text does not enable Save. Each later
        // change enables Save and stores the text as the other fee detail without touching the
        // subtotal.
        UtilsKt.addTextChangedListener((EditText) findCachedView(R.id.edtOtherFee), it -> {
            onReceiptEdited();
            receipt.setOtherFeeDetail((String) it);

            return Unit.INSTANCE;
        });
        TextView tvOtherFee = (TextView) findCachedView(R.id.tvOtherFee);
        // Disabled when other fee editing is off, which keeps its click from opening the dialog.
        tvOtherFee.setEnabled(receipt.getEditOtherFees());

        UtilsKt.setOnClick(tvBasicFare, view -> {
            // Type 1 selects the basic fare branch of showFeeEditDialog.
            showFeeEditDialog(receipt.getFare(), 1, tvBasicFare);
            return Unit.INSTANCE;
        });
        UtilsKt.setOnClick(tvOtherFee, view -> {
            // Any type other than 1, here 2, selects the other fees branch.
            showFeeEditDialog(receipt.getOtherFees(), 2, tvOtherFee);
            return Unit.INSTANCE;
        });
        ImageView imgAddService = (ImageView) findCachedView(R.id.imgAddService);
        UtilsKt.setOnClick(imgAddService, view -> {
            showAddServicesDialog();
            return Unit.INSTANCE;
        });
        SwitchCompat scHeavyTraffic = (SwitchCompat) findCachedView(R.id.scHeavyTraffic);
        // Stores the flag, enables Save and recomputes; updateSubTotal reads the switch state
        // itself rather than receipt.
        scHeavyTraffic.setOnCheckedChangeListener((compoundButton, b) -> {
            receipt.setHeavyTraffic(b);

            onReceiptEdited();
            updateSubTotal();
        });
        // The subtotal row is hidden, yet updateSubTotal keeps its text current.
        UtilsKt.hide(findCachedView(R.id.tvSubTotal));
        UtilsKt.hide(findCachedView(R.id.tvSubTotalTitle));
        updateSubTotal();
    }

    /**
     * Sums fare, surcharge, other fees, service fee and, if the switch is checked, the heavy
     * traffic amount, then rounds to 2 decimals. For example, 8 + 1.5 + 0 + 0 + 0.25 gives 9.75.
     */
    public void updateSubTotal() {
        String currencyISO = receipt.getCurrencyISO();
        double rushHour = receipt.getSurchargeValue();

        double heavyTraffic = 0;
        SwitchCompat scHeavyTraffic = (SwitchCompat) findCachedView(R.id.scHeavyTraffic);
        if (scHeavyTraffic.isChecked()) {
            heavyTraffic = receipt.getHeavyTraffic();
        }
        double subtotal =
                CurrencyFormatter.INSTANCE.round(
                        ((receipt.getFare() + rushHour + receipt.getOtherFees() + heavyTraffic)
                                + receipt.getServiceFee()),
                        2
                );

        // A subtotal at or below the minimum is raised to it: with a minimum of 10, 9.75 becomes
        // 10. The same minimum field is then set to 1 when the minimum applied and to 0 otherwise,
        // and later calls compare against that stored value.
        if (subtotal <= receipt.getMinimum()) {
            subtotal = receipt.getMinimum();
            receipt.setMinimum(1);
            UtilsKt.show(findCachedView(R.id.tvSubTotalMinimum));
        } else {
            receipt.setMinimum(0);
            UtilsKt.hide(findCachedView(R.id.tvSubTotalMinimum));
        }

        TextView tvSurcharge = (TextView) findCachedView(R.id.tvSurcharge);
        tvSurcharge.setText(CurrencyFormatter.INSTANCE.format(currencyISO, rushHour));

        TextView tvSubTotal = (TextView) findCachedView(R.id.tvSubTotal);
        tvSubTotal.setText(CurrencyFormatter.INSTANCE.format(currencyISO, subtotal));
        // saveReceipt checks this stored subtotal, so it must be updated after every amount
        // change.
        receipt.setSubTotal(subtotal);
        receipt.setRushHour(rushHour);
    }

    public void saveReceipt() {
        // When the limit check fails, nothing is stored and the fragment stays open.
        if (isWithinPaymentLimit(receipt.getSubTotal())) {
            // Check and update additional services
            if (services != null) {
                getPresenter().updateServices(receipt.getBookId(), services);
            }
            getPresenter().storeTicketAndNotify(receipt);
            // Removing the fragment returns to the job screen.
            getParentFragmentManager().beginTransaction().remove(this).commit(); // back to the job
        }
    }

    public void setBookId(String id) {
        bookId = id;
    }

    public void setServices(ArrayList<ServiceItem> serviceList) {
        services = serviceList;
    }

    @SuppressLint("InflateParams")
    public void showAddServicesDialog() {
        Booking2 book = getPresenter().getBook(receipt.getBookId());
        if (book != null) {
            ArrayList<ServiceItem> serviceList;
            if (services != null) {
                serviceList = services;
            } else {
                serviceList = book.getServices();
            }
            if (serviceList != null && !serviceList.isEmpty()) {
                AlertDialog.Builder dialogBuilder =
                        UtilsKt.createAlertDialogBuilder(getActivity());
                View dialogView = this.getLayoutInflater().inflate(
                        R.layout.add_services_dialog, null, false);
                RecyclerView rvAddService = dialogView.findViewById(R.id.rvAddService);
                Button btnOk = dialogView.findViewById(R.id.btnOk);
                Button btnCancel = dialogView.findViewById(R.id.btnCancel);
                dialogBuilder.setView(dialogView);
                if (rvAddService != null) {
                    Context context = rvAddService.getContext();
                    rvAddService.setLayoutManager(new LinearLayoutManager(context));
                    String currencyISO = receipt.getCurrencyISO();
                    ServicesAdapter adapter = new ServicesAdapter(serviceList, currencyISO, false);
                    rvAddService.setAdapter(adapter);
                }
                final AlertDialog alterDialog = dialogBuilder.create();
                UtilsKt.setOnClick(btnOk, view -> {
                    // Sum the fees of the selected services
                    double serviceFee = 0.0;
                    // Only active items count: two active services at 3.5 and 1.5 plus an inactive
                    // one at 2 give 5.0.
                    for (ServiceItem value : serviceList) {
                        if (value.getActive()) {
                            serviceFee += value.getFee();
                        }
                    }
                    // Keeps the list so later dialogs, bindFeeViews and saveReceipt use it instead
                    // of the book's.
                    services = serviceList;
                    receipt.setServiceFee(serviceFee);
                    TextView tvAddServices = (TextView) findCachedView(R.id.tvAddServices);
                    tvAddServices.setText(CurrencyFormatter.INSTANCE.format(
                            receipt.getCurrencyISO(),
                            receipt.getServiceFee())
                    );

                    onReceiptEdited();
                    updateSubTotal();
                    alterDialog.cancel();
                    return Unit.INSTANCE;
                });
                // Cancel only closes the dialog; services and the service fee are left as they
                // were.
                UtilsKt.setOnClick(btnCancel, new CancelDialogListener(alterDialog));
                alterDialog.show();
            }
        }
    }

    @Override
    public void clearCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Raw map from view id to view, created lazily by findCachedView.
     */
    public HashMap viewCache;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed stops a recreated view from being served views of
        // the old hierarchy.
        this.clearCache();
    }

    /**
     * Returns the cached view for viewId, or else finds it in the fragment's root view and caches
     * it. It returns null without caching when the fragment has no view; a null lookup is stored,
     * but because get then returns null it is searched again on the next call.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.getView();
            if (view == null) {
                return null;
            }

            view = view.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }
}
