package com.ralvalix.driver.ui.bookings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvalix.driver.AppActivity2;
import com.woma.driver.R;

import java.io.Serializable;

import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity;

import unnamed.BookDetailFragment;
import unnamed.Booking2;
import unnamed.BooksViewModel;
import unnamed.BookUpdateEvent2;
import unnamed.FragmentUtils;
import unnamed.PaymentCompletedDoneFragment;
import unnamed.Trip;
import unnamed.UtilsKt;

public final class BooksActivity extends AppActivity2<BooksViewModel> {

    @Override
    public int getLayoutId() {
        return R.layout.book_detail_act;
    }

    @Override
    public Class<BooksViewModel> getViewModelClass() {
        return BooksViewModel.class;
    }

    /**
     * Chooses the screen for an intent, both on first launch and for each later intent passed on
     * by onNewIntent. A null intent, or extras of an unexpected type, count as absent.
     * A trip that is not under way opens the trip's own screen; a completion shows the
     * payment-completed summary; otherwise the booking detail gets bookId and order as arguments.
     */
    public final void handleIntent(Intent intent) {
        Serializable eventExtra = intent == null ? null : intent.getSerializableExtra("event");
        BookUpdateEvent2 bookUpdateEvent = eventExtra instanceof BookUpdateEvent2 ? (BookUpdateEvent2) eventExtra : null;
        Serializable serializable = intent == null ? null : intent.getSerializableExtra("completeModel");
        PaymentCompletedDoneFragment.CompleteModel completeModel = serializable instanceof PaymentCompletedDoneFragment.CompleteModel ? (PaymentCompletedDoneFragment.CompleteModel) serializable : null;
        Trip trip = getPresenter().getTrip();
        // A trip that is neither started nor in transit is shown on its own screen, in start mode
        if (trip != null && trip.getTripStatus() != Trip.TripStatus.STARTED && trip.getTripStatus() != Trip.TripStatus.IN_TRANSIT) {
            if (bookUpdateEvent != null && bookUpdateEvent.getBook().getMsg().length() > 0) {
                UtilsKt.showToast(this, bookUpdateEvent.getBook().getMsg(), false);
            }
            if (completeModel != null && completeModel.getMsg().length() > 0) {
                UtilsKt.showToast(this, completeModel.getMsg(), false);
            }
            startActivity(ScheduleDetailActivity.ScheduleDetailNavigator.createIntent(this, trip.getTripId(), 1));
            finish();
            return;
        }
        if (bookUpdateEvent != null) {
            Booking2 book2 = bookUpdateEvent.getBook();
            // A status of -1 always shows its message. Status 4 shows it only when the booking
            // carries a non-empty trip id.
            if (book2.getUpdateStatus() == -1 && book2.getMsg().length() > 0) {
                UtilsKt.showMessage(this, book2.getMsg());
            }
            if (book2.getUpdateStatus() == 4 && book2.getMsg().length() > 0) {
                String tripId2 = book2.getTripId();
                if (tripId2 != null && tripId2.length() != 0) {
                    UtilsKt.showMessage(this, book2.getMsg());
                }
            }
        }
        if (completeModel != null) {
            FragmentUtils.addFragment(this, PaymentCompletedDoneFragment.Companion.newInstance(completeModel), R.id.contentFrame);
            return;
        }
        String bookId = intent == null ? null : intent.getStringExtra("bookId");
        // getIntExtra yields -1 when the extra is missing or was stored as null, so -1 means no order.
        int order = intent == null ? -1 : intent.getIntExtra("order", -1);
        FragmentUtils.addFragment(this, BookDetailFragment.Companion.newInstance(bookId, order == -1 ? null : order), R.id.contentFrame);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        startServiceNotRunning();
        if (bundle == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * The launch intents of this screen, all built by {@link #newIntent(Context, String, BookUpdateEvent2, Integer)}
     * with the extras handleIntent reads (bookId, event, order, completeModel). NEW_TASK lets a service or notifier
     * start it; CLEAR_TOP reuses the running screen, which gets the intent in onNewIntent.
     */
    public static final class Launcher {
        private Launcher() {
        }

        public static Intent newIntent(Context context, String bookId, BookUpdateEvent2 event, Integer order) {
            Intent intent = new Intent(context, BooksActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("bookId", bookId).putExtra("event", event);
            if (order != null) {
                intent.putExtra("order", order.intValue());
            }
            return intent;
        }

        public static Intent newIntent(Context context, String bookId, BookUpdateEvent2 event) {
            return newIntent(context, bookId, event, null);
        }

        public static Intent newIntent(Context context, String bookId) {
            return newIntent(context, bookId, null, null);
        }

        /** A completed booking: its summary is shown with msg. */
        public static Intent newCompleteIntent(Context context, String bookId, String msg, BookUpdateEvent2 event) {
            return newIntent(context, bookId, event, null)
                    .putExtra("completeModel", new PaymentCompletedDoneFragment.CompleteModel(bookId, msg));
        }
    }
}
