/*
 * Shows completed bookings in a RecyclerView, one row per Booking2. The adapter holds the list,
 * the currency and the view model, and passes all three to the row holder on each bind. The holder
 * fills in the passenger name, booking id, formatted fare, a payment method tag and an optional
 * promo label. Rows come from one layout and are recycled, so bind has to set or hide each view
 * again for every item.
 */
package unnamed;

import kotlin.text.StringsKt;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.woma.driver.R;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class CompletedTripAdapter extends RecyclerView.Adapter<CompletedTripAdapter.CompletedTripViewHolder> {
    /**
     * Kept by reference, not copied. getItemCount and onBindViewHolder read it directly, so
     * changes to the list appear only after the adapter is notified.
     */
    public final List<Booking2> items;
    /**
     * Not null-checked, and passed as is to CurrencyFormatter.format for every fare.
     */
    public final String currency;
    /**
     * Handed to each row's bind, which throws if it is null.
     */
    public final BooksViewModel presenter;
    /**
     * The Kotlin intrinsics checks throw on a null list or presenter; currency is not checked.
     */
    public CompletedTripAdapter(List<Booking2> list, String currency, BooksViewModel presenter) {
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(presenter, "presenter");
        this.items = list;
        this.currency = currency;
        this.presenter = presenter;
    }
    @Override
    public void onBindViewHolder(CompletedTripViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        holder.bind(this.items.get(position), this.currency, this.presenter);
    }

    @Override
    public CompletedTripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false so that RecyclerView adds the view itself. The parent is still
        // passed so the layout params resolve against it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.intercity_completed_trip_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(itemView, "LayoutInflater.from(pare…      false\n            )");
        return new CompletedTripViewHolder(itemView);
    }

    /**
     * The row count equals the list size, so an empty list shows no rows.
     */
    @Override
    public int getItemCount() {
        return this.items.size();
    }


    /**
     * Declared as an inner class, so each holder keeps a reference to the enclosing adapter.
     */
    public final class CompletedTripViewHolder extends RecyclerView.ViewHolder {
        public CompletedTripViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
        }
        /**
         * Looks up every view by id on each call rather than caching the views in the holder. Any
         * view it does not set keeps whatever an earlier bind of the recycled row left.
         */
        @SuppressLint({"InflateParams"})
        public final void bind(Booking2 item, String currency, BooksViewModel presenter) {
            Double promoAmountInterFinish;
            Intrinsics.checkNotNullParameter(item, "item");
            Intrinsics.checkNotNullParameter(presenter, "presenter");
            View itemView = this.itemView;
                    final TextView tvPaxName = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvPaxName);
                    Intrinsics.checkNotNullExpressionValue(tvPaxName, "tvPaxName");
                    tvPaxName.setText(item.getPsgName());

                    final TextView tvBookId = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvBookId);
                    Intrinsics.checkNotNullExpressionValue(tvBookId, "tvBookId");
                    // The booking id gets a leading '#'; for example, id 1024 shows as #1024.
                    tvBookId.setText("#" + item.getBookId());

                    // This is a case-sensitive substring test, so a type of "new_referral" matches
                    // but "Referral" does not.
                    if (item.getPromoCustomerTypeInterFinish() != null && StringsKt.contains(item.getPromoCustomerTypeInterFinish(), "referral", false)) {
                        final TextView tvFare = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvFare);
                        Intrinsics.checkNotNullExpressionValue(tvFare, "tvFare");
                        // Both branches show the total charged, formatted in the adapter's
                        // currency. A null total is shown as 0.0.
                        CurrencyFormatter formatter = CurrencyFormatter.MoneyFormatter;
                        Double totalChargedInterFinish = item.getTotalChargedInterFinish();
                        tvFare.setText(formatter.format(currency,  totalChargedInterFinish != null ? totalChargedInterFinish.doubleValue() : 0.0D));
                    } else {
                        final TextView tvFare = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvFare);
                        Intrinsics.checkNotNullExpressionValue(tvFare, "tvFare");
                        CurrencyFormatter formatter = CurrencyFormatter.MoneyFormatter;
                        Double totalChargedInterFinish = item.getTotalChargedInterFinish();
                        tvFare.setText(formatter.format(currency,  totalChargedInterFinish != null ? totalChargedInterFinish.doubleValue() : 0.0D));
                    }
            // A null payment type skips this whole block, so tvMethod's text and background are
            // not set for that item.
            if (item.getPaymentTypeInterFinish() != null) {
                Integer integer = item.getPaymentTypeInterFinish();
                // Codes 16, 17 and 1 show the cash label with the offline tag background.
                if ((integer != null && integer == 16) || (integer != null && integer == 17) || (integer != null && integer == 1)) {
                    final TextView tvMethod = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvMethod);
                    Intrinsics.checkNotNullExpressionValue(tvMethod, "tvMethod");
                    tvMethod.setText(itemView.getContext().getString(R.string.cash));

                    final TextView tvMethod14 = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvMethod);
                    Intrinsics.checkNotNullExpressionValue(tvMethod14, "tvMethod");
                    final Context context = itemView.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "context");
                    final Drawable background = UtilsKt.getTagDrawable(context, R.drawable.bg_tag_offline);
                    tvMethod14.setBackground(background);
                } else if (integer == null || integer != 14) {
                    if (integer == null || integer != 2) {
                        if (integer == null || integer != 13) {
                            final TextView tvMethod = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvMethod);
                            Intrinsics.checkNotNullExpressionValue(tvMethod, "tvMethod");
                            tvMethod.setText(itemView.getContext().getString(R.string.wallet));

                            final TextView tvMethod12 = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvMethod);
                            Intrinsics.checkNotNullExpressionValue(tvMethod12, "tvMethod");
                            final Context context = itemView.getContext();
                            Intrinsics.checkNotNullExpressionValue(context, "context");
                            final Drawable background = UtilsKt.getTagDrawable(context, R.drawable.bg_tag_online);
                            tvMethod12.setBackground(background);
                        } else {
                            // Code 13 lands here and gets the same wallet text and online tag as
                            // the fall-through case above.
                            TextView tvMethod = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvMethod);
                            Intrinsics.checkNotNullExpressionValue(tvMethod, "tvMethod");
                            tvMethod.setText(itemView.getContext().getString(R.string.wallet));

                            tvMethod = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvMethod);
                            Intrinsics.checkNotNullExpressionValue(tvMethod, "tvMethod");
                            Context context = itemView.getContext();
                            Intrinsics.checkNotNullExpressionValue(context, "context");
                            Drawable background = UtilsKt.getTagDrawable(context, R.drawable.bg_tag_online);
                            tvMethod.setBackground(background);
                        }
                    } else {
                        // Only code 2 reaches this branch.
                        final TextView tvMethod = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvMethod);
                        Intrinsics.checkNotNullExpressionValue(tvMethod, "tvMethod");
                        tvMethod.setText(itemView.getContext().getString(R.string.personal_card));

                        final TextView tvMethod13 = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvMethod);
                        Intrinsics.checkNotNullExpressionValue(tvMethod13, "tvMethod");
                        final Context context = itemView.getContext();
                        Intrinsics.checkNotNullExpressionValue(context, "context");
                        final Drawable background = UtilsKt.getTagDrawable(context, R.drawable.bg_tag_online);
                        tvMethod13.setBackground(background);
                    }
                } else {
                    // Only code 14 reaches this branch.
                    final TextView tvMethod = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvMethod);
                    Intrinsics.checkNotNullExpressionValue(tvMethod, "tvMethod");
                    tvMethod.setText(itemView.getContext().getString(R.string.tng_ewallet));

                    final TextView tvMethod11 = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvMethod);
                    Intrinsics.checkNotNullExpressionValue(tvMethod11, "tvMethod");
                    final Context context = itemView.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "context");
                    final Drawable background = UtilsKt.getTagDrawable(context, R.drawable.bg_tag_online);
                    tvMethod11.setBackground(background);
                }
            }

            // The promo divider and label are made visible only for a positive amount. Zero,
            // negative or null hides them.
            itemView.findViewById(R.id.viewCenter).setVisibility(View.GONE);
            // The divider and label are hidden first on every bind, so a recycled row does not
            // keep the promo that was shown for an earlier item.
            itemView.findViewById(R.id.tvPromo).setVisibility(View.GONE);
            if (item.getPromoAmountInterFinish() != null) {
                promoAmountInterFinish = item.getPromoAmountInterFinish();
                Intrinsics.checkNotNull(promoAmountInterFinish);
                // The amount is unboxed to double for the comparison; for example, 0.0 keeps both
                // views hidden while 2.5 shows them.
                if (promoAmountInterFinish > 0) {
                    final View viewCenterView = itemView.findViewById(R.id.viewCenter);
                    Intrinsics.checkNotNullExpressionValue(viewCenterView, "viewCenter");
                    UtilsKt.setVisible( viewCenterView);

                    final com.mivitra.lib.ui.TextView tvPromo = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvPromo);
                    Intrinsics.checkNotNullExpressionValue(tvPromo, "tvPromo");
                    UtilsKt.setVisible( tvPromo);

                    // Only a promo type containing "referral" sets the label to founder_fund. For
                    // any other type the tvPromo text is left unchanged by bind.
                    if (item.getPromoCustomerTypeInterFinish() != null && StringsKt.contains(item.getPromoCustomerTypeInterFinish(), "referral", false)) {
                        final TextView tvPromo2 = (com.mivitra.lib.ui.TextView) itemView.findViewById(R.id.tvPromo);
                        Intrinsics.checkNotNullExpressionValue(tvPromo2, "tvPromo");
                        tvPromo2.setText(itemView.getContext().getString(R.string.founder_fund));
                    }
                }
            }
        }
    }
}
