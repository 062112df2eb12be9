/*
 * Shows one reserved booking to the driver and lets them act on it. The screen has a map with
 * pickup and destination markers, a top summary panel and an expandable bottom sheet of details,
 * plus buttons to start, cancel, call, navigate and open documents. Each render looks the booking
 * up by bookId through getCurrentBook; onResume calls updateBookDetails, which fills the top panel
 * and ends by calling bindBookDetails for the sheet. Markers are drawn only after the map reports
 * ready. Bus subscribers and LiveData observers registered in onViewCreated react to status
 * changes, action results, flight info and error lists. Starting a trip runs: confirm dialog,
 * StartTripCallback, location request, LocationCallback, then startJob on the view model.
 */
package unnamed;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Glide;
import android.text.TextUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralvalix.driver.ui.bookings.BooksActivity;
import com.ralvalix.driver.ui.documents.DocumentsActivity;
import com.ralvalix.driver.ui.facemask.FaceMaskActivity;
import com.mivitra.lib.ui.TextView;
import com.mivitra.mapprovider.map.QUpMap;
import com.squareup.otto.Subscribe;
import com.woma.driver.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.Pair;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class BookReservationDetailFragment extends BaseFragment<TripDetailViewModel> {

    /**
     * Maps layout ids to views already found. findCachedView creates it lazily, and clearCache
     * empties it in onDestroyView so views from a destroyed layout are never handed back.
     */
    public HashMap viewCache;
    /**
     * Id of the booking on screen. It starts empty, is restored from saved state in onViewCreated
     * and is replaced by onBookChanged. Every getBooking lookup, the title, the book id label,
     * cancel and openBooks use it.
     */
    @Inject
    public String bookId = "";
    /**
     * Set to true only in the map's onMapReady callback. Until then updateBookDetails skips
     * drawing markers, and onMapReady draws them itself, so whichever happens first the markers
     * still appear.
     */
    public boolean isMapReady;
    /**
     * Reused across redraws: showPickupAndDestinationMarkers moves it instead of adding a second
     * pickup marker.
     */
    public MapMarker<Object> pickupMarker;
    /**
     * Destination markers are removed and re-added on every redraw; the extra one is set to null
     * when the booking has no extra stop.
     */
    public MapMarker<Object> destinationMarker;
    public MapMarker<Object> extraDestinationMarker;
    /**
     * Read once from the view model in onViewCreated. It chooses whether the fare shown is
     * getTotalWithoutPromo or getFare, in both the top panel and the sheet.
     */
    public boolean showTotalWithoutPromo;
    /**
     * Number handed to dialPhone and showCallOption when calling about the booking. It is null
     * until updateBookDetails or updatePassengerPhone has run.
     */
    public String passengerPhone;

    @Inject
    public BookReservationDetailFragment() {
    }

    /**
     * Opens a bottom sheet of navigation apps, each with an intent toward the pickup's
     * coordinates. Every helper returns a pair: the first value decides whether that app's button
     * stays visible, the second is the intent started on tap. With no current booking nothing is
     * shown, and getCurrentBook has already finished the activity. A null pickup, context or
     * presenter throws.
     */
    @SuppressLint("InflateParams")
    public final void showNavigationDialog() {
        Booking2 currentBook = getCurrentBook();
        if (currentBook != null) {
            Address2 pickup = currentBook.getPickup();
            Objects.requireNonNull(pickup);
            String latLngString = pickup.getLatLngString();
            View inflate = getLayoutInflater().inflate(R.layout.navigation_dialog, null);
            Context context = getContext();
            Objects.requireNonNull(context);
            BottomSheetDialog createBottomSheetDialog = DialogFactory.createBottomSheetDialog(context);
            Button button = (Button) inflate.findViewById(R.id.btnGoogle);
            Button button2 = (Button) inflate.findViewById(R.id.btnWaze);
            Button button3 = (Button) inflate.findViewById(R.id.btnHereMap);
            Button button4 = (Button) inflate.findViewById(R.id.btnTencent);
            Button button5 = (Button) inflate.findViewById(R.id.btnCancel);
            TripDetailViewModel presenter = getPresenter();
            Objects.requireNonNull(presenter);
            String driverName = presenter.getDriverName();
            Context context2 = getContext();
            Objects.requireNonNull(context2);
            // The driver name is passed only to the Google Maps and Tencent helpers; Waze and HERE
            // get the coordinates alone.
            Pair<Boolean, Intent> googleMapsIntent = UtilsKt.getGoogleMapsIntent(context2, latLngString, driverName);
            Context context3 = getContext();
            Objects.requireNonNull(context3);
            Pair<Boolean, Intent> wazeIntent = UtilsKt.getWazeIntent(context3, latLngString);
            Context context4 = getContext();
            Objects.requireNonNull(context4);
            Pair<Boolean, Intent> hereMapIntent = UtilsKt.getHereMapIntent(context4, latLngString);
            Context context5 = getContext();
            Objects.requireNonNull(context5);
            Pair<Boolean, Intent> tencentIntent = UtilsKt.getTencentIntent(context5, latLngString, driverName);
            // A button is hidden when its pair's first value is false, so the sheet lists only
            // apps the helper reported usable.
            if (!googleMapsIntent.getFirst().booleanValue()) {
                UtilsKt.hide(button);
            }
            if (!wazeIntent.getFirst().booleanValue()) {
                UtilsKt.hide(button2);
            }
            if (!hereMapIntent.getFirst().booleanValue()) {
                UtilsKt.hide(button3);
            }
            if (!tencentIntent.getFirst().booleanValue()) {
                UtilsKt.hide(button4);
            }
            // Each click class starts the intent captured from its pair and then cancels the
            // sheet. The four classes differ only in which pair they launch.
            class GoogleClick extends Lambda implements Function1 {

                GoogleClick() {
                    super(1);
                }

                @Override
                public Unit invoke(Object obj) {
                    invoke((View) obj);
                    return Unit.INSTANCE;
                }

                public final void invoke(View view) {
                    startActivity((Intent) googleMapsIntent.getSecond());
                    createBottomSheetDialog.cancel();
                }
            }
            UtilsKt.setClickListener(button, new GoogleClick());
            class WazeClick extends Lambda implements Function1 {

                WazeClick() {
                    super(1);
                }

                @Override
                public Unit invoke(Object obj) {
                    invoke((View) obj);
                    return Unit.INSTANCE;
                }

                public final void invoke(View view) {
                    startActivity((Intent) wazeIntent.getSecond());
                    createBottomSheetDialog.cancel();
                }
            }
            UtilsKt.setClickListener(button2, new WazeClick());
            class HereMapClick extends Lambda implements Function1 {

                HereMapClick() {
                    super(1);
                }

                @Override
                public Unit invoke(Object obj) {
                    invoke((View) obj);
                    return Unit.INSTANCE;
                }

                public final void invoke(View view) {
                    startActivity((Intent) hereMapIntent.getSecond());
                    createBottomSheetDialog.cancel();
                }
            }
            UtilsKt.setClickListener(button3, new HereMapClick());
            class TencentClick extends Lambda implements Function1 {

                TencentClick() {
                    super(1);
                }

                @Override
                public Unit invoke(Object obj) {
                    invoke((View) obj);
                    return Unit.INSTANCE;
                }

                public final void invoke(View view) {
                    startActivity((Intent) tencentIntent.getSecond());
                    createBottomSheetDialog.cancel();
                }
            }
            UtilsKt.setClickListener(button4, new TencentClick());
            // The cancel button just closes the sheet through CancelDialogClick.
            UtilsKt.setClickListener(button5, new CancelDialogClick(createBottomSheetDialog));
            // The inflated layout becomes the sheet's content before it is shown; the listeners
            // were already attached to its buttons above.
            createBottomSheetDialog.setContentView(inflate);
            createBottomSheetDialog.show();
        }
    }

    /**
     * Centres the map on the pickup and places the pickup, destination and optional extra-stop
     * markers. When the destination is more than 200 m away, the camera is refitted to show every
     * point. The locate button is hidden because the camera is back on the booking. It is called
     * on map ready, after each render once the map is ready, and from the locate button.
     */
    public final void showPickupAndDestinationMarkers() {
        Booking2 currentBook = getCurrentBook();
        if (currentBook != null) {
            Address2 pickup = currentBook.getPickup();
            if (pickup != null) {
                FloatingActionButton floatingActionButton = (FloatingActionButton) findCachedView(R.id.btn_location);
                UtilsKt.hide(floatingActionButton);
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                // Without a pickup nothing is drawn. Without a destination only the pickup marker
                // is placed and the camera stays on it.
                LatLng latLng = pickup.getLatLng();
                ((QUpMap) findCachedView(R.id.map)).moveCamera(latLng, false);
                boundsBuilder.include(latLng);
                // Moving an existing pickup marker rather than adding one keeps repeated calls
                // from stacking pickup markers.
                MapMarker<Object> pickupMarker2 = this.pickupMarker;
                if (pickupMarker2 != null) {
                    if (pickupMarker2 != null) {
                        pickupMarker2.setPosition(latLng.latitude, latLng.longitude);
                    }
                } else {
                    this.pickupMarker = addMarker(getDrawableBitmap(R.drawable.ic_marker_primary, null), latLng);
                }
                Address2 destination = currentBook.getDestination();
                if (destination != null) {
                    LatLng latLng2 = destination.getLatLng();
                    boundsBuilder.include(latLng2);
                    // The old destination marker is removed before a new one is added; skipping
                    // this would leave a duplicate on the map after every redraw.
                    MapMarker<Object> mapMarker = this.destinationMarker;
                    if (mapMarker != null) {
                        if (mapMarker != null) {
                            mapMarker.remove();
                        }
                    }
                    ArrayList<Address2> extraDestination = currentBook.getExtraDestination();
                    // With no extra stop, any leftover extra marker is removed and the destination
                    // gets the plain red marker. With extra stops, only index 0 is drawn: it gets
                    // the red marker numbered 1, and the final destination is numbered 2.
                    if (extraDestination == null || extraDestination.isEmpty()) {
                        if (this.extraDestinationMarker != null) {
                            this.extraDestinationMarker.remove();
                            this.extraDestinationMarker = null;
                        }
                        this.destinationMarker = addMarker(getDrawableBitmap(R.drawable.ic_marker_red, null), latLng2);
                    } else {
                        LatLng latLng3 = extraDestination.get(0).getLatLng();
                        boundsBuilder.include(latLng3);
                        MapMarker<Object> mapMarker2 = this.extraDestinationMarker;
                        if (mapMarker2 != null) {
                            if (mapMarker2 != null) {
                                mapMarker2.remove();
                            }
                        }
                        Bitmap drawableBitmap = getDrawableBitmap(R.drawable.ic_marker_red_number, Integer.valueOf(1));
                        this.extraDestinationMarker = addMarker(drawableBitmap, latLng3);
                        Bitmap drawableBitmap2 = getDrawableBitmap(R.drawable.ic_marker_red_number, Integer.valueOf(2));
                        this.destinationMarker = addMarker(drawableBitmap2, latLng2);
                    }
                    // distanceBetween writes the distance in metres into fArr[0]. Only
                    // pickup-to-destination distance is tested; the extra stop matters only for
                    // the bounds. Example: 150 m keeps the camera on the pickup, 500 m fits all
                    // included points.
                    float[] fArr = new float[1];
                    Location.distanceBetween(latLng.latitude, latLng.longitude, latLng2.latitude, latLng2.longitude, fArr);
                    if (fArr[0] > ((float) 200)) {
                        QUpMap qUpMap = (QUpMap) findCachedView(R.id.map);
                        LatLngBounds build = boundsBuilder.build();
                        qUpMap.moveToBounds(build);
                    }
                }
            }
        }
    }

    /**
     * Tells the driver a trip can't start yet. When the server gives a value, it is narrowed to
     * int and formatted with DateFormatter.formatDuration into the message; null gives the generic
     * message. Nothing is shown when the fragment isn't attached to an activity.
     */
    public final void showStartTripTooEarly(Long l) {
        String str;
        if (l != null) {
            DateFormatter dateFormatter = DateFormatter.INSTANCE;
            int longValue = (int) l.longValue();
            Context context = getContext();
            Objects.requireNonNull(context);
            str = getString(R.string.error_not_allow_start_trip_early, dateFormatter.formatDuration(longValue, context));
        } else {
            str = getString(R.string.error_not_allow_start_trip);
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            UtilsKt.showMessage(activity, str);
        }
    }

    /**
     * Fallback for any action result code the observer in onViewCreated doesn't recognise: the
     * error is shown and the activity is finished at once.
     */
    public final void showCancelledBookError() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            TripsSupportKt.showErrorMessage(activity, R.string.error_cancel_job, false);
        }
        FragmentActivity activity2 = getActivity();
        if (activity2 != null) {
            activity2.finish();
        }
    }

    /**
     * Renders a drawable resource to a bitmap through UtilsKt.getBitmap. num is passed through
     * unchanged: the numbered destination markers pass 1 and 2, the others pass null. It throws if
     * the fragment has no context or no bitmap comes back.
     */
    public final Bitmap getDrawableBitmap(int i, Integer num) {
        Context context = getContext();
        Objects.requireNonNull(context);
        Bitmap bitmap = UtilsKt.getBitmap(context, i, num);
        Objects.requireNonNull(bitmap);
        return bitmap;
    }

    /**
     * Called with the view model's error list. passengerPhone defaults to the booking's passenger
     * phone, then is replaced by presenter.getDriverTripId() when the first entry is non-empty.
     * Example: ["x"] gives the driver trip id; [] or [""] keeps the passenger phone.
     */
    public final void updatePassengerPhone(ArrayList<String> arrayList) {
        Booking2 currentBook = getCurrentBook();
        if (currentBook != null) {
            this.passengerPhone = currentBook.getPsgPhone();
            if (!arrayList.isEmpty()) {
                String str = arrayList.get(0);
                if (str.length() > 0) {
                    TripDetailViewModel presenter = getPresenter();
                    Objects.requireNonNull(presenter);
                    this.passengerPhone = presenter.getDriverTripId();
                }
            }
        }
    }

    /**
     * Shown when the action result code is 2.
     */
    public final void showHasOtherJobError() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            TripsSupportKt.showErrorMessage(activity, R.string.error_has_other_job, false);
        }
    }

    /**
     * Renders the top panel for a booking and finishes by calling bindBookDetails for the sheet;
     * onResume calls it on every resume. Several in-trip controls (SOS, call, message, booking
     * strip) are hidden unconditionally, and pickup, destination and navigation are shown, so the
     * panel always uses its reservation layout.
     */
    public final void updateBookDetails(Booking2 booking2) {
        TripDetailViewModel presenter = getPresenter();
        Objects.requireNonNull(presenter);
        // Runs before any view is touched: a completed trip posts an error message through the
        // view model; otherwise passengerPhone is taken from the driver trip id.
        if (presenter.isTripCompleted()) {
            TripDetailViewModel presenter2 = getPresenter();
            Objects.requireNonNull(presenter2);
            presenter2.postErrorMessage();
        } else {
            TripDetailViewModel presenter3 = getPresenter();
            Objects.requireNonNull(presenter3);
            this.passengerPhone = presenter3.getDriverTripId();
        }
        TextView textView = (TextView) findCachedView(R.id.tv_sos);
        UtilsKt.hide(textView);
        ImageButton imageButton = (ImageButton) findCachedView(R.id.imv_sos);
        UtilsKt.hide(imageButton);
        ConstraintLayout constraintLayout = (ConstraintLayout) findCachedView(R.id.cst_book);
        if (constraintLayout != null) {
            UtilsKt.hide(constraintLayout);
        }
        TextView textView2 = (TextView) findCachedView(R.id.btn_call);
        if (textView2 != null) {
            UtilsKt.hide(textView2);
        }
        View findCachedView = findCachedView(R.id.viewLine);
        UtilsKt.hide(findCachedView);
        TextView textView3 = (TextView) findCachedView(R.id.btn_message);
        if (textView3 != null) {
            UtilsKt.hide(textView3);
        }
        TextView textView4 = (TextView) findCachedView(R.id.tvPickUp);
        UtilsKt.show(textView4);
        TextView textView5 = (TextView) findCachedView(R.id.tvDestination);
        if (textView5 != null) {
            UtilsKt.show(textView5);
        }
        ImageButton imageButton2 = (ImageButton) findCachedView(R.id.imv_navigation);
        if (imageButton2 != null) {
            UtilsKt.show(imageButton2);
        }
        ((AppCompatButton) findCachedView(R.id.btn_arrived)).setText(R.string.on_my_way);
        // Only names of active services are collected. A null or empty list, or one with none
        // active, leaves the list empty and hides both labels. Example: A active, B inactive, C
        // active gives "A, C". An active service with a null name throws.
        ArrayList<ServiceItem> services = booking2.getServices();
        ArrayList arrayList = new ArrayList();
        if (services != null && !services.isEmpty()) {
            ArrayList arrayList2 = new ArrayList();
            Iterator it = services.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                if (((ServiceItem) next).getActive()) {
                    arrayList2.add(next);
                }
            }
            Iterator it2 = arrayList2.iterator();
            while (it2.hasNext()) {
                String name = ((ServiceItem) it2.next()).getName();
                Objects.requireNonNull(name);
                arrayList.add(name);
            }
        }
        if (!arrayList.isEmpty()) {
            TextView textView6 = (TextView) findCachedView(R.id.tvAdditionalNew);
            if (textView6 != null) {
                UtilsKt.show(textView6);
            }
            TextView textView7 = (TextView) findCachedView(R.id.tvAdditional);
            if (textView7 != null) {
                UtilsKt.show(textView7);
            }
            android.widget.TextView textView8 = (TextView) findCachedView(R.id.tvAdditionalNew);
            if (textView8 != null) {
                textView8.setText(TextUtils.join(", ", arrayList));
            }
            android.widget.TextView textView9 = (TextView) findCachedView(R.id.tvAdditional);
            if (textView9 != null) {
                textView9.setText(TextUtils.join(", ", arrayList));
            }
        } else {
            TextView textView10 = (TextView) findCachedView(R.id.tvAdditionalNew);
            if (textView10 != null) {
                UtilsKt.hide(textView10);
            }
            TextView textView11 = (TextView) findCachedView(R.id.tvAdditional);
            if (textView11 != null) {
                UtilsKt.hide(textView11);
            }
        }
        // Both labels get a click listener even when hidden, and each passes the full service
        // list: showServicesFromBook filters to active items itself and does nothing for a null
        // list. The currency must be non-null at tap time or the click throws.
        TextView textView12 = (TextView) findCachedView(R.id.tvAdditionalNew);
        // Captures the list and booking at bind time; each render installs a new listener holding
        // the newer data.
        class ServicesNewClick extends Lambda implements Function1 {
            public final ArrayList servicesModelList;
            public final Booking2 clickBook;

            ServicesNewClick(ArrayList servicesModelList, Booking2 clickBook) {
                super(1);
                this.servicesModelList = servicesModelList;
                this.clickBook = clickBook;
            }

            @Override
            public Unit invoke(Object it) {
                invoke((View) it);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                String currencyISO = clickBook.getCurrencyISO();
                Objects.requireNonNull(currencyISO);
                showServicesFromBook(servicesModelList, currencyISO);
            }
        }
        UtilsKt.setClickListener(textView12, new ServicesNewClick(services, booking2));
        TextView textView13 = (TextView) findCachedView(R.id.tvAdditional);
        // Same as ServicesNewClick, for the tvAdditional label.
        class ServicesClick extends Lambda implements Function1 {
            public final ArrayList servicesModelList;
            public final Booking2 clickBook;

            ServicesClick(ArrayList servicesModelList, Booking2 clickBook) {
                super(1);
                this.servicesModelList = servicesModelList;
                this.clickBook = clickBook;
            }

            @Override
            public Unit invoke(Object it) {
                invoke((View) it);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                String currencyISO = clickBook.getCurrencyISO();
                Objects.requireNonNull(currencyISO);
                showServicesFromBook(servicesModelList, currencyISO);
            }
        }
        UtilsKt.setClickListener(textView13, new ServicesClick(services, booking2));
        // The bottom pax/luggage line is filled only when both counts are present, e.g. pax 3 and
        // luggage 2 become format arguments "3" and "2". If either is null this view is left as it
        // was.
        if (!(booking2.getPaxNumber() == null || booking2.getLuggageNumber() == null)) {
            TextView textView14 = (TextView) findCachedView(R.id.tv_pax_luggage_bottom);
            UtilsKt.show(textView14);
            android.widget.TextView textView15 = (TextView) findCachedView(R.id.tv_pax_luggage_bottom);
            Object[] objArr = new Object[2];
            Integer paxNumber = booking2.getPaxNumber();
            objArr[0] = paxNumber != null ? String.valueOf(paxNumber.intValue()) : null;
            Integer luggageNumber = booking2.getLuggageNumber();
            objArr[1] = luggageNumber != null ? String.valueOf(luggageNumber.intValue()) : null;
            textView15.setText(getString(R.string.pax_luggage_number, objArr));
        }
        // The passenger name and the other two count labels are always hidden in this panel.
        android.widget.TextView textView16 = (android.widget.TextView) findCachedView(R.id.tv_psg_name);
        UtilsKt.hide(textView16);
        TextView textView17 = (TextView) findCachedView(R.id.tv_pax_luggage);
        UtilsKt.hide(textView17);
        TextView textView18 = (TextView) findCachedView(R.id.tv_pax_number);
        UtilsKt.hide(textView18);
        // Without a trip id, the pickup, destination and extra-stop labels get the default icon
        // set; with one, their icons are left unchanged.
        CharSequence tripId = booking2.getTripId();
        if (tripId == null || tripId.length() == 0) {
            ((TextView) findCachedView(R.id.tvPickUp)).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_pick, 0, 0, 0);
            ((TextView) findCachedView(R.id.tvDestination)).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_des, 0, 0, 0);
            ((TextView) findCachedView(R.id.tvExDestination)).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_des_1, 0, 0, 0);
        }
        // A pickup is required, and a null one throws. Addresses with details use
        // shortAddress(tripCount); others fall back to AddressFormatter.format. The destination
        // and extra stop below follow the same rule.
        Address2 pickup = booking2.getPickup();
        Objects.requireNonNull(pickup);
        TripDetailViewModel presenter4 = getPresenter();
        Objects.requireNonNull(presenter4);
        int tripCount = presenter4.getTripCount();
        if (pickup.getAddressDetails() != null) {
            android.widget.TextView textView19 = (TextView) findCachedView(R.id.tvPickUp);
            textView19.setText(pickup.shortAddress(tripCount));
        } else {
            android.widget.TextView textView20 = (TextView) findCachedView(R.id.tvPickUp);
            textView20.setText(AddressFormatter.format(pickup));
        }
        Address2 destination = booking2.getDestination();
        ArrayList<Address2> extraDestination = booking2.getExtraDestination();
        // The check depends on the booking type: with no pickup time the view model's isValidCode
        // is used, with one its isCouponApplied. Both take the vehicle type, and true hides both
        // the destination and extra-stop rows.
        CharSequence pickUpTime = booking2.getPickUpTime();
        boolean isValidCode;
        if (pickUpTime == null || pickUpTime.length() == 0) {
            TripDetailViewModel presenter5 = getPresenter();
            Objects.requireNonNull(presenter5);
            isValidCode = presenter5.isValidCode(booking2.getVehicleType());
        } else {
            TripDetailViewModel presenter6 = getPresenter();
            Objects.requireNonNull(presenter6);
            isValidCode = presenter6.isCouponApplied(booking2.getVehicleType());
        }
        if (isValidCode) {
            LinearLayout linearLayout = (LinearLayout) findCachedView(R.id.llExDestination);
            UtilsKt.hide(linearLayout);
            LinearLayout linearLayout2 = (LinearLayout) findCachedView(R.id.llDestination);
            UtilsKt.hide(linearLayout2);
        } else {
            LinearLayout linearLayout3 = (LinearLayout) findCachedView(R.id.llDestination);
            UtilsKt.show(linearLayout3);
        }
        // The destination label is shown or hidden here regardless of the row's visibility set
        // above. With an extra stop, the destination switches to the "2" icon and only the first
        // extra stop is written out.
        if (destination != null) {
            if (destination.getAddressDetails() != null) {
                android.widget.TextView textView21 = (TextView) findCachedView(R.id.tvDestination);
                textView21.setText(destination.shortAddress(tripCount));
            } else {
                android.widget.TextView textView22 = (TextView) findCachedView(R.id.tvDestination);
                textView22.setText(AddressFormatter.format(destination));
            }
            TextView textView23 = (TextView) findCachedView(R.id.tvDestination);
            UtilsKt.show(textView23);
            if (!(extraDestination == null || extraDestination.isEmpty())) {
                LinearLayout linearLayout4 = (LinearLayout) findCachedView(R.id.llExDestination);
                UtilsKt.show(linearLayout4);
                ((TextView) findCachedView(R.id.tvDestination)).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_des_2, 0, 0, 0);
                if (extraDestination.get(0).getAddressDetails() != null) {
                    android.widget.TextView textView24 = (TextView) findCachedView(R.id.tvExDestination);
                    textView24.setText(extraDestination.get(0).shortAddress(tripCount));
                } else {
                    android.widget.TextView textView25 = (TextView) findCachedView(R.id.tvExDestination);
                    Address2 bookingLocation = extraDestination.get(0);
                    textView25.setText(AddressFormatter.format(bookingLocation));
                }
            }
        } else {
            TextView textView26 = (TextView) findCachedView(R.id.tvDestination);
            UtilsKt.hide(textView26);
        }
        // The payment tag appears only before the ride starts and when paymentText is a non-zero
        // string resource id. Its background is the offline or online tag, depending on
        // isOfflinePayment.
        int paymentText = booking2.getPaymentText();
        TripDetailViewModel presenter7 = getPresenter();
        Objects.requireNonNull(presenter7);
        if (!presenter7.isRideStarted() && paymentText != 0) {
            if (booking2.isOfflinePayment()) {
                android.widget.TextView textView27 = (TextView) findCachedView(R.id.tvPaymentMethodOnTop);
                FragmentActivity activity = getActivity();
                textView27.setBackground(activity != null ? UtilsKt.getDrawable(activity, R.drawable.bg_tag_offline) : null);
            } else {
                android.widget.TextView textView28 = (TextView) findCachedView(R.id.tvPaymentMethodOnTop);
                FragmentActivity activity2 = getActivity();
                textView28.setBackground(activity2 != null ? UtilsKt.getDrawable(activity2, R.drawable.bg_tag_online) : null);
            }
            ((TextView) findCachedView(R.id.tvPaymentMethodOnTop)).setText(paymentText);
        } else {
            TextView textView29 = (TextView) findCachedView(R.id.tvPaymentMethodOnTop);
            UtilsKt.hide(textView29);
        }
        // An empty promo value hides the promo tag. With a promo, founder-fund bookings replace
        // the text with the founder-fund label and show an info icon whose tap opens a VIEW intent
        // only when the view model's origin is non-empty. A founder-fund booking with no promo
        // value gets neither.
        boolean isFounderFund = booking2.isFounderFund();
        CharSequence promoValue = booking2.getPromoValue();
        if (promoValue == null || promoValue.length() == 0) {
            TextView textView30 = (TextView) findCachedView(R.id.tv_promo_on_top);
            UtilsKt.hide(textView30);
        } else {
            TextView textView31 = (TextView) findCachedView(R.id.tv_promo_on_top);
            UtilsKt.show(textView31);
            if (isFounderFund) {
                AppCompatImageView appCompatImageView = (AppCompatImageView) findCachedView(R.id.imvDetailFounderFund);
                UtilsKt.show(appCompatImageView);
                android.widget.TextView textView32 = (TextView) findCachedView(R.id.tv_promo_on_top);
                textView32.setText(getString(R.string.founder_fund));
                AppCompatImageView appCompatImageView2 = (AppCompatImageView) findCachedView(R.id.imvDetailFounderFund);
                class FounderFundClick extends Lambda implements Function1 {

                    FounderFundClick() {
                        super(1);
                    }

                    @Override
                    public Unit invoke(Object it) {
                        invoke((View) it);
                        return Unit.INSTANCE;
                    }

                    public final void invoke(View it) {
                        TripDetailViewModel presenter = getPresenter();
                        Objects.requireNonNull(presenter);
                        CharSequence origin = presenter.getOrigin();
                        if (origin != null && origin.length() != 0) {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("com.woma.driver.founder:")));
                        }
                    }
                }
                UtilsKt.setClickListener(appCompatImageView2, new FounderFundClick());
            }
        }
        // The note text is set before the emptiness check. A non-empty note gets a note icon and a
        // tap that shows the full text in a dialog.
        android.widget.TextView textView33 = (TextView) findCachedView(R.id.tvNoteNew);
        textView33.setText(booking2.getNote());
        CharSequence note = booking2.getNote();
        if (note == null || note.length() == 0) {
            TextView textView34 = (TextView) findCachedView(R.id.tvNoteNew);
            UtilsKt.hide(textView34);
        } else {
            TextView textView35 = (TextView) findCachedView(R.id.tvNoteNew);
            UtilsKt.show(textView35);
            TextView textView36 = (TextView) findCachedView(R.id.tvNoteNew);
            // Reads the note from the captured booking when tapped; a note that is null by then
            // throws.
            class NoteClick extends Lambda<Unit> implements Function0<Unit> {

                NoteClick() {
                    super(0);
                }

                @Override
                public Unit invoke() {
                    invokeAction();
                    return Unit.INSTANCE;
                }

                public final void invokeAction() {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        String string = getString(R.string.note);
                        String note = booking2.getNote();
                        Objects.requireNonNull(note);
                        UtilsKt.showNote(activity, string, note);
                    }
                }
            }
            DialogFactory.setNoteClick(textView36, R.drawable.ic_note, new NoteClick());
        }
        // The balance reminder is refreshed on every render, so it reflects the booking passed in.
        showDriverStatus(booking2);
        TripDetailViewModel presenter8 = getPresenter();
        Objects.requireNonNull(presenter8);
        boolean isAllowedZone = presenter8.isAllowedZone(booking2.getVehicleType());
        // Founder-fund bookings always show getFare, with null shown as 0 and the zone check and
        // promo setting ignored. Other bookings show the chosen fare only when the zone is allowed
        // and hideFare is false. Example: fare 0.0, no destination, typeRate 0 is hidden; the same
        // with typeRate 2 shows 0; a null fare isn't zero, so it shows as 0.
        Double promoFare = this.showTotalWithoutPromo ? booking2.getTotalWithoutPromo() : booking2.getFare();
        // The fare is hidden for a zero fare without destination on the regular rate.
        boolean hideFare = true;
        boolean isZeroFare = promoFare != null && promoFare.doubleValue() == 0.0d;
        Integer typeRate;
        if (!isZeroFare || booking2.getDestination() != null || (typeRate = booking2.getTypeRate()) == null
                || typeRate.intValue() != 0) {
            hideFare = false;
        }
        if (isFounderFund) {
            android.widget.TextView textView37 = (TextView) findCachedView(R.id.tv_eta_fare_on_top);
            CurrencyFormatter currencyFormatter = CurrencyFormatter.INSTANCE;
            String currencyISO = booking2.getCurrencyISO();
            Double fare = booking2.getFare();
            textView37.setText(currencyFormatter.format(currencyISO, fare != null ? fare.doubleValue() : 0.0d));
            TextView textView38 = (TextView) findCachedView(R.id.tv_eta_fare_on_top);
            UtilsKt.show(textView38);
        } else if (isAllowedZone && !hideFare) {
            android.widget.TextView textView39 = (TextView) findCachedView(R.id.tv_eta_fare_on_top);
            textView39.setText(CurrencyFormatter.INSTANCE.format(booking2.getCurrencyISO(),
                    promoFare != null ? promoFare.doubleValue() : 0.0d));
            TextView textView40 = (TextView) findCachedView(R.id.tv_eta_fare_on_top);
            UtilsKt.show(textView40);
        } else {
            TextView textView41 = (TextView) findCachedView(R.id.tv_eta_fare_on_top);
            UtilsKt.hide(textView41);
        }
        // Before the map is ready this is skipped, and onMapReady draws the markers itself.
        if (this.isMapReady) {
            showPickupAndDestinationMarkers();
        }
        // Runs last, so where both methods set the same view (tvDestination), the sheet's settings
        // win.
        bindBookDetails(booking2);
    }

    /**
     * Requests the device location, then sets up the map centred on it, or with a null centre when
     * no location came back. The provider comes from the view model. Setup is skipped if the
     * fragment is no longer added when the location arrives, because findCachedView and
     * getChildFragmentManager need an attached fragment. onViewCreated schedules it through
     * scheduleAction.
     */
    public final void initMap() {
        final class MapSetupAction extends Lambda implements Function1 {

            MapSetupAction() {
                super(1);
            }

            @Override
            public Unit invoke(Object obj) {
                invoke((Location) obj);
                return Unit.INSTANCE;
            }

            public final void invoke(Location location) {
                LatLng latLng = location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
                if (!isAdded()) {
                    return;
                }
                QUpMap map = (QUpMap) findCachedView(R.id.map);
                FragmentManager childFragmentManager = getChildFragmentManager();
                TripDetailViewModel presenter = getPresenter();
                Objects.requireNonNull(presenter);
                map.setupMap(childFragmentManager, presenter.getMapProvider(), latLng, new QUpMap.MapListener() {
                    @Override
                    public void onMapReady() {
                        // The flag is set before drawing so that later updateBookDetails calls
                        // also draw markers.
                        isMapReady = true;
                        showPickupAndDestinationMarkers();
                    }

                    // Any camera move, by gesture or not, shows the locate button again;
                    // showPickupAndDestinationMarkers hides it.
                    @Override
                    public void onCameraMove(boolean byGesture) {
                        FloatingActionButton button = (FloatingActionButton) findCachedView(R.id.btn_location);
                        UtilsKt.show(button);
                    }
                });
            }
        }
        requestLocation(new MapSetupAction());
    }

    /**
     * The collect-balance reminder shows only when the feature is enabled, paymentType is 13 and
     * the remaining amount is positive. Example: a remaining 12.5 is formatted in the booking
     * currency and put into the message. The early return keeps the label shown; every other case
     * hides it.
     */
    public final void showDriverStatus(Booking2 booking2) {
        TripDetailViewModel presenter = getPresenter();
        Objects.requireNonNull(presenter);
        if (presenter.isCollectBalanceReminderEnabled()) {
            Integer paymentType = booking2.getPaymentType();
            if (paymentType != null && paymentType.intValue() == 13 && booking2.getRemainingAmount() > 0) {
                String amount = CurrencyFormatter.INSTANCE.format(booking2.getCurrencyISO(), booking2.getRemainingAmount());
                android.widget.TextView textView = (TextView) findCachedView(R.id.tvNoteBalance);
                textView.setText(getString(R.string.remind_collect_money, amount));
                TextView textView2 = (TextView) findCachedView(R.id.tvNoteBalance);
                UtilsKt.show(textView2);
                return;
            }
        }
        TextView textView = (TextView) findCachedView(R.id.tvNoteBalance);
        UtilsKt.hide(textView);
    }

    /**
     * For a completed trip it calls the passenger: a direct dial when the booking's VoIP isn't
     * shown for the current setting, otherwise the call chooser with the VoIP account,
     * passengerPhone, name, operator-call flag and bookId. No current booking means no call. Any
     * trip that isn't completed goes to the help centre.
     */
    public final void onCallOperatorClick() {
        TripDetailViewModel presenter = getPresenter();
        Objects.requireNonNull(presenter);
        if (presenter.isTripCompleted()) {
            Booking2 currentBook = getCurrentBook();
            if (currentBook != null) {
                TripDetailViewModel presenter2 = getPresenter();
                Objects.requireNonNull(presenter2);
                if (!currentBook.isShowVoip(presenter2.getVoipSetting())) {
                    dialPhone(passengerPhone);
                    return;
                }
                String voipAccount = currentBook.getVoipAccount();
                String phone = passengerPhone;
                String psgName = currentBook.getPsgName();
                TripDetailViewModel presenter3 = getPresenter();
                Objects.requireNonNull(presenter3);
                showCallOption(voipAccount, phone, psgName, presenter3.isOperatorCallEnabled(), bookId);
            }
            return;
        }
        callHelpCentre();
    }

    /**
     * The number comes from getDriverTripId. When help-centre VoIP is on, the chooser opens with
     * the help-centre VoIP account, the operator flag forced to true and no book id; otherwise the
     * number is dialled directly.
     */
    public final void callHelpCentre() {
        TripDetailViewModel presenter = getPresenter();
        Objects.requireNonNull(presenter);
        String hotline = presenter.getDriverTripId();
        TripDetailViewModel presenter2 = getPresenter();
        Objects.requireNonNull(presenter2);
        if (presenter2.isHelpCentreVoip()) {
            TripDetailViewModel presenter3 = getPresenter();
            Objects.requireNonNull(presenter3);
            showCallOption(presenter3.getHelpCentreVoipAccount(), hotline,
                    getString(R.string.help_centre), true, null);
            return;
        }
        dialPhone(hotline);
    }

    /**
     * Bus event for the booking's status. Action 2 shows a cancelled-by-customer alert and
     * finishes the activity when acknowledged. Action 3 offers to call the help centre or continue
     * (NoOpAction). Action 4 finishes the activity at once. Other values are ignored, and nothing
     * happens without an attached activity.
     */
    @Subscribe
    public final void onBookStatusEvent(BookActionEvent event) {
        int status = event.getAction();
        if (status != 2) {
            if (status != 3) {
                if (status == 4) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            } else {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    final class CallHelpCentreAction extends Lambda<Unit> implements Function0<Unit> {

                        CallHelpCentreAction() {
                            super(0);
                        }

                        @Override
                        public Unit invoke() {
                            invokeAction();
                            return Unit.INSTANCE;
                        }

                        public final void invokeAction() {
                            callHelpCentre();
                        }
                    }
                    UtilsKt.showConfirmDialog(activity, R.string.book_canceled_overtime, R.string.call,
                            R.string.continue_ride, new CallHelpCentreAction(), NoOpAction.INSTANCE);
                }
            }
        } else {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                final class FinishActivityAction extends Lambda<Unit> implements Function0<Unit> {

                    FinishActivityAction() {
                        super(0);
                    }

                    @Override
                    public Unit invoke() {
                        invokeAction();
                        return Unit.INSTANCE;
                    }

                    public final void invokeAction() {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
                UtilsKt.showAlert(activity, R.string.book_canceled_by_customer, new FinishActivityAction());
            }
        }
    }

    /**
     * Unsubscribes from the data store first on every event, whatever booking it carries. Only an
     * event for this bookId with updateStatus -1 or -2 shows the server message and finishes the
     * activity once the alert is dismissed. Objects.equals copes with a null book id.
     */
    @Subscribe
    public final void onBookUpdated(BookUpdateEvent2 event) {
        Booking2 book = event.getBook();
        unsubscribeFromDataStore();
        if (Objects.equals(bookId, book.getBookId())) {
            int updateStatus = book.getUpdateStatus();
            if (updateStatus == -2 || updateStatus == -1) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    final class FinishActivityAction extends Lambda<Unit> implements Function0<Unit> {

                        FinishActivityAction() {
                            super(0);
                        }

                        @Override
                        public Unit invoke() {
                            invokeAction();
                            return Unit.INSTANCE;
                        }

                        public final void invokeAction() {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }
                    UtilsKt.showMessageAlert(activity, book.getMsg(), new FinishActivityAction());
                }
            }
        }
    }

    /**
     * Shows the active services in a list dialog. Its OK button dismisses it and its Cancel button
     * is hidden. A null or empty list shows nothing; a list with no active items still opens an
     * empty dialog. It throws if there is no activity.
     */
    @SuppressLint("InflateParams")
    public final void showServicesFromBook(List<ServiceItem> list, String currencyISO) {
        if (list != null && !list.isEmpty()) {
            List<ServiceItem> activeServices = new ArrayList<>();
            for (ServiceItem serviceItem : list) {
                if (serviceItem.getActive()) {
                    activeServices.add(serviceItem);
                }
            }
            FragmentActivity activity = getActivity();
            Objects.requireNonNull(activity);
            AlertDialog.Builder dialogBuilder = UtilsKt.createDialogBuilder(activity);
            View view = getLayoutInflater().inflate(R.layout.add_services_dialog, null, false);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvAddService);
            Button btnOk = (Button) view.findViewById(R.id.btnOk);
            Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
            UtilsKt.hide(btnCancel);
            dialogBuilder.setView(view);
            if (recyclerView != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                recyclerView.setAdapter(new ServicesAdapter(activeServices, currencyISO, true));
            }
            AlertDialog dialog = dialogBuilder.create();
            UtilsKt.setClickListener(btnOk, new DismissDialogClick(dialog));
            dialog.show();
        }
    }

    /**
     * Fills the expanded sheet: operator call button, vehicle, passenger, badges, flight or meet
     * info, rate type, pickup time, note, counts, addresses, fare, payment, promo, avatar and book
     * id. It is called only at the end of updateBookDetails, with the same booking.
     */
    public final void bindBookDetails(Booking2 booking2) {
        TripDetailViewModel presenter = getPresenter();
        Objects.requireNonNull(presenter);
        boolean operatorCallEnabled = presenter.isOperatorCallEnabled();
        TripDetailViewModel presenter2 = getPresenter();
        Objects.requireNonNull(presenter2);
        // The call button is hidden only when the trip isn't completed, operator calls are off and
        // the booking's VoIP isn't shown; every other combination shows it.
        boolean hideCallOperator = false;
        if (!presenter2.isTripCompleted() && !operatorCallEnabled) {
            TripDetailViewModel presenter3 = getPresenter();
            Objects.requireNonNull(presenter3);
            hideCallOperator = !booking2.isShowVoip(presenter3.getVoipSetting());
        }
        TextView btnCallOperator = (TextView) findCachedView(R.id.btn_call_operator);
        if (btnCallOperator != null) {
            if (hideCallOperator) {
                UtilsKt.hide(btnCallOperator);
            } else {
                UtilsKt.show(btnCallOperator);
            }
        }
        android.widget.TextView tvVehicleType = (TextView) findCachedView(R.id.tv_vehicle_type);
        tvVehicleType.setText(booking2.getVehicleType());
        // An empty or missing passenger name shows the no-name string.
        CharSequence psgName = booking2.getPsgName();
        String paxName = (psgName == null || psgName.length() == 0)
                ? getString(R.string.no_name) : booking2.getPsgName();
        android.widget.TextView tvPaxName = (TextView) findCachedView(R.id.tvPaxName);
        tvPaxName.setText(paxName);
        // Rank 1 adds a VIP icon at the end of the name with 8 px padding; other ranks leave the
        // name's drawables alone.
        int rank = booking2.getRank();
        if (rank == 1) {
            android.widget.TextView tvPaxNamePadded = (TextView) findCachedView(R.id.tvPaxName);
            tvPaxNamePadded.setCompoundDrawablePadding(8);
            AppCompatTextView tvPaxNameVip = (TextView) findCachedView(R.id.tvPaxName);
            Context context = getContext();
            tvPaxNameVip.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    context != null ? UtilsKt.getDrawable(context, R.drawable.ic_my_trips_vip) : null, null);
        }
        // pricingType 1 shows the affiliate badge, and dispatch ride sharing shows the sharing
        // badge; each is hidden otherwise.
        if (booking2.getPricingType() == 1) {
            ImageView imgAffiliateRide = (ImageView) findCachedView(R.id.imgAffiliateRide);
            UtilsKt.show(imgAffiliateRide);
        } else {
            ImageView imgAffiliateRide = (ImageView) findCachedView(R.id.imgAffiliateRide);
            UtilsKt.hide(imgAffiliateRide);
        }
        if (booking2.isDispatchRideSharing()) {
            ImageView imgSharingRate = (ImageView) findCachedView(R.id.imgSharingRate);
            UtilsKt.show(imgSharingRate);
        } else {
            ImageView imgSharingRate = (ImageView) findCachedView(R.id.imgSharingRate);
            UtilsKt.hide(imgSharingRate);
        }
        // Flight text is used only when hasFlightInfo is true. Type 1 maps to meet-and-greet, 0 to
        // on-curb, anything else to none. Example: type 0 with flight "AB 12" reads "<on-curb
        // text> - AB 12"; no meet type and no flight hides the label.
        CharSequence airlineAndFlight;
        if (booking2.hasFlightInfo()) {
            airlineAndFlight = booking2.getAirlineAndFlight();
        } else {
            airlineAndFlight = null;
        }
        Integer type = booking2.getType();
        int meetTypeRes;
        if (type == null || type.intValue() != 1) {
            if (type == null || type.intValue() != 0) {
                meetTypeRes = 0;
            } else {
                meetTypeRes = R.string.on_curb;
            }
        } else {
            meetTypeRes = R.string.meet_greet;
        }
        if (meetTypeRes != 0) {
            if (airlineAndFlight == null || airlineAndFlight.length() == 0) {
                android.widget.TextView tvFlightInfo = (TextView) findCachedView(R.id.tv_flight_info);
                tvFlightInfo.setText(getString(meetTypeRes));
            } else {
                android.widget.TextView tvFlightInfo = (TextView) findCachedView(R.id.tv_flight_info);
                String flightText = String.format("%s - %s", getString(meetTypeRes), airlineAndFlight);
                tvFlightInfo.setText(flightText);
            }
        } else if (airlineAndFlight == null || airlineAndFlight.length() == 0) {
            TextView tvFlightInfo = (TextView) findCachedView(R.id.tv_flight_info);
            UtilsKt.hide(tvFlightInfo);
        } else {
            android.widget.TextView tvFlightInfo = (TextView) findCachedView(R.id.tv_flight_info);
            tvFlightInfo.setText(airlineAndFlight);
        }
        // The right-hand detail icon appears only when the booking has an ident, signalling a tap.
        // The flight icon is always on the left.
        CharSequence ident = booking2.getIdent();
        Context identContext;
        Drawable detailDrawable;
        if (ident != null && ident.length() != 0 && (identContext = getContext()) != null) {
            detailDrawable = UtilsKt.getDrawable(identContext, R.drawable.ic_detail);
        } else {
            detailDrawable = null;
        }
        AppCompatTextView flightInfoView = (TextView) findCachedView(R.id.tv_flight_info);
        Context flightContext = getContext();
        flightInfoView.setCompoundDrawablesRelativeWithIntrinsicBounds(flightContext != null
                ? UtilsKt.getDrawable(flightContext, R.drawable.ic_flight_info) : null, null, detailDrawable, null);
        TextView flightInfoClickView = (TextView) findCachedView(R.id.tv_flight_info);
        final class FlightInfoClick extends Lambda implements Function1 {

            FlightInfoClick() {
                super(1);
            }

            @Override
            public Unit invoke(Object it) {
                invoke((View) it);
                return Unit.INSTANCE;
            }

            /**
             * The listener is installed every time, but a tap asks the view model for flight info
             * only when an ident exists. The result arrives through the flight-info observer in
             * onViewCreated.
             */
            public final void invoke(View it) {
                CharSequence ident = booking2.getIdent();
                if (ident != null && ident.length() != 0) {
                    TripDetailViewModel presenter = getPresenter();
                    Objects.requireNonNull(presenter);
                    presenter.callSocketFlightInfo(booking2.getIdent(), booking2.getDepartureTime(), booking2.getFaFlightID());
                }
            }
        }
        UtilsKt.setClickListener(flightInfoClickView, new FlightInfoClick());
        // Rate label: typeRate 2 shows the package rate name, 3 shows round trip. Otherwise
        // typeMode 1 shows from-airport, 2 shows to-airport, and any other value hides the label;
        // its text is still set to "".
        Integer typeRate = booking2.getTypeRate();
        String typeRateText;
        if (typeRate == null || typeRate.intValue() != 2) {
            if (typeRate == null || typeRate.intValue() != 3) {
                int typeMode = booking2.getTypeMode();
                if (typeMode != 1) {
                    if (typeMode != 2) {
                        TextView tvTypeRate = (TextView) findCachedView(R.id.tv_type_rate);
                        UtilsKt.hide(tvTypeRate);
                        typeRateText = "";
                    } else {
                        typeRateText = getString(R.string.to_airport);
                    }
                } else {
                    typeRateText = getString(R.string.from_airport);
                }
            } else {
                typeRateText = getString(R.string.round_trip);
            }
        } else {
            typeRateText = booking2.getPackageRateName();
        }
        android.widget.TextView tvTypeRate = (TextView) findCachedView(R.id.tv_type_rate);
        tvTypeRate.setText(typeRateText);
        // With no pickup time the label reads "now". Otherwise the pickup instant is parsed for
        // the day comparison, and the text shown comes from formatPickupTime in the pickup's
        // timezone and the driver's 12/24-hour setting.
        Calendar now = Calendar.getInstance();
        CharSequence pickUpTime = booking2.getPickUpTime();
        if (pickUpTime == null || pickUpTime.length() == 0) {
            android.widget.TextView tvTime = (android.widget.TextView) findCachedView(R.id.tvTime);
            tvTime.setText(getString(R.string.now));
        } else {
            Calendar pickupCalendar = Calendar.getInstance();
            DateFormatter dateFormatter = DateFormatter.INSTANCE;
            String pickUpTimeValue = booking2.getPickUpTime();
            Objects.requireNonNull(pickUpTimeValue);
            // parseDate must return a date; a null one throws here.
            pickupCalendar.setTimeInMillis(dateFormatter.parseDate(pickUpTimeValue).getTime());
            DateFormatter timeFormatter = DateFormatter.INSTANCE;
            String pickUpTimeText = booking2.getPickUpTime();
            Objects.requireNonNull(pickUpTimeText);
            Address2 pickupLocation = booking2.getPickup();
            Objects.requireNonNull(pickupLocation);
            String timezone = pickupLocation.getTimezone();
            TripDetailViewModel presenter3 = getPresenter();
            Objects.requireNonNull(presenter3);
            String formattedTime = timeFormatter.formatPickupTime(pickUpTimeText, timezone, presenter3.is24HourFormat());
            int today = now.get(Calendar.DAY_OF_MONTH);
            int currentMonth = now.get(Calendar.MONTH);
            int currentYear = now.get(Calendar.YEAR);
            // Calendar is lenient, so day + 1 rolls over. Example: on 31 January it becomes 1
            // February, and tomorrow is compared as day 1 of February. Today needs day, month and
            // year to match; tomorrow compares day and month.
            now.set(Calendar.DAY_OF_MONTH, today + 1);
            int tomorrow = now.get(Calendar.DAY_OF_MONTH);
            if (today == pickupCalendar.get(Calendar.DAY_OF_MONTH) && currentMonth == pickupCalendar.get(Calendar.MONTH)
                    && currentYear == pickupCalendar.get(Calendar.YEAR)) {
                android.widget.TextView tvTime = (android.widget.TextView) findCachedView(R.id.tvTime);
                tvTime.setText(getString(R.string.pick_up_today, formattedTime));
            } else if (tomorrow == pickupCalendar.get(Calendar.DAY_OF_MONTH)
                    && now.get(Calendar.MONTH) == pickupCalendar.get(Calendar.MONTH)) {
                android.widget.TextView tvTime = (android.widget.TextView) findCachedView(R.id.tvTime);
                tvTime.setText(getString(R.string.pick_up_tomorrow, formattedTime));
            } else {
                android.widget.TextView tvTime = (android.widget.TextView) findCachedView(R.id.tvTime);
                tvTime.setText(formattedTime);
            }
        }
        // Same note handling as the top panel, on the sheet's own note view.
        android.widget.TextView tvNote = (android.widget.TextView) findCachedView(R.id.tvNote);
        tvNote.setText(booking2.getNote());
        CharSequence note = booking2.getNote();
        if (note == null || note.length() == 0) {
            android.widget.TextView tvNoteHidden = (android.widget.TextView) findCachedView(R.id.tvNote);
            UtilsKt.hide(tvNoteHidden);
        } else {
            android.widget.TextView tvNoteShown = (android.widget.TextView) findCachedView(R.id.tvNote);
            UtilsKt.show(tvNoteShown);
            android.widget.TextView tvNoteClick = (android.widget.TextView) findCachedView(R.id.tvNote);
            final class NoteClick extends Lambda<Unit> implements Function0<Unit> {

                NoteClick() {
                    super(0);
                }

                @Override
                public Unit invoke() {
                    invokeAction();
                    return Unit.INSTANCE;
                }

                public final void invokeAction() {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        String string = getString(R.string.note);
                        String note = booking2.getNote();
                        Objects.requireNonNull(note);
                        UtilsKt.showNote(activity, string, note);
                    }
                }
            }
            DialogFactory.setNoteClick(tvNoteClick, R.drawable.ic_note, new NoteClick());
        }
        // The whole pax/luggage row is hidden only when both counts are null; each count is hidden
        // alone when it is null. Example: pax 2 with null luggage keeps the row with "2" and hides
        // the luggage.
        if (booking2.getPaxNumber() == null && booking2.getLuggageNumber() == null) {
            View viewPersonLuggage = findCachedView(R.id.viewPersonLuggage);
            UtilsKt.hide(viewPersonLuggage);
        }
        if (booking2.getPaxNumber() == null) {
            TextView tvPerson = (TextView) findCachedView(R.id.tvPerson);
            UtilsKt.hide(tvPerson);
        } else {
            android.widget.TextView tvPerson = (TextView) findCachedView(R.id.tvPerson);
            tvPerson.setText(String.valueOf(booking2.getPaxNumber()));
        }
        if (booking2.getLuggageNumber() == null) {
            TextView tvLuggage = (TextView) findCachedView(R.id.tvLuggage);
            UtilsKt.hide(tvLuggage);
        } else {
            android.widget.TextView tvLuggage = (TextView) findCachedView(R.id.tvLuggage);
            tvLuggage.setText(String.valueOf(booking2.getLuggageNumber()));
        }
        // Pickups with details show the short and sub address; otherwise the sub line is hidden
        // and the raw address is shown.
        Address2 pickup = booking2.getPickup();
        Objects.requireNonNull(pickup);
        TripDetailViewModel presenter4 = getPresenter();
        Objects.requireNonNull(presenter4);
        int tripCount = presenter4.getTripCount();
        if (pickup.getAddressDetails() != null) {
            android.widget.TextView tvPickup = (TextView) findCachedView(R.id.tvPickup);
            tvPickup.setText(pickup.shortAddress(tripCount));
            android.widget.TextView tvPickupSub = (TextView) findCachedView(R.id.tvPickupSub);
            tvPickupSub.setText(pickup.subAddress(tripCount));
        } else {
            TextView tvPickupSub = (TextView) findCachedView(R.id.tvPickupSub);
            UtilsKt.hide(tvPickupSub);
            android.widget.TextView tvPickup = (TextView) findCachedView(R.id.tvPickup);
            tvPickup.setText(pickup.getAddress());
        }
        // The destination block is filled only when the destination has a non-empty address. With
        // an extra stop, the badge shows "2" on the circle background; without one, it becomes the
        // plain destination icon with empty text. Only the first extra stop is shown.
        Address2 destination = booking2.getDestination();
        if (destination != null) {
            CharSequence address = destination.getAddress();
            if (address != null && address.length() != 0) {
                TextView tvDestination = (TextView) findCachedView(R.id.tvDestination);
                UtilsKt.show(tvDestination);
                TextView imvDes = (TextView) findCachedView(R.id.imvDes);
                UtilsKt.show(imvDes);
                android.widget.TextView imvDesBackground = (TextView) findCachedView(R.id.imvDes);
                FragmentActivity activity = getActivity();
                imvDesBackground.setBackground(activity != null
                        ? UtilsKt.getDrawable(activity, R.drawable.circle_destination) : null);
                android.widget.TextView imvDesText = (TextView) findCachedView(R.id.imvDes);
                imvDesText.setText("2");
                if (destination.getAddressDetails() != null) {
                    android.widget.TextView tvDestinationInfo = (TextView) findCachedView(R.id.tvDestinationInfo);
                    tvDestinationInfo.setText(destination.shortAddress(tripCount));
                    CharSequence subAddress = destination.subAddress(tripCount);
                    // An empty sub-address leaves the sub line as it was instead of hiding it.
                    if (subAddress != null && subAddress.length() != 0) {
                        TextView tvDestinationSub = (TextView) findCachedView(R.id.tvDestinationSub);
                        UtilsKt.show(tvDestinationSub);
                        android.widget.TextView tvDestinationSubText = (TextView) findCachedView(R.id.tvDestinationSub);
                        tvDestinationSubText.setText(subAddress);
                    }
                } else {
                    TextView tvDestinationSub = (TextView) findCachedView(R.id.tvDestinationSub);
                    UtilsKt.hide(tvDestinationSub);
                    android.widget.TextView tvDestinationInfo = (TextView) findCachedView(R.id.tvDestinationInfo);
                    tvDestinationInfo.setText(destination.getAddress());
                }
                ArrayList<Address2> extraDestination = booking2.getExtraDestination();
                if (extraDestination != null && !extraDestination.isEmpty()) {
                    TextView tvExDestinationInfo = (TextView) findCachedView(R.id.tvExDestinationInfo);
                    UtilsKt.show(tvExDestinationInfo);
                    TextView imvExDes = (TextView) findCachedView(R.id.imvExDes);
                    UtilsKt.show(imvExDes);
                    Address2 exDestination = extraDestination.get(0);
                    if (exDestination.getAddressDetails() != null) {
                        android.widget.TextView tvExDestinationInfoText = (TextView) findCachedView(R.id.tvExDestinationInfo);
                        tvExDestinationInfoText.setText(exDestination.shortAddress(tripCount));
                        android.widget.TextView tvExDestinationSub = (TextView) findCachedView(R.id.tvExDestinationSub);
                        tvExDestinationSub.setText(exDestination.subAddress(tripCount));
                    } else {
                        TextView tvExDestinationSub = (TextView) findCachedView(R.id.tvExDestinationSub);
                        UtilsKt.hide(tvExDestinationSub);
                        android.widget.TextView tvExDestinationInfoText = (TextView) findCachedView(R.id.tvExDestinationInfo);
                        tvExDestinationInfoText.setText(exDestination.getAddress());
                    }
                } else {
                    android.widget.TextView imvDesSingle = (TextView) findCachedView(R.id.imvDes);
                    FragmentActivity activity1 = getActivity();
                    imvDesSingle.setBackground(activity1 != null ? UtilsKt.getDrawable(activity1, R.drawable.ic_des) : null);
                    android.widget.TextView imvDesSingleText = (TextView) findCachedView(R.id.imvDes);
                    imvDesSingleText.setText("");
                }
            }
        }
        // Here hideFare is true for a zero fare with no destination. Otherwise it is true only
        // when the formatted destination is empty and typeRate is 0, with null read as 0. Example:
        // fare 15 with no destination and null typeRate is hidden; fare 15 with a destination
        // address is shown when the zone is allowed.
        Double totalWithoutPromo;
        if (showTotalWithoutPromo) {
            totalWithoutPromo = booking2.getTotalWithoutPromo();
        } else {
            totalWithoutPromo = booking2.getFare();
        }
        boolean founderFund = booking2.isFounderFund();
        TripDetailViewModel presenter5 = getPresenter();
        Objects.requireNonNull(presenter5);
        boolean isFareShown = presenter5.isAllowedZone(booking2.getVehicleType());
        boolean isZeroFare = totalWithoutPromo != null && totalWithoutPromo.doubleValue() == 0.0d;
        // The fare is hidden for a zero fare without destination on the regular rate.
        boolean hideFare;
        if (!isZeroFare || booking2.getDestination() != null) {
            Address2 fareDestination = booking2.getDestination();
            CharSequence destinationAddress;
            if (fareDestination != null) {
                destinationAddress = AddressFormatter.format(fareDestination);
            } else {
                destinationAddress = null;
            }
            if (destinationAddress == null || destinationAddress.length() == 0) {
                Integer fareTypeRate = booking2.getTypeRate();
                hideFare = (fareTypeRate != null ? fareTypeRate.intValue() : 0) == 0;
            } else {
                hideFare = false;
            }
        } else {
            hideFare = true;
        }
        // Founder-fund bookings always show getFare, regardless of zone or promo setting.
        if (!founderFund) {
            if (isFareShown && !hideFare) {
                android.widget.TextView tvFare = (android.widget.TextView) findCachedView(R.id.tvFare);
                tvFare.setText(CurrencyFormatter.INSTANCE.format(booking2.getCurrencyISO(),
                        totalWithoutPromo != null ? totalWithoutPromo.doubleValue() : 0.0d));
                android.widget.TextView tvFareShown = (android.widget.TextView) findCachedView(R.id.tvFare);
                UtilsKt.show(tvFareShown);
            } else {
                android.widget.TextView tvFare = (android.widget.TextView) findCachedView(R.id.tvFare);
                UtilsKt.hide(tvFare);
            }
        } else {
            android.widget.TextView tvFare = (android.widget.TextView) findCachedView(R.id.tvFare);
            CurrencyFormatter currencyFormatter = CurrencyFormatter.INSTANCE;
            String currencyISO = booking2.getCurrencyISO();
            Double fare = booking2.getFare();
            tvFare.setText(currencyFormatter.format(currencyISO, fare != null ? fare.doubleValue() : 0.0d));
            android.widget.TextView tvFareShown = (android.widget.TextView) findCachedView(R.id.tvFare);
            UtilsKt.show(tvFareShown);
        }
        // The payment tag follows the same rules as the top panel: shown before the ride starts
        // and for a non-zero text resource, with the text set before the background.
        int paymentText = booking2.getPaymentText();
        TripDetailViewModel presenter6 = getPresenter();
        Objects.requireNonNull(presenter6);
        if (!presenter6.isRideStarted() && paymentText != 0) {
            ((android.widget.TextView) findCachedView(R.id.tvPaymentMethod)).setText(paymentText);
            if (booking2.isOfflinePayment()) {
                android.widget.TextView tvPaymentMethod = (android.widget.TextView) findCachedView(R.id.tvPaymentMethod);
                FragmentActivity activity = getActivity();
                tvPaymentMethod.setBackground(activity != null
                        ? UtilsKt.getDrawable(activity, R.drawable.bg_tag_offline) : null);
            } else {
                android.widget.TextView tvPaymentMethod = (android.widget.TextView) findCachedView(R.id.tvPaymentMethod);
                FragmentActivity activity = getActivity();
                tvPaymentMethod.setBackground(activity != null
                        ? UtilsKt.getDrawable(activity, R.drawable.bg_tag_online) : null);
            }
        } else {
            android.widget.TextView tvPaymentMethod = (android.widget.TextView) findCachedView(R.id.tvPaymentMethod);
            UtilsKt.hide(tvPaymentMethod);
        }
        // Founder-fund bookings show the founder-fund label, and the info icon opens the VIEW
        // intent when the origin is non-empty. Others show the promo label only when a promo value
        // exists.
        if (founderFund) {
            TextView tvPromo = (TextView) findCachedView(R.id.tvPromo);
            UtilsKt.show(tvPromo);
            android.widget.TextView tvPromoText = (TextView) findCachedView(R.id.tvPromo);
            tvPromoText.setText(getString(R.string.founder_fund));
            AppCompatImageView founderFundDetail = (AppCompatImageView) findCachedView(R.id.imvDetailFounderFund2);
            final class FounderFundClick extends Lambda implements Function1 {

                FounderFundClick() {
                    super(1);
                }

                @Override
                public Unit invoke(Object it) {
                    invoke((View) it);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    TripDetailViewModel presenter = getPresenter();
                    Objects.requireNonNull(presenter);
                    CharSequence origin = presenter.getOrigin();
                    if (origin != null && origin.length() != 0) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("com.woma.driver.founder:"));
                        startActivity(intent);
                    }
                }
            }
            UtilsKt.setClickListener(founderFundDetail, new FounderFundClick());
        } else {
            CharSequence promoValue = booking2.getPromoValue();
            if (promoValue == null || promoValue.length() == 0) {
                TextView tvPromo = (TextView) findCachedView(R.id.tvPromo);
                UtilsKt.hide(tvPromo);
            } else {
                TextView tvPromo = (TextView) findCachedView(R.id.tvPromo);
                UtilsKt.show(tvPromo);
            }
        }
        // 8 is View.GONE. The payment info container is hidden only when fare, payment and promo
        // are all gone; this method never shows it again.
        android.widget.TextView tvFareCheck = (android.widget.TextView) findCachedView(R.id.tvFare);
        if (tvFareCheck.getVisibility() == 8) {
            android.widget.TextView tvPaymentCheck = (android.widget.TextView) findCachedView(R.id.tvPaymentMethod);
            if (tvPaymentCheck.getVisibility() == 8) {
                android.widget.TextView tvPromoCheck = (TextView) findCachedView(R.id.tvPromo);
                if (tvPromoCheck.getVisibility() == 8) {
                    ConstraintLayout viewPaymentInfo = (ConstraintLayout) findCachedView(R.id.viewPaymentInfo);
                    UtilsKt.hide(viewPaymentInfo);
                }
            }
        }
        // The avatar loads asynchronously through Glide as a bitmap from the avatar base URL plus
        // the booking's path. The callback ignores a null bitmap or a missing view, since the view
        // may have been destroyed by the time the load finishes and findCachedView then returns
        // null.
        CharSequence psgAvatar = booking2.getPsgAvatar();
        if (psgAvatar != null && psgAvatar.length() != 0) {
            RequestManager requestManager = UtilsKt.imageLoader(getContext());
            TripDetailViewModel presenter7 = getPresenter();
            Objects.requireNonNull(presenter7);
            requestManager.load(presenter7.getAvatarBaseUrl() + booking2.getPsgAvatar()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                    if (bitmap == null) {
                        return;
                    }
                    if ((CircleImageView) findCachedView(R.id.imvAvatar) == null) {
                        return;
                    }
                    ((CircleImageView) findCachedView(R.id.imvAvatar)).setImageBitmap(bitmap);
                }
            });
        }
        // The label uses the bookId field, not the booking's own id.
        android.widget.TextView tvBookId = (android.widget.TextView) findCachedView(R.id.tvBookId);
        tvBookId.setText("#" + bookId);
    }

    /**
     * Runs on action result 1. It posts a sync request, stores bookId as the repository's current
     * booking, starts the books screen for it and finishes this one. Nothing happens when
     * detached.
     */
    public final void openBooks() {
        Activity activity = getActivity();
        if (activity != null) {
            getBus().post(new SyncRequestEvent());
            getPresenter().getRepository().setCurrentBookId(bookId);
            activity.startActivity(BooksActivity.Launcher.newIntent(activity, bookId));
            activity.finish();
        }
    }

    public final void showDriverBookOffError() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            TripsSupportKt.showErrorMessage(activity, R.string.error_driver_is_book_off, false);
        }
    }

    /**
     * Switches to the event's booking id and refreshes only the balance reminder; the rest of the
     * screen keeps the old booking until the next updateBookDetails. A null id is ignored.
     */
    @Subscribe
    public final void onBookChanged(BookChangeModel model) {
        String newBookId = model.getBookId();
        if (newBookId != null) {
            bookId = newBookId;
            Booking2 currentBook = getCurrentBook();
            if (currentBook != null) {
                showDriverStatus(currentBook);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 105 is the request code confirmStartTrip uses for the face-mask screen, and -1 is
        // Activity.RESULT_OK. On success, confirmStartTrip runs again through the same face-mask
        // check.
        if (requestCode == 105 && resultCode == -1) {
            confirmStartTrip();
        }
    }

    @Override
    public void onPause() {
        ((QUpMap) findCachedView(R.id.map)).pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((QUpMap) findCachedView(R.id.map)).resume();
        // Each resume re-renders the booking and then passes bookId to openBook. A missing booking
        // lets getCurrentBook finish the activity.
        Booking2 currentBook = getCurrentBook();
        if (currentBook != null) {
            updateBookDetails(currentBook);
            openBook(bookId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that onViewCreated can restore the same booking after the fragment is
        // recreated.
        outState.putString("bookId", bookId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Wires the screen once its view exists: fare mode, restored bookId, title, sheet expansion,
     * button listeners, deferred map setup, view-model observers, an optional tooltip and the
     * documents button. Restoring requires the saved "bookId" key; a bundle without it throws.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        TripDetailViewModel presenter = getPresenter();
        Objects.requireNonNull(presenter);
        showTotalWithoutPromo = presenter.isShowTotalWithoutPromo();
        if (bundle != null) {
            String string = bundle.getString("bookId");
            Objects.requireNonNull(string);
            bookId = string;
        }
        setActivityTitle("#" + bookId);
        // cst_slide must carry a BottomSheetBehavior, or from throws. Tapping the additional-info
        // header expands the sheet.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(findCachedView(R.id.cst_slide));
        ConstraintLayout additionInfoLayout = (ConstraintLayout) findCachedView(R.id.ctlAdditionInfo);
        UtilsKt.setClickListener(additionInfoLayout, new ExpandSheetClick(behavior));
        AppCompatButton btnArrived = (AppCompatButton) findCachedView(R.id.btn_arrived);
        final class StartTripClick extends Lambda implements Function1 {

            StartTripClick() {
                super(1);
            }

            @Override
            public Unit invoke(Object it) {
                invoke((View) it);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                confirmStartTrip();
            }
        }
        UtilsKt.setClickListener(btnArrived, new StartTripClick());
        TextView btnCallOperator = (TextView) findCachedView(R.id.btn_call_operator);
        final class CallOperatorClick extends Lambda implements Function1 {

            CallOperatorClick() {
                super(1);
            }

            @Override
            public Unit invoke(Object it) {
                invoke((View) it);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                onCallOperatorClick();
            }
        }
        UtilsKt.setClickListener(btnCallOperator, new CallOperatorClick());
        TextView btnCancel = (TextView) findCachedView(R.id.btn_cancel);
        final class CancelBookingClick extends Lambda implements Function1 {

            CancelBookingClick() {
                super(1);
            }

            @Override
            public Unit invoke(Object it) {
                invoke((View) it);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                confirmCancelBooking();
            }
        }
        UtilsKt.setClickListener(btnCancel, new CancelBookingClick());
        FloatingActionButton btnLocation = (FloatingActionButton) findCachedView(R.id.btn_location);
        final class LocateClick extends Lambda implements Function1 {

            LocateClick() {
                super(1);
            }

            @Override
            public Unit invoke(Object it) {
                invoke((View) it);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                showPickupAndDestinationMarkers();
            }
        }
        UtilsKt.setClickListener(btnLocation, new LocateClick());
        ImageButton imvNavigation = (ImageButton) findCachedView(R.id.imv_navigation);
        final class NavigationClick extends Lambda implements Function1 {

            NavigationClick() {
                super(1);
            }

            @Override
            public Unit invoke(Object it) {
                invoke((View) it);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                showNavigationDialog();
            }
        }
        UtilsKt.setClickListener(imvNavigation, new NavigationClick());
        final class InitMapAction extends Lambda<Unit> implements Function0<Unit> {

            InitMapAction() {
                super(0);
            }

            @Override
            public Unit invoke() {
                invokeAction();
                return Unit.INSTANCE;
            }

            public final void invokeAction() {
                initMap();
            }
        }
        // Map setup goes through scheduleAction instead of running inline.
        scheduleAction(new InitMapAction());
        TripDetailViewModel presenter2 = getPresenter();
        Objects.requireNonNull(presenter2);
        presenter2.getActionResult().observe(this, new Observer<StatusResponse>() {
            @Override
            public final void onChanged(StatusResponse result) {
                // Result codes: 1 opens the books screen, 2 reports another job, 3 reports
                // book-off, 5 reports too early without a time, 6 reports too early with
                // minStartReservation, and any other code shows the cancelled error and finishes.
                int returnCode = result.getReturnCode();
                if (returnCode != 1) {
                    if (returnCode != 2) {
                        if (returnCode != 3) {
                            if (returnCode != 5) {
                                if (returnCode != 6) {
                                    showCancelledBookError();
                                } else {
                                    showStartTripTooEarly(result.getMinStartReservation());
                                }
                            } else {
                                showStartTripTooEarly(null);
                            }
                        } else {
                            showDriverBookOffError();
                        }
                    } else {
                        showHasOtherJobError();
                    }
                } else {
                    openBooks();
                }
            }
        });
        TripDetailViewModel presenter3 = getPresenter();
        Objects.requireNonNull(presenter3);
        // Each flight-info result opens a dialog with the booking looked up again by bookId. It
        // throws if the fragment has no activity.
        presenter3.getFlightInfo().observe(this, new Observer<FlightInfo>() {
            @Override
            public final void onChanged(FlightInfo flightInfo) {
                TripDetailViewModel viewModel = getPresenter();
                if (viewModel != null) {
                    Booking2 book = viewModel.getBooking(bookId);
                    if (book != null) {
                        FragmentActivity activity = getActivity();
                        Objects.requireNonNull(activity);
                        TripDetailViewModel viewModel2 = getPresenter();
                        Objects.requireNonNull(viewModel2);
                        boolean is24HourFormat = viewModel2.is24HourFormat();
                        new FlightInfoDialog(activity, flightInfo, is24HourFormat, book).show();
                    }
                }
            }
        });
        TripDetailViewModel presenter4 = getPresenter();
        Objects.requireNonNull(presenter4);
        // Each new error list feeds updatePassengerPhone; a null list is ignored.
        presenter4.getErrors().observe(this, new Observer<ArrayList<String>>() {
            @Override
            public final void onChanged(ArrayList<String> list) {
                if (list != null) {
                    updatePassengerPhone(list);
                }
            }
        });
        TripDetailViewModel presenter5 = getPresenter();
        Objects.requireNonNull(presenter5);
        // Gravity 48 is Gravity.TOP, so the tooltip appears above the up arrow with a transparent
        // overlay.
        if (presenter5.shouldShowTooltip()) {
            Context context = getContext();
            Objects.requireNonNull(context);
            SimpleTooltip.Builder tooltipBuilder = new SimpleTooltip.Builder(context);
            tooltipBuilder.anchorView((ImageView) findCachedView(R.id.imvUp));
            tooltipBuilder.text(getString(R.string.show_more));
            tooltipBuilder.contentView(R.layout.tooltip);
            tooltipBuilder.gravity(48);
            tooltipBuilder.backgroundColor(Color.parseColor("#5891D8"));
            tooltipBuilder.animated(true);
            tooltipBuilder.margin(0.0F);
            tooltipBuilder.transparentOverlay(true);
            tooltipBuilder.build().show();
        }
        TripDetailViewModel presenter6 = getPresenter();
        Objects.requireNonNull(presenter6);
        // The documents button is shown and opens the documents screen only when the feature is
        // enabled; otherwise it is hidden.
        if (presenter6.isDocumentsEnabled()) {
            FloatingActionButton btnDocument = (FloatingActionButton) findCachedView(R.id.btn_document);
            UtilsKt.show(btnDocument);
            FloatingActionButton btnDocumentClick = (FloatingActionButton) findCachedView(R.id.btn_document);
            final class DocumentsClick extends Lambda implements Function1 {

                DocumentsClick() {
                    super(1);
                }

                @Override
                public Unit invoke(Object it) {
                    invoke((View) it);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    startActivity(new Intent(getContext(), DocumentsActivity.class));
                }
            }
            UtilsKt.setClickListener(btnDocumentClick, new DocumentsClick());
        } else {
            FloatingActionButton btnDocument = (FloatingActionButton) findCachedView(R.id.btn_document);
            UtilsKt.hide(btnDocument);
        }
    }

    /**
     * Builds the cancel confirmation. Any pickup time, even empty, counts as scheduled and gets
     * the standard text. Bookings without one and with pricingType other than 1 get the WOD text
     * when that policy is on. Confirming cancels by bookId with the booking's pricing type.
     */
    public final void confirmCancelBooking() {
        Booking2 currentBook = getCurrentBook();
        if (currentBook != null) {
            String message;
            if (currentBook.getPickUpTime() != null) {
                message = getString(R.string.confirm_cancel_booking);
            } else if (currentBook.getPricingType() != 1) {
                TripDetailViewModel presenter = getPresenter();
                Objects.requireNonNull(presenter);
                if (presenter.hasCancelWodPolicy()) {
                    message = getString(R.string.confirm_cancel_booking_wod);
                } else {
                    message = getString(R.string.confirm_cancel_booking);
                }
            } else {
                message = getString(R.string.confirm_cancel_booking);
            }
            FragmentActivity activity = getActivity();
            if (activity != null) {
                final class CancelBookingAction extends Lambda<Unit> implements Function0<Unit> {

                    CancelBookingAction() {
                        super(0);
                    }

                    @Override
                    public Unit invoke() {
                        invokeAction();
                        return Unit.INSTANCE;
                    }

                    public final void invokeAction() {
                        TripDetailViewModel presenter = getPresenter();
                        Objects.requireNonNull(presenter);
                        // Uses the booking captured when the dialog was built, not a fresh lookup.
                        presenter.cancel(bookId, currentBook.getPricingType());
                    }
                }
                UtilsKt.showConfirm(activity, message, new CancelBookingAction());
            }
        }
    }

    /**
     * If a face mask is required, the face-mask screen opens first and onActivityResult comes back
     * here. Otherwise the time to pickup sets the confirm text. Example: pickup 90 minutes ahead
     * gives 5,400,000 ms, and 5400 s goes to formatRemaining; zero or past uses the plain text. A
     * null pickup time throws.
     */
    public final void confirmStartTrip() {
        Booking2 currentBook = getCurrentBook();
        if (currentBook != null) {
            TripDetailViewModel presenter = getPresenter();
            Objects.requireNonNull(presenter);
            if (presenter.isFaceMaskRequired()) {
                startActivityForResult(new Intent(getContext(), FaceMaskActivity.class), 105);
                return;
            }
            DateFormatter dateFormatter = DateFormatter.INSTANCE;
            String pickUpTime = currentBook.getPickUpTime();
            Objects.requireNonNull(pickUpTime);
            long remain = dateFormatter.parseDate(pickUpTime).getTime() - new Date().getTime();
            String message;
            if (remain > 0L) {
                Object[] args = new Object[1];
                DateFormatter remainFormatter = DateFormatter.INSTANCE;
                long remainSeconds = remain / 1000;
                Context context = getContext();
                Objects.requireNonNull(context);
                args[0] = remainFormatter.formatRemaining(remainSeconds, 0L, context);
                message = getString(R.string.confirm_till_start_trip, args);
            } else {
                message = getString(R.string.confirm_start_trip);
            }
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Confirming runs StartTripCallback, which requests the location and then starts
                // the job.
                UtilsKt.showConfirm(activity, message, new StartTripCallback(this, currentBook));
            }
        }
    }

    /**
     * Looks the booking up through the view model; a missing presenter counts as no booking. When
     * none is found the host activity is finished as a side effect, but null is still returned, so
     * callers keep their null checks.
     */
    public final Booking2 getCurrentBook() {
        TripDetailViewModel presenter = getPresenter();
        Booking2 book;
        if (presenter != null) {
            book = presenter.getBooking(bookId);
        } else {
            book = null;
        }
        if (book == null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
        return book;
    }

    /**
     * Builds a marker with the bitmap and coordinates, then stores the map's marker data on it,
     * which puts it on the map. The returned marker is kept for later remove or setPosition calls.
     */
    public final MapMarker<Object> addMarker(Bitmap bitmap, LatLng latLng) {
        MapMarker<Object> marker = new MapMarker.Builder<Object>().icon(bitmap)
                .latitude(latLng.latitude).longitude(latLng.longitude).build();
        marker.setMarkerData(((QUpMap) findCachedView(R.id.map)).getMarkerData(marker));
        return marker;
    }

    @Override
    public void clearCache() {
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.book_reservation_detail_frag;
    }

    /**
     * Looks a view up once and caches it by id. A null from findViewById is stored, but get then
     * returns null, so the next call searches again. It returns null before the view exists and
     * after it is destroyed; callers that cast and use the result would throw then.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after super means a recreated view never receives views cached from the old
        // one.
        clearCache();
    }
}
