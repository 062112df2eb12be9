package com.ralvalix.driver.ui.bookings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvalix.driver.AppActivity2;
import com.woma.driver.R;

import java.io.Serializable;

import unnamed.BookDetailFragment;
import unnamed.Booking2;
import unnamed.BooksViewModel;
import unnamed.BookUpdateEvent2;
import unnamed.DefaultConstructorMarker;
import unnamed.FragmentUtils;
import unnamed.PaymentCompletedDoneFragment;
import unnamed.ReceiptResponse2;
import unnamed.TripFragment;
import unnamed.UtilsKt;
import unnamed.ul1;

public final class BooksActivity extends AppActivity2<BooksViewModel> {

    /**
     * Shared factory for the launch intents; handleIntent reads back the same extra keys these
     * methods write.
     */
    public static final Launcher Launcher = new Launcher(null);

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
     */
    public final void handleIntent(Intent intent) {
        Serializable eventExtra = intent == null ? null : intent.getSerializableExtra("event");
        BookUpdateEvent2 bookUpdateEvent = (BookUpdateEvent2) ((eventExtra instanceof BookUpdateEvent2) ? eventExtra : null);
        Serializable serializable = null;
        if (intent != null) {
            serializable = intent.getSerializableExtra("completeModel");
        }
        PaymentCompletedDoneFragment.CompleteModel completeModel = (PaymentCompletedDoneFragment.CompleteModel) ((serializable instanceof PaymentCompletedDoneFragment.CompleteModel) ? serializable : null);
        BooksViewModel presenter = getPresenter();
        ReceiptResponse2 trip = presenter.getTrip();
        // A trip that is neither started nor in transit is closed and shown on its own screen
        if (trip != null && (!ul1.l(new ReceiptResponse2.TripStatus[]{ReceiptResponse2.TripStatus.STARTED, ReceiptResponse2.TripStatus.IN_TRANSIT}, trip.getStatus()))) {
            BooksViewModel presenter2 = getPresenter();
            String tripId = trip.getTripId();
            presenter2.closeTrip(tripId);
            TripFragment tripFragment = new TripFragment();
            tripFragment.setTripId(trip.getTripId());
            FragmentUtils.addFragment(this, tripFragment, R.id.contentFrame);
            // The trip is closed before its screen is added. The event message and the completion
            // message can both be shown, event first.
            if (bookUpdateEvent != null) {
                Booking2 book = bookUpdateEvent.getBook();
                if (book.getMsg().length() > 0) {
                    UtilsKt.showMessage(this, book.getMsg());
                }
            }
            if (completeModel != null && (completeModel.getMsg().length() > 0)) {
                UtilsKt.showMessage(this, completeModel.getMsg());
                return;
            }
            // This branch never shows booking details, so bookId and order are ignored here.
            return;
        }
        BookDetailFragment bookDetailFragment = new BookDetailFragment();
        String stringExtra = intent == null ? null : intent.getStringExtra("bookId");
        // getIntExtra yields -1 when the extra is missing or was stored as null, so -1 means no
        // order. valueOf is null only when there is no intent at all.
        Integer valueOf = intent != null ? Integer.valueOf(intent.getIntExtra("order", -1)) : null;
        if (bookUpdateEvent != null) {
            Booking2 book2 = bookUpdateEvent.getBook();
            // A status of -1 always shows its message. Status 4 shows it only when the booking
            // carries a non-empty trip id. A non-null msg is assumed in both cases.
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
        bookDetailFragment.setCompleteModel(completeModel);
        bookDetailFragment.setBookId(stringExtra);
        // The -1 sentinel is never passed on, but a null value from a missing intent is.
        if (valueOf == null || valueOf.intValue() != -1) {
            bookDetailFragment.setOrder(valueOf);
        }
        FragmentUtils.addFragment(this, bookDetailFragment, R.id.contentFrame);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        startServiceNotRunning();
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    public static final class Launcher {
        public Launcher() {
        }

        public Launcher(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Mask bit 4 defaults the event to null and bit 8 defaults the order to null. Context and
         * bookId are always taken as given.
         */
        public static Intent newIntent$default(Launcher launcher, Context context, String bookId, BookUpdateEvent2 bookUpdateEvent2, Integer num, int i, Object obj) {
            if ((i & 4) != 0) {
                bookUpdateEvent2 = null;
            }
            if ((i & 8) != 0) {
                num = null;
            }
            return launcher.newIntent(context, bookId, bookUpdateEvent2, num);
        }

        public final Intent newIntent(Context context, String bookId, BookUpdateEvent2 bookUpdateEvent2, Integer num) {
            // 268435456 is FLAG_ACTIVITY_NEW_TASK, which is required when the context is not an
            // Activity, and 67108864 is FLAG_ACTIVITY_CLEAR_TOP. A null order becomes a null
            // extra, which handleIntent reads back as -1.
            Intent putExtra = new Intent(context, BooksActivity.class).setFlags(268435456).addFlags(67108864).putExtra("bookId", bookId).putExtra("event", bookUpdateEvent2).putExtra("order", num);
            return putExtra;
        }

        /**
         * Only the event, bit 8, has a default here. msg is required and ends up inside the
         * CompleteModel.
         */
        public static Intent newCompleteIntent$default(Launcher launcher, Context context, String bookId, String msg, BookUpdateEvent2 bookUpdateEvent2, int i, Object obj) {
            if ((i & 8) != 0) {
                bookUpdateEvent2 = null;
            }
            return launcher.newCompleteIntent(context, bookId, msg, bookUpdateEvent2);
        }

        public final Intent newCompleteIntent(Context context, String bookId, String msg, BookUpdateEvent2 bookUpdateEvent2) {
            Intent putExtra = new Intent(context, BooksActivity.class).setFlags(268435456).addFlags(67108864).putExtra("bookId", bookId).putExtra("completeModel", new PaymentCompletedDoneFragment.CompleteModel(bookId, msg)).putExtra("event", bookUpdateEvent2);
            return putExtra;
        }
    }
}
