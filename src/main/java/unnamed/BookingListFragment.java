/*
 * Shows one trip's bookings for either the pickup side or the drop-off side. onViewCreated reads
 * the position, tripId and showCall arguments and looks the trip up through the presenter. It
 * fills in the zone name, seat count and time label, then hands the trip's stops to bindBookings,
 * which sorts them and attaches a RecyclerView adapter. Every view lookup goes through
 * findCachedView, which keeps findViewById results in viewCache; onDestroyView clears that cache
 * so views from a destroyed hierarchy are not reused.
 */
package unnamed;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.woma.driver.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import androidx.fragment.app.FragmentActivity;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class BookingListFragment extends BaseFragment<ScheduleDetailViewModel> {

    public final int layoutId = R.layout.schedule_detail_list_book_frag;
    /**
     * Maps a view id to the View found for it. It is created lazily by findCachedView and emptied
     * by clearCache.
     */
    public HashMap viewCache;

    @Override
    public int getLayoutResId() {

        return layoutId;
    }

    @Inject
    public BookingListFragment() {
    }

    /**
     * Builds "day, time". The day part is the today string, the tomorrow string, or formatDay's
     * output. The today/tomorrow test uses Calendar in the device's default zone, not the timezone
     * argument; only the time part gets that argument.
     */
    public final String formatDateLabel(
            String startTime,
            String timezone) {

        if (startTime == null) {
            // With no start time, the current UTC instant's Date.toString() is used in its place,
            // so the label describes now.
            startTime = DateTime.now(DateTimeZone.UTC).toDate().toString();
        }

        final DateUtils dateFormatter = DateUtils.DateFormatter;
        AppViewModel viewModel = getPresenter();
        String timeLabel = dateFormatter.formatTime(startTime, ((ScheduleDetailViewModel) viewModel).getTimeFormat(), timezone);
        String dayLabel;
        Calendar calendar = Calendar.getInstance();
        Calendar startCalendar = Calendar.getInstance();
        // startCalendar holds the start instant expressed in default-zone calendar fields, so it
        // can be compared field by field with today.
        startCalendar.setTimeInMillis(DateUtils.DateFormatter.parseDate(startTime).getTime());
        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int day2 = day + 1;
        // Day overflow rolls into the next month. For example, on 31 January, day2 is 32, and
        // setting it moves calendar to 1 February, so day3 is 1. This is why the tomorrow test
        // reads month and year from calendar again instead of reusing the saved month and year.
        calendar.set(Calendar.DATE, day2);
        int day3 = calendar.get(Calendar.DATE);
        // The saved day, month and year were read before the roll above, so they still describe
        // today.
        if (day == startCalendar.get(Calendar.DATE) && month == startCalendar.get(Calendar.MONTH) && year == startCalendar.get(Calendar.YEAR)) {
            dayLabel = getActivity().getString(R.string.today);
        } else if (day3 == startCalendar.get(Calendar.DATE) && calendar.get(Calendar.MONTH) == startCalendar.get(Calendar.MONTH) && calendar.get(Calendar.YEAR) == startCalendar.get(Calendar.YEAR)) {
            dayLabel = getActivity().getString(R.string.tomorrow);
        } else {
            dayLabel = DateUtils.DateFormatter.formatDay(startTime);
        }

        // If formatDay returns an empty string, only the time is shown. Otherwise a day label D
        // and a time T give "D, T".
        if (dayLabel.length() == 0) {
            return String.format("%s", timeLabel);
        } else {
            return String.format("%s, %s", dayLabel, timeLabel);
        }
    }

    public final void bindBookings(
            final int orderType,
            List<Booking2> bookings,
            final Boolean showCall) {

        // sortedWith returns a new list and leaves the argument unchanged. Bookings without an
        // order number sort last, as PickupOrderComparator maps them to Integer.MAX_VALUE.
        final List<Booking2> list = CollectionsKt.sortedWith(bookings, new PickupOrderComparator<>(orderType));
        RecyclerView rvBookings = (RecyclerView) findCachedView(R.id.rvBookings);

        AppViewModel viewModel = getPresenter();
        ScheduleDetailViewModel viewModel1 = (ScheduleDetailViewModel) viewModel;
        // Opens the note in a dialog titled with the note string. It does nothing when the
        // fragment is not attached to an activity.
        Function1<String, Unit> onNoteClick = (Function1<String, Unit>) (new Function1<String, Unit>() {

            @Override
            public final Unit invoke(String it) {

                Intrinsics.checkNotNullParameter(it, "it");
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    String title = getString(R.string.note);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.note)");
                    UtilsKt.showMessageDialog(activity, title, it);
                }
                return Unit.INSTANCE;
            }
        });
        // Passes phone, name and cuserId to the presenter's requestContact. A null presenter
        // throws from checkNotNull.
        Function3<String, String, String, Unit> onCallNumberClick = (Function3<String, String, String, Unit>) (new Function3<String, String, String, Unit>() {

            @Override
            public final Unit invoke(String phone, String name, String cuserId) {

                Intrinsics.checkNotNullParameter(phone, "phone");
                AppViewModel presenter = getPresenter();
                Intrinsics.checkNotNull(presenter);
                ScheduleDetailViewModel it = (ScheduleDetailViewModel) presenter;
                it.requestContact(phone, name, cuserId);
                return Unit.INSTANCE;
            }
        });
        // showCall can be null here: onViewCreated leaves it null when the fragment has no
        // arguments bundle.
        PickupListAdapter listAdapter = new PickupListAdapter(showCall, list, orderType, viewModel1, (Function1) onNoteClick, (Function3) onCallNumberClick);
        rvBookings.setAdapter(listAdapter);
        Context context = rvBookings.getContext();
        rvBookings.setLayoutManager(new LinearLayoutManager(context));

    }

    @SuppressLint({"SetTextI18n"})
    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState) {

        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        Bundle it = getArguments();
        // Stays 0 when there are no arguments. If a bundle exists without "position", it becomes
        // -1, and any nonzero value takes the route-to / drop-off branch everywhere below.
        int orderType = 0;
        if (it != null) {
            orderType = it.getInt("position", -1);
        }

        it = getArguments();
        String tripId = null;
        if (it != null) {
            tripId = it.getString("tripId");
        }

        it = getArguments();
        Boolean showCall = null;
        if (it != null) {
            showCall = it.getBoolean("showCall", false);
        }

        // When the tripId is missing or the presenter finds no trip, none of the views are filled.
        if (tripId != null) {
            AppViewModel presenter = getPresenter();
            Intrinsics.checkNotNull(presenter);
            Trip trip = ((ScheduleDetailViewModel) presenter).getTripById(tripId);
            if (trip != null) {
                Trip ticket = trip;
                // A type of 0 labels the list with the route's from-zone; any other type uses the
                // to-zone.
                String zoneName = orderType == 0 ? trip.getRouteFromZoneName() : trip.getRouteToZoneName();
                String tripStopName = zoneName;

                TextView textView;
                // A null or empty name leaves tvZoneName as it was.
                if (tripStopName != null && tripStopName.length() != 0) {
                    // Names over 20 characters are cut to their first 20 plus "...", so a
                    // 25-character name shows as 23 characters.
                    if (tripStopName.length() > 20) {
                        textView = (TextView) findCachedView(R.id.tvZoneName);
                        Intrinsics.checkNotNullExpressionValue(textView, "tvZoneName");
                        tripStopName = StringsKt.take(tripStopName, 20);
                        textView.setText(tripStopName + "...");
                    } else {
                        textView = (TextView) findCachedView(R.id.tvZoneName);
                        Intrinsics.checkNotNullExpressionValue(textView, "tvZoneName");
                        textView.setText(tripStopName);
                    }
                }

                textView = (TextView) findCachedView(R.id.tvSeat);
                Intrinsics.checkNotNullExpressionValue(textView, "tvSeat");
                StringCompanionObject stringFormats = StringCompanionObject.INSTANCE;
                Object[] args = new Object[]{ticket.getBookedSeats(), ticket.getSeats()};
                // Shows booked over total seats; for example, 3 booked of 12 gives "3/12".
                String dataFormat = String.format("%s/%s", Arrays.copyOf(args, args.length));
                Intrinsics.checkNotNullExpressionValue(dataFormat, "java.lang.String.format(format, *args)");
                textView.setText(dataFormat);
                textView = (TextView) findCachedView(R.id.tvTime);
                Intrinsics.checkNotNullExpressionValue(textView, "tvTime");
                textView.setText(this.formatDateLabel(ticket.getStartTime(), ticket.getTimezone()));
                presenter = getPresenter();
                Intrinsics.checkNotNull(presenter);
                // The list rows come from the presenter's stops for this trip, not from the Trip
                // object itself.
                this.bindBookings(orderType, ((ScheduleDetailViewModel) presenter).getTripStops(tripId), showCall);
            }
        }
    }

    @Override
    public void clearCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Returns null before the fragment has a view or after it is gone. A successful lookup is
     * cached per id until clearCache runs.
     */
    public View findCachedView(int key) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(key);
        if (view == null) {
            View currentView = this.getView();
            if (currentView == null) {
                return null;
            }

            view = currentView.findViewById(key);
            this.viewCache.put(key, view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after super drops references to the old views, so a later view hierarchy is
        // searched fresh.
        this.clearCache();
    }
}
