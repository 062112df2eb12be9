/*
 * Shows the receipt of one finished booking, taken from the injected Booking in receipt, and lets
 * the user e-mail it. onViewCreated drives the setup: it finishes the activity when there is no
 * receipt; otherwise it fills the main screen, wires the fare bottom sheet and its subtotal
 * toggle, fills the sheet's fare rows, and observes the view model's mail results. The options
 * menu supplies mailMenuItem, which the sheet handlers hide and isLoadingEnabled shows again.
 * Every view lookup goes through findViewCached, whose id-to-view map is emptied in onDestroyView.
 */
package unnamed;

import kotlin.text.StringsKt;
import androidx.lifecycle.Observer;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mivitra.lib.ui.TextView;
import com.woma.driver.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * The view model comes from BaseFragment through getPresenter(), which this class treats as
 * nullable: some paths null-check it and others assert it with checkNotNull.
 */
public final class ReceiptDetailFragment extends BaseFragment<ReceiptDetailViewModel> {

   /**
    * Set in onViewCreated from the cdlTotalFee view. Until then isLoadingEnabled throws Kotlin's
    * uninitialized-property exception rather than a NullPointerException.
    */
   public BottomSheetBehavior<?> behavior;

   /**
    * Assigned in onCreateOptionsMenu. isLoadingEnabled and the subtotal click call setVisible on
    * it without a null check, so they depend on the menu already being created.
    */
   public MenuItem mailMenuItem;

   /**
    * May still be null when the view is created; onViewCreated finishes the activity in that case
    * before any binding code asserts it.
    */
   @Inject
   public Booking receipt;

   /**
    * Maps a view id (boxed Integer) to its View. findViewCached creates it lazily and clearCache
    * empties it, so views from a destroyed hierarchy are not handed out again.
    */
   public HashMap viewCache;

   public final int layoutResId;

   @Inject
   public ReceiptDetailFragment() {
      layoutResId = R.layout.receipt_detail_frag;
   }

   // Collapses the expanded fee sheet; returns whether it was expanded.
   @Override
   public boolean isLoadingEnabled() {
      if (behavior == null) {
         Intrinsics.throwUninitializedPropertyAccessException("behavior");
      }
      // The title and mail item are restored in both branches; only the sheet state and the return
      // value differ. Example: expanded goes to collapsed and returns true, while an already
      // collapsed sheet stays as it is and returns false.
      if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
         behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
         setActivityTitle(getString(R.string.details));
         mailMenuItem.setVisible(true);
         return true;
      }
      else {
         setActivityTitle(getString(R.string.details));
         mailMenuItem.setVisible(true);
         return false;
      }
   }

   @Override
   public int getLayoutResId() {
      return layoutResId;
   }

   /**
    * Used only in the referral promo case, where the promo is already folded into the subtotal.
    */
   public final void hidePromo() {
      UtilsKt.hide(findViewCached(R.id.tvPromoValue));
      UtilsKt.hide(findViewCached(R.id.tvTitlePromo));
   }

   /**
    * Throws if receipt is null. Each optional fee row follows one pattern: when its flag is active
    * the formatted amount is written, otherwise the value, title and divider views are hidden.
    * Active rows are only filled in, never explicitly shown, so they keep the visibility the
    * layout gives them.
    */
   public final void bindReceiptDetails() {
      Booking receipt = this.receipt;
      Intrinsics.checkNotNull(receipt);
      String finalCurrency = receipt.getCurrencyISO();
      List<Address2> otherDestinations = receipt.getExtraDestination();

      // Only the value 1 shows the minimum label; every other value hides it.
      if (receipt.isMinimum() == 1) {
         UtilsKt.show(findViewCached(R.id.tvMinimum));
      }
      else {
         UtilsKt.hide(findViewCached(R.id.tvMinimum));
      }

      CharSequence destination = receipt.getDestination();
      // The destination row is shown only for a non-empty destination; otherwise its visibility is
      // left untouched.
      if (destination != null && destination.length() != 0) {
         UtilsKt.show(findViewCached(R.id.tvDestination));
         ((TextView) findViewCached(R.id.tvDestination)).setText(receipt.getDestination());
      }

      // Only the first extra destination is displayed, even when the list holds several.
      if (otherDestinations != null && !otherDestinations.isEmpty()) {
         UtilsKt.show(findViewCached(R.id.tvExtraDestination));
         ((TextView) findViewCached(R.id.tvExtraDestination)).setText(otherDestinations.get(0).getAddress());
      }

      if (receipt.getAirportActive()) {
         ((TextView) findViewCached(R.id.tvAirportValue)).setText(CurrencyFormatter.INSTANCE.format(finalCurrency, receipt.getAirportSurcharge()));
      } else {
         UtilsKt.hide(findViewCached(R.id.tvAirportValue));
         UtilsKt.hide(findViewCached(R.id.tvTitleAirport));
         UtilsKt.hide(findViewCached(R.id.viewAirport));
      }

      if (receipt.getMeetDriverActive()) {
         ((TextView) findViewCached(R.id.tvMeetDriverValue)).setText(CurrencyFormatter.INSTANCE.format(finalCurrency, receipt.getMeetDriverFee()));
      } else {
         UtilsKt.hide(findViewCached(R.id.tvMeetDriverValue));
         UtilsKt.hide(findViewCached(R.id.tvTitleMeetDriver));
         UtilsKt.hide(findViewCached(R.id.viewMeetDriver));
      }

      if (receipt.getTollFeeActive()) {
         ((TextView) findViewCached(R.id.tvTollFeeValue)).setText(CurrencyFormatter.INSTANCE.format(finalCurrency, receipt.getTollFee()));
         // The match is case-sensitive because ignoreCase is false; on a match only the row title
         // changes, and the amount is still the toll fee.
         if (receipt.getCarTypeService() != null && StringsKt.contains(receipt.getCarTypeService(), "superHelper", false)) {
            ((TextView) findViewCached(R.id.tvTitleTollFee)).setText(getString(R.string.shopping_bill));
         }
      } else {
         UtilsKt.hide(findViewCached(R.id.tvTollFeeValue));
         UtilsKt.hide(findViewCached(R.id.tvTitleTollFee));
         UtilsKt.hide(findViewCached(R.id.viewTollFee));
      }

      if (receipt.getTechFeeActive()) {
         ((TextView) findViewCached(R.id.tvTechFeeValue)).setText(CurrencyFormatter.INSTANCE.format(finalCurrency, receipt.getTechFee()));
      } else {
         UtilsKt.hide(findViewCached(R.id.tvTechFeeValue));
         UtilsKt.hide(findViewCached(R.id.tvTitleTechFee));
         UtilsKt.hide(findViewCached(R.id.viewTechFee));
      }

      // The row stays visible if the booking fee is active or if the booking source equals either
      // listed value, ignoring case. The amount shown is the partner commission. Example: an
      // inactive fee with a source of "partner" in lower case still shows the row.
      if (!receipt.isBookingFeeActive() && !StringsKt.equals("Partner", receipt.getBookFrom(), true)
              && !StringsKt.equals("mDispatcher", receipt.getBookFrom(), true)) {
         UtilsKt.hide(findViewCached(R.id.tvBookingFeeValue));
         UtilsKt.hide(findViewCached(R.id.tvTitleBookingFee));
         UtilsKt.hide(findViewCached(R.id.viewBookingFee));
      } else {
         ((TextView) findViewCached(R.id.tvBookingFeeValue)).setText(CurrencyFormatter.INSTANCE.format(finalCurrency, receipt.getPartnerCommission()));
      }

      if (receipt.getTaxActive()) {
         ((TextView) findViewCached(R.id.tvTaxValue)).setText(CurrencyFormatter.INSTANCE.format(finalCurrency, receipt.getTax()));
      } else {
         UtilsKt.hide(findViewCached(R.id.tvTaxValue));
         UtilsKt.hide(findViewCached(R.id.tvTitleTax));
         UtilsKt.hide(findViewCached(R.id.viewTax));
      }

      if (receipt.getTipActive()) {
         ((TextView) findViewCached(R.id.tvTipValue)).setText(CurrencyFormatter.INSTANCE.format(finalCurrency, receipt.getTip()));
      } else {
         UtilsKt.hide(findViewCached(R.id.tvTipValue));
         UtilsKt.hide(findViewCached(R.id.tvTitleTip));
         UtilsKt.hide(findViewCached(R.id.viewTip));
      }

      // Ride sharing takes priority over pricing type 1. When neither applies, the icon view is
      // left as the layout has it. A null context sets a null drawable.
      if (Intrinsics.areEqual(receipt.getDispatchRideSharing(), Boolean.TRUE)) {
         UtilsKt.show(findViewCached(R.id.imvBookMode));
         ImageView bookMode = (ImageView) findViewCached(R.id.imvBookMode);
         Context context = getContext();
         bookMode.setImageDrawable(context != null ? TripsSupportKt.getDrawableCompat(context, R.drawable.vt_ride_sharing) : null);
      } else if (receipt.getPricingType() == 1) {
         UtilsKt.show(findViewCached(R.id.imvBookMode));
         ImageView bookMode = (ImageView) findViewCached(R.id.imvBookMode);
         Context context = getContext();
         bookMode.setImageDrawable(context != null ? TripsSupportKt.getDrawableCompat(context, R.drawable.ic_affiliate) : null);
      }

      // The match is exact and case-sensitive. For referral promos the promo row is hidden and the
      // promo is subtracted here. Example: subtotal 100 and promo 20 show 80. Other promos show
      // both values unchanged.
      if (Intrinsics.areEqual("referral", receipt.getPromoCustomerType())) {
         hidePromo();
         double subTotal = receipt.getSubTotal() - receipt.getPromoAmount();
         ((TextView) findViewCached(R.id.tvSubTotalValue)).setText(CurrencyFormatter.INSTANCE.format(finalCurrency, subTotal));
      } else {
         ((TextView) findViewCached(R.id.tvSubTotalValue)).setText(CurrencyFormatter.INSTANCE.format(finalCurrency, receipt.getSubTotal()));
         ((TextView) findViewCached(R.id.tvPromoValue)).setText(CurrencyFormatter.INSTANCE.format(finalCurrency, receipt.getPromoAmount()));
      }

      // A null completion time throws. The formatter also receives the destination time zone and
      // the view model's isMenuAvailable() result.
      String completedTime = receipt.getCompletedTime();
      Intrinsics.checkNotNull(completedTime);
      String timeZoneDestination = receipt.getTimeZoneDestination();
      ReceiptDetailViewModel viewModel = getPresenter();
      Intrinsics.checkNotNull(viewModel);
      ((TextView) findViewCached(R.id.tvBookTime)).setText(DateFormatter.INSTANCE.formatDate(completedTime,
                                                                                                timeZoneDestination,
                                                                                                viewModel.isMenuAvailable()));
      ((TextView) findViewCached(R.id.tvStatus)).setText(Booking.Companion.getLabelResId(receipt.getTransactionStatus(), receipt.getCanceller()));
      // The book id becomes part of the format string and no arguments are passed. Example: id 123
      // gives "#123".
      String bookIdText = String.format("#" + receipt.getBookId(), Arrays.copyOf(new Object[0], 0));
      ((TextView) findViewCached(R.id.tvBookID)).setText(bookIdText);
      ((TextView) findViewCached(R.id.tvTotal)).setText(CurrencyFormatter.INSTANCE.format(finalCurrency, receipt.getTotal()));
      ((TextView) findViewCached(R.id.tvPickup)).setText(receipt.getPickup());

      CharSequence psgName = receipt.getPsgName();
      // An empty or null name falls back to the no_name string. The VIP icon is only added to a
      // non-empty name, at the end side of the text.
      if (psgName != null && psgName.length() != 0) {
         ((TextView) findViewCached(R.id.tvName)).setText(receipt.getPsgName());
         if (receipt.isVipPassenger()) {
            AppCompatTextView nameView = (TextView) findViewCached(R.id.tvName);
            Context context = getContext();
            nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                                                                     context != null ? TripsSupportKt.getDrawableCompat(context, R.drawable.ic_my_trips_vip) : null,
                                                                     null);
         }
      } else {
         ((TextView) findViewCached(R.id.tvName)).setText(getString(R.string.no_name));
      }

      String passengerAvatar = receipt.getPassengerAvatar();
      // A remote load happens only for a non-empty path that differs from the default avatar path.
      // Otherwise the layout's image stays and the progress bar is hidden at once.
      if (passengerAvatar != null && passengerAvatar.length() != 0
              && !Intrinsics.areEqual("images/avatar/avatarDefault.png", passengerAvatar)) {
         ReceiptDetailViewModel presenter = getPresenter();
         Intrinsics.checkNotNull(presenter);
         // The URL is the string returned by the presenter's getCurrencyCode() with the avatar
         // path appended.
         String avatarUrl = presenter.getCurrencyCode() + passengerAvatar;
         BitmapTypeRequest<String> request = UtilsKt.imageLoader(getContext()).load(avatarUrl).asBitmap();
         // Hide the progress bar once loading finishes, whether it failed or not
         request.listener(new RequestListener<String, Bitmap>() {
            // Returning false lets Glide go on with its normal failure handling for the target.
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
               ProgressBar progressBar = (ProgressBar) ReceiptDetailFragment.this.findViewCached(R.id.pgAvatarDriver);
               progressBar.setVisibility(View.GONE);
               return false;
            }

            // Returning false lets Glide still set the bitmap on the CircleImageView target.
            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
               ProgressBar progressBar = (ProgressBar) ReceiptDetailFragment.this.findViewCached(R.id.pgAvatarDriver);
               progressBar.setVisibility(View.GONE);
               return false;
            }
         });
         request.into((CircleImageView) findViewCached(R.id.imvDriverAvatar));
      } else {
         ProgressBar progressBar = (ProgressBar) findViewCached(R.id.pgAvatarDriver);
         progressBar.setVisibility(View.GONE);
      }
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      // The menu reference is kept so other handlers can toggle the mail action's visibility.
      inflater.inflate(R.menu.action_mail, menu);
      mailMenuItem = menu.findItem(R.id.actionMail);
      super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Any item other than the mail action, such as home/up, finishes the activity. Every
      // selection returns true, so the event counts as handled.
      if (item.getItemId() != R.id.actionMail) {
         Activity activity = this.getActivity();
         if (activity != null) {
            activity.finish();
         }
      } else {
         this.showSendMailDialog();
      }

      return true;
   }

   @Override
   @SuppressLint("SetJavaScriptEnabled")
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // The menu is requested even on the path that finishes the activity right away.
      this.setHasOptionsMenu(true);
      // Returning early keeps bindReceiptDetails from asserting a null receipt and skips creating
      // the bottom sheet behavior.
      if (this.receipt == null) {
         Activity activity = this.getActivity();
         if (activity != null) {
            activity.finish();
         }
         return;
      }

      this.bindReceiptDetails();
      // Created only after the main details are bound; the toggle and the state callback below
      // both read this field.
      BottomSheetBehavior<View> sheetBehavior = BottomSheetBehavior.from(this.findViewCached(R.id.cdlTotalFee));
      this.behavior = sheetBehavior;
      ImageView imvSubTotal = (ImageView) this.findViewCached(R.id.imvSubTotal);
      // Toggles the fee sheet and shows the subtotal title
      UtilsKt.setOnClick(imvSubTotal, new Function1<View, Unit>() {
         @Override
         public Unit invoke(View it) {
            // 3 and 4 are BottomSheetBehavior.STATE_EXPANDED and STATE_COLLAPSED, so each tap
            // flips the sheet. The subtotal title and hidden mail item are set in either
            // direction; on collapse the state callback puts them back.
            behavior.setState(behavior.getState() == BottomSheetBehavior.STATE_EXPANDED ? 4 : 3);
            ReceiptDetailFragment.this.setActivityTitle(ReceiptDetailFragment.this.getString(R.string.subtotal));
            ReceiptDetailFragment.this.setHomeButtonEnabled(true);
            mailMenuItem.setVisible(false);
            return Unit.INSTANCE;
         }
      });
      if (this.behavior == null) {
         Intrinsics.throwUninitializedPropertyAccessException("behavior");
      }

      TripsSupportKt.addBottomSheetCallback(this.behavior, new Function1<Integer, Unit>() {
         @Override
         public Unit invoke(Integer state) {
            // On reaching the collapsed state, isLoadingEnabled puts back the details title and
            // mail item. The sheet is already collapsed, so it changes no state and returns false.
            if (state == 4) {
               try {
                  ReceiptDetailFragment.this.isLoadingEnabled();
               } catch (Throwable ignored) {
                  // failures while restoring the title are ignored
               }
            }
            return Unit.INSTANCE;
         }
      });
      // Fills the rows inside the sheet. It runs after the behavior is set up but does not depend
      // on it.
      this.bindFareDetails();
      ReceiptDetailViewModel viewModel = this.getPresenter();
      if (viewModel != null) {
         // Observers are tied to the view lifecycle, so they stop with the view. A sent event
         // carries the address that is shown in the toast.
         LiveData2 mailSent = viewModel.getMailSent();
         if (mailSent != null) {
            mailSent.observe(getViewLifecycleOwner(), new Observer<String>() {
               @Override
               public final void onChanged(String email) {
                  ReceiptDetailFragment.this.showMailSent(email);
               }
            });
         }
      }

      // The error observer ignores the emitted value and always shows the same error toast.
      viewModel = this.getPresenter();
      if (viewModel != null) {
         LiveData2 mailError = viewModel.getMailError();
         if (mailError != null) {
            mailError.observe(getViewLifecycleOwner(), new Observer<Object>() {
               @Override
               public final void onChanged(Object value) {
                  ReceiptDetailFragment.this.showMailError();
               }
            });
         }
      }
   }

   /**
    * Does nothing when receipt is null. These rows belong to the subtotal sheet, and unlike
    * bindReceiptDetails it hides them by calling setVisibility directly.
    */
   public final void bindFareDetails() {
      final Booking receipt = this.receipt;
      if (receipt != null) {
         String finalCurrency = receipt.getCurrencyISO();
         TextView basicFare = (TextView) this.findViewCached(R.id.tvBasicFareValue);
         basicFare.setText(CurrencyFormatter.INSTANCE.format(finalCurrency, receipt.getFare()));
         TextView subTotalSub = (TextView) this.findViewCached(R.id.tvSubTotalValueSub);
         subTotalSub.setText(CurrencyFormatter.INSTANCE.format(finalCurrency, receipt.getSubTotal()));
         // When services are inactive the info image is hidden too, so the services dialog cannot
         // be opened from it.
         if (receipt.getServiceActive()) {
            TextView servicesValue = (TextView) this.findViewCached(R.id.tvAdditionalServicesValue);
            servicesValue.setText(CurrencyFormatter.INSTANCE.format(finalCurrency, receipt.getServiceFee()));
         } else {
            this.findViewCached(R.id.tvAdditionalServicesValue).setVisibility(View.GONE);
            this.findViewCached(R.id.tvTitleAdditionalServices).setVisibility(View.GONE);
            this.findViewCached(R.id.viewAdditional).setVisibility(View.GONE);
            this.findViewCached(R.id.imvAdditionalServices).setVisibility(View.GONE);
         }

         if (receipt.getHeavyTrafficActive()) {
            TextView heavyTraffic = (TextView) this.findViewCached(R.id.tvHeavyTrafficValue);
            heavyTraffic.setText(CurrencyFormatter.INSTANCE.format(finalCurrency, receipt.getHeavyTraffic()));
         } else {
            this.findViewCached(R.id.tvHeavyTrafficValue).setVisibility(View.GONE);
            this.findViewCached(R.id.tvTitleHeavyTraffic).setVisibility(View.GONE);
            this.findViewCached(R.id.viewHeavyTraffic).setVisibility(View.GONE);
         }

         if (receipt.getOtherFeeActive()) {
            TextView otherFee = (TextView) this.findViewCached(R.id.tvOtherFeeValue);
            otherFee.setText(CurrencyFormatter.INSTANCE.format(finalCurrency, receipt.getOtherFees()));
         } else {
            this.findViewCached(R.id.tvOtherFeeValue).setVisibility(View.GONE);
            this.findViewCached(R.id.tvTitleOtherFee).setVisibility(View.GONE);
            this.findViewCached(R.id.viewOther).setVisibility(View.GONE);
         }

         boolean hasOtherFeesDetails;
         // getOtherFeesDetails() is dereferenced directly; any non-empty text shows the detail
         // line.
         if (receipt.getOtherFeesDetails().length() > 0) {
            hasOtherFeesDetails = true;
         } else {
            hasOtherFeesDetails = false;
         }

         if (hasOtherFeesDetails) {
            UtilsKt.show(this.findViewCached(R.id.tvOtherFeesDetail));
            UtilsKt.show(this.findViewCached(R.id.viewOtherDetail));
            TextView otherFeesDetail = (TextView) this.findViewCached(R.id.tvOtherFeesDetail);
            otherFeesDetail.setText(receipt.getOtherFeesDetails());
         } else {
            UtilsKt.hide(this.findViewCached(R.id.tvOtherFeesDetail));
            UtilsKt.hide(this.findViewCached(R.id.viewOtherDetail));
         }

         // The row shows when rush hour is active or the surcharge parameter is positive, and it
         // always displays the rush hour amount. Example: inactive with parameter 0 hides it,
         // while inactive with parameter 1.5 shows it.
         if (!receipt.getRushHourActive() && !(receipt.getSurchargeParameter() > 0)) {
            this.findViewCached(R.id.tvSurchargeValue).setVisibility(View.GONE);
            this.findViewCached(R.id.tvTitleSurcharge).setVisibility(View.GONE);
            this.findViewCached(R.id.viewSurcharge).setVisibility(View.GONE);
         } else {
            TextView surcharge = (TextView) this.findViewCached(R.id.tvSurchargeValue);
            surcharge.setText(CurrencyFormatter.INSTANCE.format(finalCurrency, receipt.getRushHour()));
         }

         // This sheet-side minimum label follows the same rule as tvMinimum in bindReceiptDetails.
         if (receipt.isMinimum() == 1) {
            this.findViewCached(R.id.tvMinimumSub).setVisibility(View.VISIBLE);
         } else {
            this.findViewCached(R.id.tvMinimumSub).setVisibility(View.GONE);
         }

         ImageView imvAdditionalServices = (ImageView) this.findViewCached(R.id.imvAdditionalServices);
         // The click is ignored when the services list is null or empty. That guard is what makes
         // the checkNotNull on the list in the dialog hold.
         UtilsKt.setOnClick(imvAdditionalServices, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
               Collection additionalServices = receipt.getAdditionalServices();
               if (additionalServices != null && !additionalServices.isEmpty()) {
                  showAdditionalServicesDialog();
               }
               return Unit.INSTANCE;
            }
         });
      }
   }

   @SuppressLint("InflateParams")
   public final void showAdditionalServicesDialog() {
      Booking receipt = this.receipt;
      if (receipt != null) {
         FragmentActivity activity = this.getActivity();
         if (activity != null) {
            AlertDialog.Builder builder = UtilsKt.createAlertDialogBuilder(activity);
            View view = this.getLayoutInflater().inflate(R.layout.add_services_fee_dialog, null);
            ListView lvAdditionalService = (ListView) view.findViewById(R.id.lvAddiFees);
            Button btnBack = (Button) view.findViewById(R.id.btnBack);
            Context context = this.getContext();
            // Throws if the context or the currency code is null.
            Intrinsics.checkNotNull(context);
            String currencyISO = receipt.getCurrencyISO();
            Intrinsics.checkNotNull(currencyISO);
            ArrayAdapter adapter = new AdditionalServicesCompletedAdapter(context, currencyISO);
            List<AdditionalService> additionalServices = receipt.getAdditionalServices();
            Intrinsics.checkNotNull(additionalServices);
            // Each service becomes a row rendered by the adapter in the booking's currency.
            adapter.addAll(additionalServices);
            lvAdditionalService.setAdapter(adapter);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            // A touch outside does not close the dialog; btnBack dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            UtilsKt.setOnClick(btnBack, new Function1<View, Unit>() {
               @Override
               public Unit invoke(View it) {
                  dialog.dismiss();
                  return Unit.INSTANCE;
               }
            });
            dialog.show();
         }
      }
   }

   @SuppressLint("InflateParams")
   public final void showSendMailDialog() {
      FragmentActivity activity = this.getActivity();
      AlertDialog.Builder builder;
      if (activity != null) {
         builder = UtilsKt.createAlertDialogBuilder(activity);
      } else {
         builder = null;
      }

      View view = this.getLayoutInflater().inflate(R.layout.send_mail_dialog, null, false);
      final EditText edtEmail = (EditText) view.findViewById(R.id.edtMail);
      final Button btnSend = (Button) view.findViewById(R.id.btnSend);
      Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
      ImageView imvClean = (ImageView) view.findViewById(R.id.imvClean);
      if (builder != null) {
         builder.setView(view);
      }

      final AlertDialog dialog = builder != null ? builder.create() : null;

      if (dialog != null) {
         dialog.setCanceledOnTouchOutside(false);
      }

      UtilsKt.setOnClick(btnSend, new Function1<View, Unit>() {
         @Override
         public Unit invoke(View it) {
            // String.trim drops the same leading/trailing characters (<= ' ') as the original loop
            String email = edtEmail.getText().toString().trim();
            // Sends the trimmed address, the book id and the constant 2 to the view model. The
            // dialog closes at once, and the outcome arrives later through the mailSent or
            // mailError observers.
            ReceiptDetailViewModel viewModel = ReceiptDetailFragment.this.getPresenter();
            Intrinsics.checkNotNull(viewModel);
            Booking booking = ReceiptDetailFragment.this.receipt;
            Intrinsics.checkNotNull(booking);
            String bookId = booking.getBookId();
            Intrinsics.checkNotNull(bookId);
            viewModel.sendMailReceipt(email, bookId, 2);
            if (dialog != null) {
               dialog.dismiss();
            }
            return Unit.INSTANCE;
         }
      });
      UtilsKt.setOnClick(btnCancel, new Function1<View, Unit>() {
         @Override
         public Unit invoke(View it) {
            if (dialog != null) {
               dialog.dismiss();
            }
            return Unit.INSTANCE;
         }
      });
      UtilsKt.setOnClick(imvClean, new Function1<View, Unit>() {
         @Override
         public Unit invoke(View it) {
            // Clearing the field also disables Send directly instead of waiting for the text
            // listener.
            edtEmail.getText().clear();
            btnSend.setEnabled(false);
            return Unit.INSTANCE;
         }
      });
      // Send is only enabled for a valid e-mail address
      UtilsKt.addTextChangedListener(edtEmail, new Function1<String, Unit>() {
         @Override
         public Unit invoke(String it) {
            // Each edit re-checks the address, so Send is enabled only while the current text
            // validates. Its state before the first edit comes from the layout.
            btnSend.setEnabled(EmailValidator.INSTANCE.isValid(it));
            return Unit.INSTANCE;
         }
      });
      if (dialog != null) {
         dialog.show();
      }
   }

   public final void showMailError() {
      FragmentActivity activity = this.getActivity();
      if (activity != null) {
         // Nothing is shown when the fragment is no longer attached to an activity.
         UtilsKt.showToastRes(activity, R.string.send_receipt_error, false);
      }
   }

   public final void showMailSent(String email) {
      FragmentActivity activity = this.getActivity();
      if (activity != null) {
         // The sent address is inserted into the localized success message.
         String message = this.getString(R.string.send_receipt_ok, email);
         UtilsKt.showToast(activity, message, false);
      }
   }

   @Override
   public void clearCache() {
      HashMap cache = this.viewCache;
      if (cache != null) {
         cache.clear();
      }
   }

   /**
    * Returns null, without caching, while the fragment has no view. The first lookup of an id
    * stores the findViewById result. Example: a first call for tvTotal searches the hierarchy, and
    * later calls return the stored view.
    */
   public View findViewCached(int viewId) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap<>();
      }

      View view = (View) this.viewCache.get(viewId);
      if (view == null) {
         View root = this.getView();
         if (root == null) {
            return null;
         }

         view = root.findViewById(viewId);
         // A missing id stores null, so later calls for that id search the hierarchy again.
         this.viewCache.put(viewId, view);
      }

      return view;
   }

   @Override
   public void onDestroyView() {
      // Clearing after the view is destroyed makes the next onViewCreated look up the new
      // hierarchy instead of reusing old views.
      super.onDestroyView();
      this.clearCache();
   }
}
