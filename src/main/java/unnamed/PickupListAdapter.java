/*
 * Binds one row per booking in the list into the trip_pickup_item layout for a RecyclerView. Each
 * bind fills the row number, a shortened passenger name, and the passenger and luggage counts. It
 * then picks one of two layouts from fragPosition. Value 0 shows the pickup address, an optional
 * note and an optional call button. Any other value shows the destination address, the fare, a
 * payment-method tag and a promo or founder-fund tag. The presenter supplies trip-state flags and
 * the length passed to shortAddress. Taps on the note or call views are sent to the caller's
 * callbacks.
 */
package unnamed;

import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function3;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.mivitra.lib.ui.ImageView;
import com.woma.driver.R;

import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Every row is bound with the same adapter-wide values, so all rows of one adapter take the same
 * layout branch in bind.
 */
public final class PickupListAdapter extends RecyclerView.Adapter<PickupListAdapter.PickupViewHolder> {
    /**
     * A Boolean that may be null; bind treats null the same as false.
     */
    public final Boolean showCall;
    /**
     * The adapter holds this list as given, and getItemCount and onBindViewHolder read it directly
     * on each call.
     */
    public final List<Booking2> items;
    public final int fragPosition;
    public final ScheduleDetailViewModel presenter;
    /**
     * Called with the note text when a note is tapped.
     */
    public final Function1<String, Unit> onNoteClick;
    /**
     * Called with the phone number, the VoIP account or null, and the passenger name when the call
     * icon is tapped.
     */
    public final Function3<String, String, String, Unit> onCallClick;
    public PickupListAdapter(Boolean showCall,
                             List<Booking2> list,
                             int fragPosition,
                             ScheduleDetailViewModel presenter,
                             Function1<? super String, Unit> onNoteClick,
                             Function3<? super String, ? super String, ? super String, Unit> onCallClick) {
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(presenter, "presenter");
        Intrinsics.checkNotNullParameter(onNoteClick, "onNoteClick");
        Intrinsics.checkNotNullParameter(onCallClick, "onCallClick");
        this.showCall = showCall;
        this.items = list;
        this.fragPosition = fragPosition;
        this.presenter = presenter;
        // Storing a Function1 of "? super String" as a Function1 of String is sound here, because
        // the adapter only ever invokes these callbacks with String arguments.
        this.onNoteClick = (Function1<String, Unit>) onNoteClick;
        this.onCallClick = (Function3<String, String, String, Unit>) onCallClick;
    }
    @Override
    public void onBindViewHolder(PickupListAdapter.PickupViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Passes the adapter's fixed values together with this row's booking and position; the
        // holder keeps nothing between binds.
        holder.bind(showCall, items.get(position), fragPosition, position, presenter, onNoteClick, onCallClick);
    }
    @Override
    public PickupListAdapter.PickupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the holder's view itself; passing
        // the parent still lets the layout read its layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_pickup_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "LayoutInflater.from(pare\u2026      false\n            )");
        return new PickupViewHolder(view);
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Keeps no state beyond its item view; bind receives every value as a parameter and looks each
     * child view up by id on every call.
     */
    public final class PickupViewHolder extends RecyclerView.ViewHolder {
        public PickupViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
        }
        /**
         * Fills every view in the row from the booking. Recycled rows keep whatever an earlier
         * bind set, so most branches below set both visibility and text explicitly.
         */
        @SuppressLint({"InflateParams", "SetTextI18n"})
        public final void bind(Boolean showCall, Booking2 item, int fragPosition, int position, ScheduleDetailViewModel presenter, Function1<? super String, Unit> onNoteClick, Function3<? super String, ? super String, ? super String, Unit> onCallClick) {
            Intrinsics.checkNotNullParameter(item, "item");
            Intrinsics.checkNotNullParameter(presenter, "presenter");
            Intrinsics.checkNotNullParameter(onNoteClick, "onNoteClick");
            Intrinsics.checkNotNullParameter(onCallClick, "onCallClick");
            View itemView = this.itemView;
            TextView numberView = (TextView)itemView.findViewById(R.id.tvNumber);
            Intrinsics.checkNotNullExpressionValue(numberView, "tvNumber");
            // Labels are 1-based, so position 0 shows "1".
            String number = String.valueOf(position+1);
            numberView.setText(number);
            CharSequence psgName = item.getPsgName();
            String paxName;
            // A null or empty passenger name falls back to the no_name string resource.
            if (psgName != null && psgName.length() != 0) {
                String name = item.getPsgName();
                Intrinsics.checkNotNull(name);
                paxName = name;
            } else {
                String noName = itemView.getContext().getString(R.string.no_name);
                Intrinsics.checkNotNullExpressionValue(noName, "context.getString(R.string.no_name)");
                paxName = noName;
            }
            // Names longer than seven characters keep their first seven followed by "..."; a
            // nine-character name shows seven characters plus the dots, while a seven-character
            // name is shown whole.
            if (paxName.length() > 7) {
                String shortName = StringsKt.take(paxName, 7);
                TextView paxNameView = (com.mivitra.lib.ui.TextView)itemView.findViewById(R.id.tvPaxName);
                Intrinsics.checkNotNullExpressionValue(paxNameView, "tvPaxName");
                paxNameView.setText(shortName + "...");
            } else {
                TextView paxNameView = (com.mivitra.lib.ui.TextView)itemView.findViewById(R.id.tvPaxName);
                Intrinsics.checkNotNullExpressionValue(paxNameView, "tvPaxName");
                paxNameView.setText(paxName);
            }
            TextView personView = (com.mivitra.lib.ui.TextView)itemView.findViewById(R.id.tvPerson);
            Intrinsics.checkNotNullExpressionValue(personView, "tvPerson");
            personView.setText(String.valueOf(item.getPaxNumber()));
            TextView luggageView = (com.mivitra.lib.ui.TextView)itemView.findViewById(R.id.tvLuggage);
            Intrinsics.checkNotNullExpressionValue(luggageView, "tvLuggage");
            luggageView.setText(String.valueOf(item.getLuggageNumber()));
            // The presenter's passenger count is the argument given to shortAddress for both the
            // pickup and the destination address below.
            int addressLength = presenter.getPassengerCount();
            // fragPosition 0 selects the pickup layout; every other value selects the destination
            // layout.
            if (fragPosition == 0) {
                TextView fareView = (com.mivitra.lib.ui.TextView)itemView.findViewById(R.id.tvFare);
                Intrinsics.checkNotNullExpressionValue(fareView, "tvFare");
                UtilsKt.invisible(fareView);
                LinearLayout methodsView = (LinearLayout)itemView.findViewById(R.id.llMethods);
                Intrinsics.checkNotNullExpressionValue(methodsView, "llMethods");
                UtilsKt.gone(methodsView);
                CharSequence note = item.getNote();
                // A null or empty note hides both the note and the line2 divider; otherwise both
                // are shown and the note becomes tappable.
                if (note == null || note.length() == 0) {
                    TextView noteView = (com.mivitra.lib.ui.TextView)itemView.findViewById(R.id.tvNote);
                    Intrinsics.checkNotNullExpressionValue(noteView, "tvNote");
                    UtilsKt.gone(noteView);
                    View lineView = itemView.findViewById(R.id.line2);
                    Intrinsics.checkNotNullExpressionValue(lineView, "line2");
                    UtilsKt.gone(lineView);
                } else {
                    TextView noteView = (com.mivitra.lib.ui.TextView)itemView.findViewById(R.id.tvNote);
                    Intrinsics.checkNotNullExpressionValue(noteView, "tvNote");
                    UtilsKt.visible(noteView);
                    UtilsKt.visible(itemView.findViewById(R.id.line2));
                    noteView.setText(item.getNote());
                    TextView noteClickView = (com.mivitra.lib.ui.TextView)itemView.findViewById(R.id.tvNote);
                    Intrinsics.checkNotNullExpressionValue(noteClickView, "tvNote");
                    // The trailing 1 and null select the default for the skipped argument
                    UtilsKt.addOnClick(noteClickView, clicked -> {
                        // The note is read again when the tap happens, not at bind time, and
                        // checkNotNull throws if it has become null since then.
                        String noteText = item.getNote();
                        Intrinsics.checkNotNull(noteText);
                        onNoteClick.invoke(noteText);
                        return Unit.INSTANCE;
                    });
                }
                boolean scheduled = presenter.isScheduled();
                // areEqual with Boolean.TRUE makes a null showCall hide the call icon, the same as
                // false.
                if (Intrinsics.areEqual(showCall, Boolean.TRUE)) {
                    // The icon is hidden only when there is no active trip, the trip is not
                    // scheduled, and isShowVoip is false for the current assignment state. Any one
                    // of those conditions keeps the icon visible.
                    if (!presenter.hasActiveTrip() && !scheduled && !item.isShowVoip(presenter.isTripAssigned())) {
                        ImageView callView = (ImageView)itemView.findViewById(R.id.imvCall);
                        Intrinsics.checkNotNullExpressionValue(callView, "imvCall");
                        UtilsKt.gone(callView);
                    } else {
                        ImageView callView = (ImageView)itemView.findViewById(R.id.imvCall);
                        Intrinsics.checkNotNullExpressionValue(callView, "imvCall");
                        UtilsKt.visible(callView);
                        ImageView callClickView = (ImageView)itemView.findViewById(R.id.imvCall);
                        Intrinsics.checkNotNullExpressionValue(callClickView, "imvCall");
                        UtilsKt.onClick(callClickView, (View it) -> {
                            Intrinsics.checkNotNullParameter(it, "it");
                            String phone = item.getPsgPhone();
                            Intrinsics.checkNotNull(phone);
                            // The VoIP account is passed only when isShowVoip is true at tap time,
                            // otherwise null. The phone number must be non-null, or checkNotNull
                            // throws when the tap happens.
                            onCallClick.invoke(phone, !item.isShowVoip(presenter.isTripAssigned()) ? null : item.getVoipAccount(), item.getPsgName());
                            return Unit.INSTANCE;
                        });
                    }
                } else {
                    ImageView callView = (ImageView)itemView.findViewById(R.id.imvCall);
                    Intrinsics.checkNotNullExpressionValue(callView, "imvCall");
                    UtilsKt.gone(callView);
                }
                // A missing pickup clears the address text, so a recycled row does not show the
                // previous booking's address.
                if (item.getPickup() != null) {
                    TextView addressView = (TextView)itemView.findViewById(R.id.tvAddress);
                    Intrinsics.checkNotNullExpressionValue(addressView, "tvAddress");
                    Address2 pickup = item.getPickup();
                    Intrinsics.checkNotNull(pickup);
                    String address = pickup.shortAddress(addressLength);
                    addressView.setText(address);
                } else {
                    TextView addressView = (TextView)itemView.findViewById(R.id.tvAddress);
                    Intrinsics.checkNotNullExpressionValue(addressView, "tvAddress");
                    addressView.setText("");
                }
            } else {
                // The destination layout hides the note, the divider and the call icon, and shows
                // the fare and payment-method views that the pickup layout hides.
                TextView noteView = (com.mivitra.lib.ui.TextView)itemView.findViewById(R.id.tvNote);
                Intrinsics.checkNotNullExpressionValue(noteView, "tvNote");
                UtilsKt.gone(noteView);
                View lineView = itemView.findViewById(R.id.line2);
                Intrinsics.checkNotNullExpressionValue(lineView, "line2");
                UtilsKt.gone(lineView);
                ImageView callView = (ImageView)itemView.findViewById(R.id.imvCall);
                Intrinsics.checkNotNullExpressionValue(callView, "imvCall");
                UtilsKt.gone(callView);
                TextView fareView = (com.mivitra.lib.ui.TextView)itemView.findViewById(R.id.tvFare);
                Intrinsics.checkNotNullExpressionValue(fareView, "tvFare");
                UtilsKt.visible(fareView);
                LinearLayout methodsView = (LinearLayout)itemView.findViewById(R.id.llMethods);
                Intrinsics.checkNotNullExpressionValue(methodsView, "llMethods");
                UtilsKt.visible(methodsView);
                if (item.getDestination() != null) {
                    TextView addressView = (TextView)itemView.findViewById(R.id.tvAddress);
                    Intrinsics.checkNotNullExpressionValue(addressView, "tvAddress");
                    Address2 destination = item.getDestination();
                    Intrinsics.checkNotNull(destination);
                    String address = destination.shortAddress(addressLength);
                    addressView.setText(address);
                } else {
                    TextView addressView = (TextView)itemView.findViewById(R.id.tvAddress);
                    Intrinsics.checkNotNullExpressionValue(addressView, "tvAddress");
                    addressView.setText("");
                }
                TextView destinationNumberView = (TextView)itemView.findViewById(R.id.tvNumber);
                Intrinsics.checkNotNullExpressionValue(destinationNumberView, "tvNumber");
                Context context = itemView.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "context");
                // The number badge switches to the circle_destination background in this layout.
                Drawable background = UtilsKt.getDrawable(context, R.drawable.circle_destination);
                destinationNumberView.setBackground(background);
                Double fare;
                // Founder-fund bookings always show getFare. Other bookings show the total without
                // promo when presenter.isActive2() is true, and getFare otherwise.
                if (item.isFounderFund()) {
                    fare = item.getFare();
                } else {
                    if (presenter.isActive2()) {
                        fare = item.getTotalWithoutPromo();
                    } else {
                        fare = item.getFare();
                    }
                }
                TextView fareTextView = (com.mivitra.lib.ui.TextView)itemView.findViewById(R.id.tvFare);
                Intrinsics.checkNotNullExpressionValue(fareTextView, "tvFare");
                // A missing fare is shown as 0.0 in the booking's currency instead of failing in
                // doubleValue.
                if (fare == null) {
                    fare = 0.0;
                }
                String fareText = CurrencyFormatter.MoneyFormatter.format(item.getCurrencyISO(), fare.doubleValue());
                fareTextView.setText(fareText);
                // Zero means there is no payment text resource, and the method label's text is
                // then left as it was.
                int textId = item.getPaymentText();
                // The method tag's background is bg_tag_online unless the booking is an offline
                // payment, which uses bg_tag_offline.
                if (!item.isOfflinePayment()) {
                    TextView methodView = (TextView)itemView.findViewById(R.id.tvMethod);
                    Intrinsics.checkNotNullExpressionValue(methodView, "tvMethod");
                    Context onlineContext = itemView.getContext();
                    Intrinsics.checkNotNullExpressionValue(onlineContext, "context");
                    Drawable onlineBackground = UtilsKt.getDrawable(onlineContext, R.drawable.bg_tag_online);
                    methodView.setBackground(onlineBackground);
                } else {
                    TextView methodView = (TextView)itemView.findViewById(R.id.tvMethod);
                    Intrinsics.checkNotNullExpressionValue(methodView, "tvMethod");
                    Context offlineContext = itemView.getContext();
                    Intrinsics.checkNotNullExpressionValue(offlineContext, "context");
                    Drawable offlineBackground = UtilsKt.getDrawable(offlineContext, R.drawable.bg_tag_offline);
                    methodView.setBackground(offlineBackground);
                }
                if (textId != 0) {
                    TextView methodTextView = (TextView)itemView.findViewById(R.id.tvMethod);
                    methodTextView.setText(textId);
                }
                CharSequence promoValue = item.getPromoValue();
                // The promo tag appears only for a non-null, non-empty promo value. Its text is
                // the promo string, replaced by the founder_fund string for founder-fund bookings,
                // which also show the founder icon.
                if (promoValue != null ? promoValue.length() != 0 : false) {
                    TextView promoView = (TextView)itemView.findViewById(R.id.tvPromo);
                    Intrinsics.checkNotNullExpressionValue(promoView, "tvPromo");
                    UtilsKt.visible(promoView);
                    promoView.setText(R.string.promo);
                    if (item.isFounderFund()) {
                        AppCompatImageView founderIcon = (AppCompatImageView)itemView.findViewById(R.id.imvDetailFounderFund);
                        Intrinsics.checkNotNullExpressionValue(founderIcon, "imvDetailFounderFund");
                        UtilsKt.visible(founderIcon);
                        TextView founderPromoView = (TextView)itemView.findViewById(R.id.tvPromo);
                        Intrinsics.checkNotNullExpressionValue(founderPromoView, "tvPromo");
                        String founderFund = itemView.getContext().getString(R.string.founder_fund);
                        founderPromoView.setText(founderFund);
                        AppCompatImageView founderIconClick = (AppCompatImageView)itemView.findViewById(R.id.imvDetailFounderFund);
                        Intrinsics.checkNotNullExpressionValue(founderIconClick, "imvDetailFounderFund");
                        UtilsKt.onClick(founderIconClick, (View it) -> {
                            Intrinsics.checkNotNullParameter(it, "it");
                            // The dropoff address is read from the presenter at tap time. When it
                            // is null or empty the tap does nothing; otherwise the tap starts a
                            // VIEW intent on the custom-scheme URI.
                            String dropoffAddress = presenter.getDropoffAddress();
                            boolean hasDropoffAddress = dropoffAddress != null ? dropoffAddress.length() != 0 : false;
                            if (hasDropoffAddress) {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("com.woma.driver.founder:"));
                                itemView.getContext().startActivity(intent);
                            }
                            return Unit.INSTANCE;
                        });
                    } else {
                        // A promo without founder funding hides the founder icon, which may still
                        // be visible from an earlier bind.
                        UtilsKt.gone(itemView.findViewById(R.id.imvDetailFounderFund));
                    }
                } else {
                    // With no promo, both the tag and the founder icon are hidden.
                    TextView promoView = (TextView)itemView.findViewById(R.id.tvPromo);
                    Intrinsics.checkNotNullExpressionValue(promoView, "tvPromo");
                    UtilsKt.gone(promoView);
                    UtilsKt.gone(itemView.findViewById(R.id.imvDetailFounderFund));
                }
            }
        }
    }
}
