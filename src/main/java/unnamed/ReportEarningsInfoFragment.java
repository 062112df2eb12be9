/*
 * Shows one earnings report. The injected Response supplies the amounts as strings, and the
 * injected Bundle supplies the currency code and the screen title. onViewCreated reads the Bundle
 * and then calls populateEarnings, which parses and formats each amount and hides the cash,
 * transaction fee, deduction and referral rows that the presenter reports as off. Views are looked
 * up once through findCachedViewById and kept in viewCache until onDestroyView empties it. The
 * info menu item opens a dialog that explains the earning terms, and any other item finishes the
 * host activity.
 */
package unnamed;

import static java.util.Objects.requireNonNull;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvalix.driver.ui.referral.report.ReferralReportActivity;
import com.woma.driver.R;

import java.util.HashMap;

import javax.inject.Inject;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import kotlin.Unit;

/*
* Report earnings info fragment
* */
public final class ReportEarningsInfoFragment extends BaseFragment<EarningViewModel> {
	/**
	 * populateEarnings reads this without a null check, so it must be injected before the view is
	 * created.
	 */
	@Inject public Response reportResponse;
	/**
	 * Supplies the "iso" and "title" keys read in onViewCreated.
	 */
	@Inject public Bundle bundle;
	// views already looked up, keyed by id
	public HashMap<Integer, View> viewCache;
	/**
	 * Stays empty until onViewCreated copies in the "iso" value; every formatted amount and the
	 * referral report intent use it.
	 */
	public String currencyCode = "";

	@Inject
	public ReportEarningsInfoFragment() {
	}

	/**
	 * The layout is inflated with no parent, which is why that lint warning is suppressed. The
	 * method throws if the fragment has no activity or no presenter.
	 */
	@SuppressLint("InflateParams")
	public final void showEarningsDescriptionDialog() {
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_earning_description, null);
		AlertDialog.Builder dialogBuilder = ViewUtils.createAlertDialogBuilder(requireNonNull(getActivity()));
		dialogBuilder.setView(dialogView);
		AlertDialog dialog = dialogBuilder.create();
		Button btnCancel = dialogView.findViewById(R.id.btnClose);
		TextView tvTitleDescReferral = dialogView.findViewById(R.id.tvTitleDescriptionReferral);
		TextView tvTitleDescNet = dialogView.findViewById(R.id.tvTitleDescriptionNet);
		TextView tvTitleDescGross = dialogView.findViewById(R.id.tvTitleDescriptionGross);
		// The listener is a Kotlin function type, so it returns Unit after cancelling the dialog.
		ViewUtils.setClickListener(btnCancel, it -> {
			dialog.cancel();
			return Unit.INSTANCE;
		});

		boolean referralActive = requireNonNull(getPresenter()).isReferralActive();
		// While the referral programme is inactive the referral line keeps its
		// layout visibility.
		if (referralActive) {
			ViewUtils.showView(tvTitleDescReferral);
			String titleReferral = String.format("%s:", getString(R.string.referral_earnings));
			tvTitleDescReferral.setText(HtmlCompat.fromHtml(getString(R.string.format_description_money, titleReferral, getString(R.string.referral_earnings_description)), HtmlCompat.FROM_HTML_MODE_COMPACT));
		}

		// Each line is its title followed by a colon, passed with its explanation into
		// format_description_money and rendered as compact HTML, so any markup in those strings is
		// shown styled.
		String titleNet = String.format("%s:", getString(R.string.net_earnings));
		String titleGross = String.format("%s:", getString(R.string.gross_earnings));
		tvTitleDescNet.setText(HtmlCompat.fromHtml(getString(R.string.format_description_money, titleNet, getString(R.string.net_earnings_description)), HtmlCompat.FROM_HTML_MODE_COMPACT));
		tvTitleDescGross.setText(HtmlCompat.fromHtml(getString(R.string.format_description_money, titleGross, getString(R.string.gross_earnings_description)), HtmlCompat.FROM_HTML_MODE_COMPACT));
		dialog.setContentView(dialogView);
		dialog.show();
	}

	/**
	 * A null amount is shown as zero, while a non-numeric amount makes Double.parseDouble throw
	 * NumberFormatException. For example, "12.5" becomes 12.5 and is formatted with currencyCode
	 * by CurrencyFormatter.
	 */
	public final void populateEarnings() {
		String cc = currencyCode;
		Response report = reportResponse;

		((TextView) findCachedViewById(R.id.tvRides)).setText(report.getTotalRides());
		double ridePayment = report.getRidePayments() != null ? Double.parseDouble(report.getRidePayments()) : 0;
		((TextView) findCachedViewById(R.id.tvRidePayment)).setText(CurrencyFormatter.INSTANCE.format(cc, ridePayment));

		double tips = report.getTip()!= null ? Double.parseDouble(report.getTip()) : 0;
		((TextView) findCachedViewById(R.id.tvTips)).setText(CurrencyFormatter.INSTANCE.format(cc, tips));

		double grossEarning = report.getGrossEarning()!= null ? Double.parseDouble(report.getGrossEarning()) : 0;
		((TextView) findCachedViewById(R.id.tvGross)).setText(CurrencyFormatter.INSTANCE.format(cc, grossEarning));

		double tipAfter = report.getTipAfterCompleted() != null ? Double.parseDouble(report.getTipAfterCompleted()) : 0;
		((TextView) findCachedViewById(R.id.tvTipAfterRide)).setText(CurrencyFormatter.INSTANCE.format(cc, tipAfter));

		double netEarning = report.getNetEarning()!= null ? Double.parseDouble(report.getNetEarning()) : 0;
		((TextView) findCachedViewById(R.id.tvNetEarning)).setText(CurrencyFormatter.INSTANCE.format(cc, netEarning));

		double totalEarning = report.getTotalEarning() != null ? Double.parseDouble(report.getTotalEarning()) : 0;
		((TextView) findCachedViewById(R.id.tvTotalEarning)).setText(CurrencyFormatter.INSTANCE.format(cc, totalEarning));

		// cash payments
		EarningViewModel cashViewModel = getPresenter();
		// A null presenter leaves this flag null, and requireNonNull then throws instead of
		// treating cash as off; the fee and deduction flags below follow the same rule.
		Boolean cashEnable = cashViewModel != null ? cashViewModel.isCashEnabled() : null;
		if (Boolean.TRUE.equals(requireNonNull(cashEnable))) {
			double cash = report.getTotalCash() != null ? Double.parseDouble(report.getTotalCash()) : 0;
			((TextView) findCachedViewById(R.id.tvCash)).setText(CurrencyFormatter.INSTANCE.format(cc, cash));
		} else {
			// With cash off, its value, its title and the viewGross view are hidden; each feature
			// block below hides its own three views in the same way.
			ViewUtils.hideView(findCachedViewById(R.id.tvCash));
			ViewUtils.hideView(findCachedViewById(R.id.tvTitleCash));
			ViewUtils.hideView(findCachedViewById(R.id.viewGross));
		}

		// check if transaction fee enable or not
		EarningViewModel feeViewModel = getPresenter();
		Boolean isTFEnable = feeViewModel != null ? feeViewModel.isTransactionFeeEnabled() : null;
		if (Boolean.TRUE.equals(requireNonNull(isTFEnable))) {
			double transactionFee =  report.getTransactionFee() != null ? Double.parseDouble(report.getTransactionFee()) : 0d;
			((TextView) findCachedViewById(R.id.tvTransactionFee)).setText(CurrencyFormatter.INSTANCE.format(cc, transactionFee));
		} else {
			ViewUtils.hideView(findCachedViewById(R.id.tvTitleTransactionFee));
			ViewUtils.hideView(findCachedViewById(R.id.tvTransactionFee));
			ViewUtils.hideView(findCachedViewById(R.id.viewCash));
		}

		// check if driver deduction enable or not
		EarningViewModel deductionViewModel = getPresenter();
		Boolean isDDEnable = deductionViewModel != null ? deductionViewModel.isDeductionEnabled() : null;
		if (Boolean.TRUE.equals(requireNonNull(isDDEnable))) {
			double driverDeduction = report.getDriverDeduction() != null ? Double.parseDouble(report.getDriverDeduction()) : 0d;
			((TextView) findCachedViewById(R.id.tvDeductions)).setText(CurrencyFormatter.INSTANCE.format(cc, driverDeduction));
		} else {
			ViewUtils.hideView(findCachedViewById(R.id.viewTransaction));
			ViewUtils.hideView(findCachedViewById(R.id.tvDeductions));
			ViewUtils.hideView(findCachedViewById(R.id.tvTitleDeduc));
		}

		// Throws if the presenter is null; an inactive referral programme hides the referral row.
		boolean referralActive = requireNonNull(getPresenter()).isReferralActive();
		if (referralActive) {
			// The row is hidden only when the value is present and parses to exactly zero. For
			// example, "0.00" hides it, while a null value is shown as a formatted zero and the
			// row stays clickable.
			if (!(report.getReferralEarning() != null && Double.parseDouble(report.getReferralEarning()) == 0)) {
				double referralEarning = report.getReferralEarning() != null ? Double.parseDouble(report.getReferralEarning()) : 0;
				((TextView) findCachedViewById(R.id.tvReferral)).setText(CurrencyFormatter.INSTANCE.format(cc, referralEarning));
				// The referral earnings open their own report, in this report's currency.
				findCachedViewById(R.id.tvReferral).setOnClickListener(v -> startActivity(ReferralReportActivity.Companion.createIntent(requireActivity(), cc)));
			} else {
				ViewUtils.hideView(findCachedViewById(R.id.tvTitleReferral));
				ViewUtils.hideView(findCachedViewById(R.id.tvReferral));
				ViewUtils.hideView(findCachedViewById(R.id.viewReferral));
			}
		} else {
			// With the programme inactive, the row is hidden whatever the amount.
			ViewUtils.hideView(findCachedViewById(R.id.tvTitleReferral));
			ViewUtils.hideView(findCachedViewById(R.id.tvReferral));
			ViewUtils.hideView(findCachedViewById(R.id.viewReferral));
		}
	}

	/*
	 * Options menu
	 * */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The info action only appears because onViewCreated calls setHasOptionsMenu(true).
		inflater.inflate(R.menu.action_info, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selection returns true, marking the item as handled. Any item other than the info
		// action finishes the activity when one is attached.
		int id = item.getItemId();
		switch (id) {
		case R.id.actionInfo:
			showEarningsDescriptionDialog();
			break;
		default:
			Activity activity = getActivity();
			if(activity != null)
				activity.finish();
		}
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
		// Missing keys become empty strings, so currencyCode and the title are never null.
		// populateEarnings runs after these reads, so it formats amounts in this currency.
		currencyCode = bundle.getString("iso") != null ? bundle.getString("iso") : "";
		String title = bundle.getString("title") != null ? bundle.getString("title") : "";
		setActivityTitle(title);

		// display of data
		populateEarnings();
	}

	@Override
	public void clearCache() {
		// The map is emptied rather than dropped, so findCachedViewById keeps reusing it; a map
		// that was never created stays null.
		HashMap<Integer, View> cache = viewCache;
		if (cache != null) {
			cache.clear();
		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.report_earnings_info;
	}

	/**
	 * The map is created on first use, and ids are looked up under the current root view. Before a
	 * view exists the method returns null and caches nothing. A null lookup result is stored, but
	 * because get then returns null, that id is searched again on the next call.
	 */
	public View findCachedViewById(int id) {
		if (viewCache == null) {
			viewCache = new HashMap<>();
		}
		View view = viewCache.get(id);
		if (view == null) {
			View root = getView();
			if (root == null) {
				return null;
			}
			view = root.findViewById(id);
			viewCache.put(id, view);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cache is cleared once the view is destroyed, so a recreated view never receives
		// views from the old hierarchy.
		clearCache();
	}
}
