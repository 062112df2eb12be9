/*
 * RecyclerView adapter that shows a list of RouteModel entries as schedule rows.
 * onCreateViewHolder inflates schedule_item, and onBindViewHolder fills a row for each position
 * through ScheduleViewHolder.bind. That row shows a marker dot, two location names, a seat price
 * and a distance with a unit label. A tap on a row passes that row's RouteModel to the onItemClick
 * callback. The distance unit comes from the view model's repository, read again on every bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.woma.driver.R;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

public final class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder> {
    /**
     * Called with the tapped row's RouteModel.
     */
    public final Function1<RouteModel, Unit> onItemClick;
    /**
     * Used only to reach the repository for the distance unit.
     */
    public final MainViewModel presenter;
    /**
     * Held by reference, not copied. Changes to this list show on screen only after the matching
     * notify call on the adapter.
     */
    public final List<RouteModel> items;

    public final class ScheduleViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;

        public ScheduleViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.rootView = view;
        }

        /**
         * Every view is written on each bind, including null and empty cases. Recycled holders
         * therefore keep nothing from the row they showed before.
         */
        public final void bind(final RouteModel item) {
            Intrinsics.checkNotNullParameter(item, "item");
            final View view = this.itemView;
            // areEqual against true treats a null check flag the same as false, so the dot is
            // hidden.
            if (Intrinsics.areEqual(item.getCheck(), true)) {
                ImageView imageView = (ImageView) view.findViewById(R.id.imvDot);
                Intrinsics.checkNotNullExpressionValue(imageView, "imvDot");
                UtilsKt.show(imageView);
            } else {
                ImageView imageView2 = (ImageView) view.findViewById(R.id.imvDot);
                Intrinsics.checkNotNullExpressionValue(imageView2, "imvDot");
                UtilsKt.hide(imageView2);
            }
            TextView textView = (TextView) view.findViewById(R.id.tvZoneName1);
            Intrinsics.checkNotNullExpressionValue(textView, "tvZoneName1");
            RouteModel.Location firstLocation = item.getFirstLocation();
            // A missing location sets null text, which clears the view.
            textView.setText(firstLocation != null ? firstLocation.getName() : null);
            TextView textView2 = (TextView) view.findViewById(R.id.tvZoneName2);
            Intrinsics.checkNotNullExpressionValue(textView2, "tvZoneName2");
            RouteModel.Location secondLocation = item.getSecondLocation();
            textView2.setText(secondLocation != null ? secondLocation.getName() : null);
            // Only the first Balance is shown. With a null or empty list, tvPrice is left
            // cleared.
            ((TextView) view.findViewById(R.id.tvPrice)).setText((CharSequence) null);
            if (item.getPricePerSeat() != null) {
                List<Balance> pricePerSeat = item.getPricePerSeat();
                Intrinsics.checkNotNull(pricePerSeat);
                if (!pricePerSeat.isEmpty()) {
                    TextView textView3 = (TextView) view.findViewById(R.id.tvPrice);
                    Intrinsics.checkNotNullExpressionValue(textView3, "tvPrice");
                    CurrencyFormatter currencyFormatter = CurrencyFormatter.MoneyFormatter;
                    List<Balance> pricePerSeat2 = item.getPricePerSeat();
                    Intrinsics.checkNotNull(pricePerSeat2);
                    // The list is read through the getter again and checked each time. Only
                    // element 0 supplies both the currency code and the value.
                    String currencyISO = pricePerSeat2.get(0).getCurrencyISO();
                    List<Balance> pricePerSeat3 = item.getPricePerSeat();
                    Intrinsics.checkNotNull(pricePerSeat3);
                    textView3.setText(currencyFormatter.format(currencyISO, pricePerSeat3.get(0).getValue()));
                }
            }
            // The driver status picks the unit label only. The same formatted number is used in
            // both branches, with no conversion between miles and kilometres.
            // The fleet's distance unit ("mi" or "km"), which the store reads through getSessionToken.
            String unit = ScheduleAdapter.getPresenter(ScheduleAdapter.this).getRepository().getSessionToken();
            // This tests whether "mi" contains the stored string, case-sensitive. For example,
            // "mi" gives the mi label, while "km" or a null value gives the km label. The number
            // itself is the same in both branches.
            if (unit != null && StringsKt.contains("mi", unit, false)) {
                TextView textView4 = (TextView) view.findViewById(R.id.tvDistance);
                Intrinsics.checkNotNullExpressionValue(textView4, "tvDistance");
                StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
                Object[] objArr = new Object[2];
                CurrencyFormatter currencyFormatter2 = CurrencyFormatter.MoneyFormatter;
                Double distance = item.getDistance();
                // A null distance fails here with an exception, so a route without a distance
                // cannot be bound.
                Intrinsics.checkNotNull(distance);
                objArr[0] = currencyFormatter2.formatDistance(distance);
                objArr[1] = view.getContext().getString(R.string.mi);
                // Gives the formatted number, one space, then the localized unit label.
                String str = String.format("%s %s", Arrays.copyOf(objArr, 2));
                Intrinsics.checkNotNullExpressionValue(str, "java.lang.String.format(format, *args)");
                textView4.setText(str);
            } else {
                TextView textView5 = (TextView) view.findViewById(R.id.tvDistance);
                Intrinsics.checkNotNullExpressionValue(textView5, "tvDistance");
                StringCompanionObject stringCompanionObject2 = StringCompanionObject.INSTANCE;
                Object[] objArr2 = new Object[2];
                CurrencyFormatter currencyFormatter3 = CurrencyFormatter.MoneyFormatter;
                Double distance2 = item.getDistance();
                Intrinsics.checkNotNull(distance2);
                objArr2[0] = currencyFormatter3.formatDistance(distance2);
                objArr2[1] = view.getContext().getString(R.string.km);
                String str2 = String.format("%s %s", Arrays.copyOf(objArr2, 2));
                Intrinsics.checkNotNullExpressionValue(str2, "java.lang.String.format(format, *args)");
                textView5.setText(str2);
            }
            View view2 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(view2, "itemView");
            // The listener captures this bind's item, so a tap reports the route the row shows now
            // and not one it showed earlier.
            UtilsKt.setClickListener(view2, new Function1<View, Unit>() {
                @Override
                public Unit invoke(View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    ScheduleAdapter.this.getOnItemClick().invoke(item);
                    return Unit.INSTANCE;
                }
            });
        }
    }

    /**
     * The listener cast is unchecked but harmless, because a function that accepts a super type of
     * RouteModel can always take a RouteModel.
     */
    @SuppressWarnings("unchecked")
    public ScheduleAdapter(MainViewModel mainViewModel, List<RouteModel> list, Function1<? super RouteModel, Unit> listener) {
        Intrinsics.checkNotNullParameter(mainViewModel, "presenter");
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.presenter = mainViewModel;
        this.items = list;
        this.onItemClick = (Function1<RouteModel, Unit>) listener;
    }

    /**
     * Static accessor through which the inner view holder reads the adapter's view model.
     */
    public static final MainViewModel getPresenter(ScheduleAdapter scheduleAdapter) {
        return scheduleAdapter.presenter;
    }

    public final Function1<RouteModel, Unit> getOnItemClick() {
        return this.onItemClick;
    }

    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // attachToRoot is false because RecyclerView adds the row to the parent itself. The parent
        // is still passed so that the layout parameters are resolved.
        View viewInflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.schedule_item, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(viewInflate, "LayoutInflater.from(pare…      false\n            )");
        return new ScheduleViewHolder(viewInflate);
    }

    @Override
    public void onBindViewHolder(ScheduleViewHolder scheduleViewHolder, int i) {
        Intrinsics.checkNotNullParameter(scheduleViewHolder, "holder");
        // The position indexes the shared list directly and must be below getItemCount, which is
        // taken from the same list.
        scheduleViewHolder.bind(this.items.get(i));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
