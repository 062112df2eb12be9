/*
 * Stores ride bookings, chat messages and GPS track points in an SQLCipher database, and reads
 * them back. Booking2 objects become Book rows through toContentValues and come back through
 * readBooking. Full saves update by bookId and insert only when no row matched, while the many
 * small update methods each change a few columns of one booking. Track points are written with
 * duplicate checks, then read back as TrackPoint lists or as distance summaries. Every method
 * receives the open database from its caller, and the class keeps no state of its own.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The class has no fields other than INSTANCE, so every call depends only on its arguments and the
 * rows in the database it is given.
 */
public final class BookingDao {
    public static final BookingDao INSTANCE = new BookingDao();
    /**
     * Counts bookings that have not started, are not in status 1 and have no trip. isStartTrip is
     * stored as the text "true" or "false" by toContentValues, so it is compared as a string. Only
     * the cursor's row count is used.
     */
    public final int countPendingBookings(SQLiteDatabase db) {
        Cursor cursor = db.query("Book", null, "isStartTrip!=? AND status!=? AND tripId IS NULL", new String[]{"true", String.valueOf(1)}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    /**
     * Saves a booking by updating the row with the same bookId, and inserts a new row only when no
     * row matched. Returns true when the update changed at least one row or the insert returned a
     * positive row id.
     */
    public final boolean upsertBooking(SQLiteDatabase db, Booking2 booking) {
        boolean success = true;
        ContentValues values = toContentValues(booking);
        // Stamps the save with milliseconds since boot. updateBooking leaves this column
        // unchanged.
        values.put("time_update_duration", SystemClock.elapsedRealtime());
        int updated = db.update("Book", values, "bookId=?", new String[]{booking.getBookId()});
        // Zero updated rows means no row has this bookId yet, so the same values are inserted as a
        // new row.
        if (updated == 0) {
            long id = db.insert("Book", null, values);
            success = id > 0;
        } else {
            success = updated > 0;
        }
        return success;
    }
    /**
     * True when at least one started booking is in status 4 or 5 and is not dispatched as ride
     * sharing. toContentValues writes dispatchRideSharing as the integer 1 or 0, which is why "0"
     * is matched here.
     */
    public final boolean hasOngoingBooking(SQLiteDatabase db) {
        Cursor cursor = db.query(
                "Book",
                null,
                "isStartTrip=? AND (status=? OR status=?) AND dispatchRideSharing=?",
                new String[]{"true", String.valueOf(4), String.valueOf(5), "0"},
                null, null, null
        );
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }
    /**
     * Writes only the arrived column. getArrivedTime reads it back.
     */
    public final void updateArrivedTime(SQLiteDatabase db, String bookId, long arrived) {
        ContentValues v = new ContentValues();
        v.put("arrived", arrived);
        db.update("Book", v, "bookId=?", new String[]{bookId});
    }
    /**
     * Works like upsertBooking but never inserts and leaves time_update_duration unchanged. A
     * bookId with no row changes nothing.
     */
    public final void updateBooking(SQLiteDatabase db, Booking2 book) {
        ContentValues values = toContentValues(book);
        db.update("Book", values, "bookId=?", new String[]{book.getBookId()});
    }
    /**
     * Writes nothing when the destination is null or its address is empty. geo is [longitude,
     * latitude], the same order used by toContentValues and readBooking. d_address_detail is
     * replaced only when details are present; otherwise the stored details stay.
     */
    public final void updateDestination(SQLiteDatabase db, String bookId, Address2 destination) {
        ContentValues addressValues = new ContentValues();
        if (destination != null && !TextUtils.isEmpty(destination.getAddress())) {
            if (destination.getAddressDetails() != null) {
                addressValues.put("d_address_detail", new Gson().toJson(destination.getAddressDetails()));
            }
            addressValues.put("d_address", destination.getAddress());
            addressValues.put("d_lng", destination.getGeo()[0]);
            addressValues.put("d_lat", destination.getGeo()[1]);
            addressValues.put("d_zip_code", destination.getZipCode());
            db.update("Book", addressValues, "bookId=?", new String[]{bookId});
        }
    }
    public final void updateDispatchImmediate(SQLiteDatabase db, String bookId, boolean isDispatchImmediate) {
        ContentValues values = new ContentValues();
        // Stored as text because readBooking compares it with "true". In this class only this
        // method writes isDispatchImmediate, so full saves through toContentValues keep its value.
        values.put("isDispatchImmediate", isDispatchImmediate ? "true" : "false");
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }
    public final void updateExtraDestinations(SQLiteDatabase db, String bookId, List<Address2> extraDestination) {
        ContentValues values = new ContentValues();
        // A null list leaves the stored extra destinations as they were. An empty list is still
        // serialized and written.
        if (extraDestination != null) {
            values.put("extraDestination", Address2.to(extraDestination));
            db.update("Book", values, "bookId=?", new String[]{bookId});
        }
    }
    /**
     * Changes the status of one message, matched by messageID. saveReceivedMessage writes status
     * 1, saveSentMessage writes 0, and replaceMessages deletes rows in status 1.
     */
    public final void updateMessageStatus(SQLiteDatabase db, String messageId, int status) {
        ContentValues values = new ContentValues();
        values.put("m_status", status);
        db.update("Message", values, "messageID=?", new String[]{messageId});
    }
    public final void updateNote(SQLiteDatabase db, String bookId, String note) {
        ContentValues values = new ContentValues();
        values.put("note", note);
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }
    public final void updatePhotos(SQLiteDatabase db, String bookId, boolean isGoods, List<String> photos) {
        ContentValues values = new ContentValues();
        // A null or empty list stores NULL, which clears the photos. readBooking skips empty
        // columns, so the booking then has no photos of that kind.
        String photosString = photos == null || photos.isEmpty() ? null : new Gson().toJson(photos);
        // isGoods selects the goods_photo column; otherwise recipient_photo is used.
        // toContentValues writes neither column, so full saves keep both.
        if (isGoods) {
            values.put("goods_photo", photosString);
        } else {
            values.put("recipient_photo", photosString);
        }
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }
    public final void updateDeliveryInfo(SQLiteDatabase db, String bookId, ShipmentOrder deliveryInfo) {
        ContentValues values = new ContentValues();
        // A null deliveryInfo leaves the stored value unchanged.
        if (deliveryInfo != null) {
            values.put("delivery_info", new Gson().toJson(deliveryInfo));
            db.update("Book", values, "bookId=?", new String[]{bookId});
        }
    }
    public final void updateAdditionalServices(SQLiteDatabase db, String bookId, ArrayList<ServiceItem> services) {
        ContentValues values = new ContentValues();
        // Unlike toContentValues, which skips a null list, this method always writes what
        // toJsonString returns.
        values.put("additional_services", ServiceItem.Companion.toJsonString(services));
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }
    public final void updateShareTimeout(SQLiteDatabase db, String bookId, boolean shareTimeout) {
        ContentValues values = new ContentValues();
        // readBooking reads this flag back with getInt() > 0.
        values.put("shareTimeout", shareTimeout);
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }
    public final void updateShareLocation(SQLiteDatabase db, String bookId, boolean shareTimeout, boolean shareLocation, double[] geo) {
        ContentValues values = new ContentValues();
        values.put("shareLocation", shareLocation);
        values.put("shareTimeout", shareTimeout);
        // geo is [longitude, latitude]. The coordinates are written only when the array has at
        // least two elements. A null or one-element array updates just the two flags and keeps the
        // stored coordinates.
        if (geo != null && geo.length > 1) {
            values.put("shareLocationLat", geo[1]);
            values.put("shareLocationLng", geo[0]);
        }
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }
    public final void updateStatus(SQLiteDatabase db, String bookId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }
    public final void updateArrivingState(SQLiteDatabase db, String bookId, boolean hasArrivingStatus, Integer countdownDuration, boolean arriving) {
        ContentValues values = new ContentValues();
        // Status is set to 17 only when hasArrivingStatus is true; otherwise the stored status
        // stays.
        if (hasArrivingStatus) {
            values.put("status", 17);
        }
        // arriving is stored as "true" or "false" text. A null countdownDuration is written as
        // NULL.
        values.put("arriving", String.valueOf(arriving));
        values.put("durationCountdownNoshow", countdownDuration);
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }
    public final void updateStatusAndCanceled(SQLiteDatabase db, String bookId, int status, int canceled) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("canceled", canceled);
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }
    /**
     * Setting isStartTrip to "true" makes the booking show up in getTripBookings and
     * hasOngoingBooking. It also removes the booking from countPendingBookings and protects it
     * from deleteInactiveBookings.
     */
    public final void startTrip(SQLiteDatabase db, String bookId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("isStartTrip", "true");
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }
    /**
     * Updates every booking of the trip, matched by tripId rather than bookId.
     */
    public final void updateStatusByTrip(SQLiteDatabase db, String tripId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        db.update("Book", values, "tripId=?", new String[]{tripId});
    }
    /**
     * The booking's place in its trip: the order of its pick-up and of its drop-off.
     */
    public final void updateBookRange(SQLiteDatabase db, String bookId, int pickUpOrder, int dropOffOrder) {
        ContentValues values = new ContentValues();
        values.put("pickUpOrder", pickUpOrder);
        values.put("dropOffOrder", dropOffOrder);
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }

    public final boolean saveBooking(SQLiteDatabase db, Booking2 booking) {
        // Returns the same result as upsertBooking.
        return upsertBooking(db, booking);
    }
    /**
     * Sets tripId on each passed object before saving, so the caller's objects change as well.
     * toContentValues always writes tripId, so each row gets the new id. A null or empty list does
     * nothing, and each booking's save result is discarded.
     */
    public final void assignTripToBookings(SQLiteDatabase db, List<Booking2> bookings, String tripId) {
        if (bookings == null || bookings.isEmpty()) return;
        for (Booking2 book : bookings) {
            book.setTripId(tripId);
            upsertBooking(db, book);
        }
    }
    /**
     * Upserts the message by messageID as received, with isSender 0 and m_status 1. Updating first
     * means a repeated message ID overwrites the existing row instead of adding a second one.
     */
    public final void saveReceivedMessage(SQLiteDatabase db, Message message, String bookId) {
        ContentValues cv = new ContentValues();
        cv.put("messageID", message.getId());
        cv.put("time", message.getTime());
        cv.put("message", message.getMessage());
        cv.put("isSender", 0);
        cv.put("bookId", bookId);
        cv.put("m_status", 1);
        int rows = db.update("Message", cv, "messageID=?", new String[]{message.getId()});
        if (rows == 0) {
            db.insert("Message", null, cv);
        }
    }
    /**
     * Same upsert as saveReceivedMessage, but marks the message as sent: isSender 1 and m_status
     * 0.
     */
    public final void saveSentMessage(SQLiteDatabase db, Message message, String bookId) {
        ContentValues cv = new ContentValues();
        cv.put("messageID", message.getId());
        cv.put("time", message.getTime());
        cv.put("message", message.getMessage());
        cv.put("isSender", 1);
        cv.put("m_status", 0);
        cv.put("bookId", bookId);
        int rows = db.update("Message", cv, "messageID=?", new String[]{message.getId()});
        if (rows == 0) {
            db.insert("Message", null, cv);
        }
    }
    /**
     * First deletes every message in status 1 across all bookings. Then it upserts each given
     * message with its own sender flag, status and bookId. Rows in other statuses that are not in
     * the list are kept.
     */
    public final void replaceMessages(SQLiteDatabase db, List<Message> messages) {
        db.delete("Message", "m_status=?", new String[]{String.valueOf(1)});
        for (Message message : messages) {
            ContentValues cv = new ContentValues();
            cv.put("messageID", message.getId());
            cv.put("time", message.getTime());
            cv.put("message", message.getMessage());
            cv.put("isSender", message.isSender() ? 1 : 0);
            cv.put("m_status", message.getStatus());
            cv.put("bookId", message.getBookId());
            int rows = db.update("Message", cv, "messageID=?", new String[]{message.getId()});
            if (rows == 0) {
                db.insert("Message", null, cv);
            }
        }
    }
    // The "Lon" column holds the latitude and the "Lat" column the longitude; reads swap them back.
    public final boolean insertLocationTrack(SQLiteDatabase db, Location location, String bookId) {
        // Returns true only when a row was inserted. A point whose exact coordinates are already
        // stored, for any booking, is skipped. The check binds each coordinate as
        // String.valueOf(double) text.
        boolean ok;
        Cursor sharedCursor = db.rawQuery("SELECT COUNT(*)  FROM LocationTrack WHERE trackingLocationLon=? AND trackingLocationLat=?",
                new String[]{String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())});
        // COUNT(*) always returns exactly one row, so the cursor can be read right after
        // moveToFirst.
        sharedCursor.moveToFirst();
        if (sharedCursor.getInt(0) <= 0) {
            ContentValues values = new ContentValues();
            values.put("trackingLocationLon", location.getLatitude());
            values.put("trackingLocationLat", location.getLongitude());
            values.put("accuracy", location.getAccuracy());
            values.put("time", location.getTime());
            values.put("provider", location.getProvider());
            values.put("altitude", location.getAltitude());
            values.put("trackingBookId", bookId);
            db.insert("LocationTrack", null, values);
            sharedCursor.close();
            ok = true;
        } else {
            sharedCursor.close();
            ok = false;
        }
        return ok;
    }
    /**
     * Applies the same duplicate check and swapped columns as insertLocationTrack to the
     * on-the-way table. Only the coordinates and the booking id are stored. Returns true only on
     * insert.
     */
    public final boolean insertLocationTrackOtw(SQLiteDatabase db, Location location, String bookId) {
        boolean ok;
        Cursor cursor = db.rawQuery("SELECT COUNT(*)  FROM LocationTrackOTW WHERE trackingLocationLonOTW=? AND trackingLocationLatOTW=?",
                new String[]{String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())});
        cursor.moveToFirst();
        if (cursor.getInt(0) <= 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("trackingLocationLonOTW", location.getLatitude());
            contentValues.put("trackingLocationLatOTW", location.getLongitude());
            contentValues.put("trackingBookIdOTW", bookId);
            db.insert("LocationTrackOTW", null, contentValues);
            cursor.close();
            ok = true;
        } else {
            cursor.close();
            ok = false;
        }
        return ok;
    }
    /**
     * Checks whether any booking of the trip is still in bookingStatus. If none is, it moves the
     * trip on through TripManager and returns true. Example: bookingStatus 3 with no rows sets
     * IN_TRANSIT, while any other value, such as 4 with no rows left, sets COMPLETED. When a
     * matching row exists, nothing changes and the method returns false.
     */
    public final boolean finishTripIfIdle(SQLiteDatabase db, String tripId, int bookingStatus) {
        boolean done = false;
        Cursor cursor = db.rawQuery("SELECT * FROM Book WHERE tripId =? AND status=? GROUP BY bookId ORDER BY pickUpTime", new String[]{tripId, String.valueOf(bookingStatus)});
        if (!cursor.moveToFirst()) {
            TripManager.INSTANCE.updateTripStatus(db, tripId, bookingStatus != 3
                    ? Trip.TripStatus.COMPLETED
                    : Trip.TripStatus.IN_TRANSIT);
            done = true;
        }
        cursor.close();
        return done;
    }
    public final void deleteAllBookings(SQLiteDatabase db) {
        // The where clause "1" is true for every row, so all bookings are deleted. Messages and
        // track points are not touched.
        db.delete("Book", "1", null);
    }
    /**
     * Removes bookings that have not started and whose status is neither 0 nor 1. Started
     * bookings, and bookings in status 0 or 1, are kept.
     */
    public final void deleteInactiveBookings(SQLiteDatabase db) {
        db.delete("Book",
                "isStartTrip!=? and status!=? and status!=?",
                new String[]{"true", String.valueOf(0), String.valueOf(1)});
    }
    public final void deleteBooking(SQLiteDatabase db, String bookId) {
        db.delete("Book", "bookId=?", new String[]{bookId});
    }
    public final void deleteBookingsByTrip(SQLiteDatabase db, String tripId) {
        db.delete("Book", "tripId=?", new String[]{tripId});
    }
    public final long getArrivedTime(SQLiteDatabase db, String bookId) {
        // Stays 0 when no row has this bookId.
        long value = 0;
        Cursor cursor = db.rawQuery("SELECT arrived FROM Book WHERE bookId=?", new String[]{bookId});
        if (cursor.moveToFirst()) {
            value = cursor.getLong(0);
        }
        cursor.close();
        return value;
    }
    /**
     * Returns null when bookId is null or empty, or when no row matches. Otherwise it builds the
     * booking from the first matching row.
     */
    public final Booking2 getBooking(SQLiteDatabase db, String bookId) {
        Booking2 b = null;
        if (!TextUtils.isEmpty(bookId)) {
            Cursor cursor = db.rawQuery("SELECT * FROM Book WHERE bookId=?", new String[]{bookId});
            if (cursor.moveToFirst()) {
                b = readBooking(cursor);
            }
            cursor.close();
        }
        return b;
    }
    /**
     * Returns every booking with isStartTrip "true", in table order without sorting.
     */
    public final List<Booking2> getTripBookings(SQLiteDatabase db) {
        List<Booking2> bookings = new ArrayList<Booking2>();
        Cursor cursor = db.rawQuery("SELECT * FROM Book WHERE isStartTrip=?", new String[]{"true"});
        if (cursor.moveToFirst()) {
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                Booking2 book = readBooking(cursor);
                bookings.add(book);
            }
        }
        cursor.close();
        return bookings;
    }
    /**
     * Maps a booking to Book columns for upsertBooking and updateBooking. Several optional fields
     * are left out, rather than written as NULL, when they are null, empty or zero. Because an
     * update changes only the columns present, the stored values of those fields survive a save.
     */
    public final ContentValues toContentValues(Booking2 booking) {
        ContentValues values = new ContentValues();
        values.put("bookId", booking.getBookId());
        values.put("requestId", booking.getRequestId());
        values.put("fleetId", booking.getFleetId());
        values.put("psgFleetId", booking.getPsgFleetId());
        values.put("pickUpTime", booking.getPickUpTime());
        if (booking.getServices() != null) {
            values.put("additional_services", ServiceItem.Companion.toJsonString(booking.getServices()));
        }
        values.put("service_active", booking.isServiceActive() ? 1 : 0);
        values.put("note", booking.getNote());
        values.put("promoValue", booking.getPromoValue());
        // An empty offerInterval keeps the stored value.
        if (!TextUtils.isEmpty(booking.getOfferInterval())) {
            values.put("offerInterval", booking.getOfferInterval());
        }
        values.put("psgName", booking.getPsgLastName());
        values.put("first_name", booking.getPsgFirstName());
        values.put("psgPhone", booking.getPsgPhone());
        values.put("psgVoip", booking.getVoipAccount());
        values.put("psgUserId", booking.getPsgUserId());
        String avatar = booking.getPsgAvatar();
        // A null avatar or the default avatar path is not written, so the stored column stays as
        // it was.
        if (avatar != null && !"images/avatar/avatarDefault.png".equals(avatar)) {
            // Any earlier suffix is cut off first so suffixes do not pile up. For example,
            // "a.png?&amp;123" becomes "a.png" before the new suffix is added.
            int suffixStart = avatar.indexOf("?&amp;");
            if (suffixStart >= 0) {
                avatar = avatar.substring(0, suffixStart);
            }
            // A timestamp is appended, so the stored value differs on every save. For example,
            // "a.png" becomes "a.png?&amp;" followed by the current milliseconds.
            values.put("psgAvatar", avatar + "?&amp;" + System.currentTimeMillis());
        }
        values.put("vehicleType", booking.getVehicleType());
        values.put("status", booking.getStatus());
        values.put("duration", booking.getDuration());
        values.put("arrived", booking.getArrived());
        values.put("bookFrom", booking.getBookFrom());
        values.put("flightNumber", booking.getFlightNumber());
        values.put("airline", booking.getAirline());
        values.put("hourly", booking.getHourly());
        values.put("packageRateName", booking.getPackageRateName());
        values.put("currencyISO", booking.getCurrencyISO());
        values.put("ident", booking.getIdent());
        values.put("faFlightId", booking.getFaFlightID());
        values.put("estimate", booking.getEstimate());
        values.put("isShowNavigate", booking.isShowNavigate());
        values.put("shareLocation", booking.isShareLocation());
        values.put("pickUpOrder", booking.getPickUpOrder());
        values.put("dropOffOrder", booking.getDropOffOrder());
        values.put("shareTimeout", booking.isShareTimeout());
        // geo is [longitude, latitude], so index 1 goes to the lat column. A null geo keeps the
        // stored share coordinates.
        if (booking.getGeo() != null) {
            values.put("shareLocationLat", booking.getGeo()[1]);
            values.put("shareLocationLng", booking.getGeo()[0]);
        }
        values.put("latPickUp", booking.getLat());
        values.put("lonPickUp", booking.getLng());
        values.put("etaDistance", booking.getDistance());
        values.put("type", booking.getType());
        values.put("remainingAmount", booking.getRemainingAmount());
        values.put("typeMode", booking.getTypeMode());
        values.put("pricingType", booking.getPricingType());
        values.put("tip", booking.getTip());
        // These four flags are stored as "true" or "false" text. The queries in this class and
        // readBooking compare them with "true".
        values.put("isStartTrip", String.valueOf(booking.isStartTrip()));
        values.put("reservation", String.valueOf(booking.isReservation()));
        values.put("isAssignedJob", String.valueOf(booking.isAssignedJob()));
        values.put("arriving", String.valueOf(booking.isArriving()));
        values.put("canceled", booking.getCanceled());
        values.put("preMode", booking.getPreMode());
        values.put("rank", booking.getRank());
        values.put("paymentType", booking.getPaymentType());
        values.put("dispatchRideSharing", booking.isDispatchRideSharing() ? 1 : 0); //1:true 0 : false
        values.put("isShortTrip", booking.getShortTrip() ? 1 : 0); //1:true 0 : false
        values.put("basicFare",booking.getFare());
        values.put("totalWithoutPromo",booking.getTotalWithoutPromo());
        values.put("departuretime",booking.getDepartureTime());
        values.put("arrivaltime",booking.getArrivalTime());
        values.put("durationCountdownNoshow",booking.getCountdownDuration());
        values.put("typeRate",booking.getTypeRate());
        if (booking.getInstructions() != null) {
            values.put("instructions", new Gson().toJson(booking.getInstructions()));
        }
        values.put("promoCustomerType",booking.getPromoCustomerType());
        values.put("superHelper",booking.getSuperHelper() ? 1 : 0); // 1:true 0:false
        if (booking.getDeliveryInfo() != null) {
            values.put("delivery_info", new Gson().toJson(booking.getDeliveryInfo()));
        }
        if (booking.getEtaFare() != null) {
            values.put("etaFare", new Gson().toJson(booking.getEtaFare()));
        }
        // A receivedTime of zero counts as unset and keeps the stored value.
        if (booking.getReceivedTime() != 0) {
            values.put("receivedTime", booking.getReceivedTime());
        }
        if (booking.getPaxNumber() != null) {
            values.put("paxNumber",booking.getPaxNumber());
        }
        if (booking.getLuggageNumber() != null) {
            values.put("luggageNumber",booking.getLuggageNumber());
        }
        if (booking.getCreditInfo() != null) {
            values.put("creditInfo", new Gson().toJson(booking.getCreditInfo()));
        }
        if (booking.getExtraDestination() != null) {
            values.put("extraDestination", Address2.to(booking.getExtraDestination()));
        }
        // If anything in this block throws, the values already put stay, and the remaining pickup
        // columns are skipped.
        try {
            Address2 pickup = booking.getPickup();
            if (pickup != null) {
                values.put("p_address", pickup.getAddress());
                values.put("p_timezone", pickup.getTimezone());
                values.put("p_zip_code", pickup.getZipCode());
                values.put("p_lng", pickup.getGeo()[0]);
                values.put("p_lat", pickup.getGeo()[1]);
                if (!TextUtils.isEmpty(pickup.getZoneId())) {
                    values.put("p_zone_id",pickup.getZoneId());
                }
                if (pickup.getAddressDetails() != null) {
                    values.put("p_address_detail",new Gson().toJson(pickup.getAddressDetails()));
                }
            }
        } catch (Exception e2) {
            // ignore
        }
        Address2 destination = booking.getDestination();
        // The destination is written only when its address is non-empty; otherwise the stored
        // destination columns stay. If reading geo fails, only the coordinates are dropped.
        if (destination != null && !TextUtils.isEmpty(destination.getAddress())) {
            if (destination.getAddressDetails() != null) {
                values.put("d_address_detail",new Gson().toJson(destination.getAddressDetails()));
            }
            values.put("d_address", destination.getAddress());
            values.put("d_zip_code", destination.getZipCode());
            try {
                values.put("d_lng", destination.getGeo()[0]);
                values.put("d_lat", destination.getGeo()[1]);
            } catch (Exception e3) {
                // ignore
            }
        }
        // Always written, even when null, so saving a booking without a trip clears the stored
        // tripId.
        values.put("tripId", booking.getTripId());
        return values;
    }
    /**
     * Builds a Booking2 from the cursor's current row, so the cursor must be positioned on a Book
     * row. JSON columns are parsed only when present. Flags are decoded the same way
     * toContentValues encoded them: text flags by comparing with "true", integer flags by checking
     * for a value above 0.
     */
    public final Booking2 readBooking(Cursor cursor) {
        boolean notEmpty;
        String serviceStr;
        String creditStr;
        String addressDetailString;
        String destAddrDetailStr;
        String zoneId;
        Booking2 book = new Booking2();
        book.setBookId(cursor.getString(cursor.getColumnIndex("bookId")));
        book.setRequestId(cursor.getString(cursor.getColumnIndex("requestId")));
        book.setFleetId(cursor.getString(cursor.getColumnIndex("fleetId")));
        book.setPsgFleetId(cursor.getString(cursor.getColumnIndex("psgFleetId")));
        book.setPickUpTime(cursor.getString(cursor.getColumnIndex("pickUpTime")));
        serviceStr = cursor.getString(cursor.getColumnIndex("additional_services"));
        // Only null is checked here, so an empty string is still passed to fromJsonString.
        if (serviceStr != null) {
            book.setServices(ServiceItem.Companion.fromJsonString(serviceStr));
        }
        book.setServiceActive(cursor.getInt(cursor.getColumnIndex("service_active")) > 0);
        book.setNote(cursor.getString(cursor.getColumnIndex("note")));
        book.setPromoValue(cursor.getString(cursor.getColumnIndex("promoValue")));
        book.setOfferInterval(cursor.getString(cursor.getColumnIndex("offerInterval")));
        book.setPsgLastName(cursor.getString(cursor.getColumnIndex("psgName")));
        book.setPsgFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
        book.setPsgPhone(cursor.getString(cursor.getColumnIndex("psgPhone")));
        book.setVoipAccount(cursor.getString(cursor.getColumnIndex("psgVoip")));
        book.setPsgUserId(cursor.getString(cursor.getColumnIndex("psgUserId")));
        book.setPsgAvatar(cursor.getString(cursor.getColumnIndex("psgAvatar")));
        book.setVehicleType(cursor.getString(cursor.getColumnIndex("vehicleType")));
        book.setBookFrom(cursor.getString(cursor.getColumnIndex("bookFrom")));
        book.setFlightNumber(cursor.getString(cursor.getColumnIndex("flightNumber")));
        book.setAirline(cursor.getString(cursor.getColumnIndex("airline")));
        book.setPackageRateName(cursor.getString(cursor.getColumnIndex("packageRateName")));
        book.setCurrencyISO(cursor.getString(cursor.getColumnIndex("currencyISO")));
        book.setIdent(cursor.getString(cursor.getColumnIndex("ident")));
        book.setFaFlightID(cursor.getString(cursor.getColumnIndex("faFlightId")));
        book.setPreMode(cursor.getString(cursor.getColumnIndex("preMode")));

        // Passed to Address2.getList even when the column is NULL.
        String extraDestinationsStr2 = cursor.getString(cursor.getColumnIndex("extraDestination"));
        book.setExtraDestination(Address2.getList(extraDestinationsStr2));
        book.setHourly(cursor.getInt(cursor.getColumnIndex("hourly")));
        book.setType(cursor.getInt(cursor.getColumnIndex("type")));
        book.setRemainingAmount(cursor.getDouble(cursor.getColumnIndex("remainingAmount")));
        book.setTypeMode(cursor.getInt(cursor.getColumnIndex("typeMode")));
        book.setPricingType(cursor.getInt(cursor.getColumnIndex("pricingType")));
        book.setPickUpOrder(cursor.getInt(cursor.getColumnIndex("pickUpOrder")));
        book.setDropOffOrder(cursor.getInt(cursor.getColumnIndex("dropOffOrder")));
        book.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        book.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
        book.setArrived(cursor.getLong(cursor.getColumnIndex("arrived")));
        book.setCanceled(cursor.getInt(cursor.getColumnIndex("canceled")));
        book.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
        book.setTypeRate(cursor.getInt(cursor.getColumnIndex("typeRate")));
        book.setPaymentType(cursor.getInt(cursor.getColumnIndex("paymentType")));
        book.setDispatchRideSharing(cursor.getInt(cursor.getColumnIndex("dispatchRideSharing")) > 0);
        book.setDepartureTime(cursor.getLong(cursor.getColumnIndex("departuretime")));
        book.setArrivalTime(cursor.getLong(cursor.getColumnIndex("arrivaltime")));
        book.setReceivedTime(cursor.getLong(cursor.getColumnIndex("receivedTime")));
        book.setCountdownDuration(cursor.getInt(cursor.getColumnIndex("durationCountdownNoshow")));
        book.setPromoCustomerType(cursor.getString(cursor.getColumnIndex("promoCustomerType")));

        String luggageNumberStr = cursor.getString(cursor.getColumnIndex("luggageNumber"));
        // These counts are read as text. NULL or empty gives null; anything else goes through
        // Integer.parseInt.
        book.setLuggageNumber(TextUtils.isEmpty(luggageNumberStr) ? null : Integer.valueOf(Integer.parseInt(luggageNumberStr)));

        String paxNumberStr = cursor.getString(cursor.getColumnIndex("paxNumber"));
        book.setPaxNumber(TextUtils.isEmpty(paxNumberStr) ? null : Integer.valueOf(Integer.parseInt(paxNumberStr)));

        book.setTip(cursor.getDouble(cursor.getColumnIndex("tip")));
        book.setFare(cursor.getDouble(cursor.getColumnIndex("basicFare")));
        book.setTotalWithoutPromo(cursor.getDouble(cursor.getColumnIndex("totalWithoutPromo")));
        book.setEstimate(cursor.getDouble(cursor.getColumnIndex("estimate")));
        book.setShowNavigate(cursor.getInt(cursor.getColumnIndex("isShowNavigate")) > 0);
        book.setShortTrip(cursor.getInt(cursor.getColumnIndex("isShortTrip")) > 0);
        book.setShareLocation(cursor.getInt(cursor.getColumnIndex("shareLocation")) > 0);
        book.setShareTimeout(cursor.getInt(cursor.getColumnIndex("shareTimeout")) > 0);
        book.setSuperHelper(cursor.getInt(cursor.getColumnIndex("superHelper")) > 0);

        String deliveryInfoStr = cursor.getString(cursor.getColumnIndex("delivery_info"));
        if (notEmpty = !TextUtils.isEmpty(deliveryInfoStr)) {
            book.setDeliveryInfo(new Gson().fromJson(deliveryInfoStr, ShipmentOrder.class));
        }

        String etaFareStr = cursor.getString(cursor.getColumnIndex("etaFare"));
        if (notEmpty = !TextUtils.isEmpty(etaFareStr)) {
            book.setEtaFare(new Gson().fromJson(etaFareStr, EtaFare.class));
        }

        String goodsPhotoStr = cursor.getString(cursor.getColumnIndex("goods_photo"));
        if (notEmpty = !TextUtils.isEmpty(goodsPhotoStr)) {
            book.setGoodPhotos((ArrayList<String>) new Gson().fromJson(goodsPhotoStr, new GoodsPhotosType().getType()));
        }

        String deliveryPhotoStr = cursor.getString(cursor.getColumnIndex("recipient_photo"));
        if (notEmpty = !TextUtils.isEmpty(deliveryPhotoStr)) {
            book.setDeliveryPhotos((ArrayList<String>) new Gson().fromJson(deliveryPhotoStr, new RecipientPhotosType().getType()));
        }

        String tripId = cursor.getString(cursor.getColumnIndex("tripId"));
        // An empty tripId leaves the booking's tripId unset.
        if (notEmpty = !TextUtils.isEmpty(tripId)) {
            book.setTripId(tripId);
        }

        book.setDistance(cursor.getDouble(cursor.getColumnIndex("etaDistance")));
        String instructionsStr = cursor.getString(cursor.getColumnIndex("instructions"));
        if (notEmpty = !TextUtils.isEmpty(instructionsStr)) {
            book.setInstructions(new Gson().fromJson(instructionsStr, Instructions.class));
        }

        // Rebuilt as [longitude, latitude], the same order toContentValues splits it into.
        double[] shareLocationGeo = {
                cursor.getDouble(cursor.getColumnIndex("shareLocationLng")),
                cursor.getDouble(cursor.getColumnIndex("shareLocationLat")),
        };
        book.setGeo(shareLocationGeo);
        book.setLat(cursor.getDouble(cursor.getColumnIndex("latPickUp")));
        book.setLng(cursor.getDouble(cursor.getColumnIndex("lonPickUp")));
        // Only the exact text "true" gives true. NULL or any other text gives false.
        book.setIsStartTrip("true".equals(cursor.getString(cursor.getColumnIndex("isStartTrip"))));
        book.setReservation("true".equals(cursor.getString(cursor.getColumnIndex("reservation"))));
        book.setAssignedJob("true".equals(cursor.getString(cursor.getColumnIndex("isAssignedJob"))));
        book.setArriving("true".equals(cursor.getString(cursor.getColumnIndex("arriving"))));
        book.setDispatchImmediate("true".equals(cursor.getString(cursor.getColumnIndex("isDispatchImmediate"))));
        creditStr = cursor.getString(cursor.getColumnIndex("creditInfo"));
        // Only null is checked before the JSON is parsed into a Card.
        if (creditStr != null) {
            book.setCreditInfo(new Gson().fromJson(creditStr, Card.class));
        }

        // The pickup address is always created, even when all its columns are NULL, so the booking
        // never ends up without a pickup object.
        Address2 pickup = new Address2();
        addressDetailString = cursor.getString(cursor.getColumnIndex("p_address_detail"));
        notEmpty = !TextUtils.isEmpty(addressDetailString);
        if (notEmpty) {
            pickup.setAddressDetails(new Gson().fromJson(addressDetailString, Address2.AddressDetail.class));
        }
        pickup.setAddress(cursor.getString(cursor.getColumnIndex("p_address")));
        double[] pickupGeo = {
                cursor.getDouble(cursor.getColumnIndex("p_lng")),
                cursor.getDouble(cursor.getColumnIndex("p_lat")),
        };
        pickup.setGeo(pickupGeo);
        pickup.setZipCode(cursor.getString(cursor.getColumnIndex("p_zip_code")));
        pickup.setTimezone(cursor.getString(cursor.getColumnIndex("p_timezone")));
        zoneId = cursor.getString(cursor.getColumnIndex("p_zone_id"));
        if (!TextUtils.isEmpty(zoneId)) {
            pickup.setZoneId(zoneId);
        }
        book.setPickup(pickup);
        // A destination is built only when d_address is non-empty; otherwise none is set, matching
        // the rule in toContentValues.
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("d_address")))) {
            Address2 dest = new Address2();
            dest.setAddress(cursor.getString(cursor.getColumnIndex("d_address")));
            double[] destGeo = {
                    cursor.getDouble(cursor.getColumnIndex("d_lng")),
                    cursor.getDouble(cursor.getColumnIndex("d_lat")),
            };
            dest.setGeo(destGeo);
            dest.setZipCode(cursor.getString(cursor.getColumnIndex("d_zip_code")));
            // The tour distance comes from the "distance" column, which toContentValues does not
            // write.
            dest.setDistanceTour(cursor.getDouble(cursor.getColumnIndex("distance")));
            destAddrDetailStr = cursor.getString(cursor.getColumnIndex("d_address_detail"));
            notEmpty = !TextUtils.isEmpty(destAddrDetailStr);
            if (notEmpty) {
                dest.setAddressDetails(new Gson().fromJson(destAddrDetailStr, Address2.AddressDetail.class));
            }
            book.setDestination(dest);
        }
        return book;
    }
    /**
     * Returns all bookings of the trip, one row per bookId, ordered by pickUpTime.
     */
    public final List<Booking2> getBookingsForTrip(SQLiteDatabase db, String tripId) {
        List<Booking2> results = new ArrayList<Booking2>();
        Cursor cursor = db.rawQuery("SELECT * FROM Book WHERE tripId =? GROUP BY bookId ORDER BY pickUpTime", new String[]{tripId});
        if (cursor.moveToFirst()) {
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                Booking2 book = readBooking(cursor);
                results.add(book);
            }
        }
        cursor.close();
        return results;
    }
    /**
     * Picks the booking status and sort order from the trip status. STARTED lists status 3 by
     * pickUpOrder, IN_TRANSIT lists status 4 by dropOffOrder, and any other trip status lists
     * status 5 by dropOffOrder. The ORDER BY text is always one of the two literals above.
     */
    public final List<Booking2> getBookingsForTripStatus(SQLiteDatabase db, String tripId,
                                                         Trip.TripStatus tripStatus) {
        List<Booking2> result = new ArrayList<Booking2>();
        int status = 5;
        String order = "dropOffOrder";
        switch (tripStatus) {
            case STARTED:
                status = 3;
                order = "pickUpOrder";
                break;
            case IN_TRANSIT:
                status = 4;
                break;
        }
        Cursor cursor = db.rawQuery("SELECT * FROM Book WHERE tripId =? AND status=? GROUP BY bookId ORDER BY " + order, new String[]{tripId, String.valueOf(status)});
        if (cursor.moveToFirst()) {
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                Booking2 book = readBooking(cursor);
                result.add(book);
            }
        }
        cursor.close();
        return result;
    }
    /**
     * Uses the same ordering rule without a status filter: pickUpOrder for STARTED, dropOffOrder
     * for every other trip status.
     */
    public final List<Booking2> getBookingsByTripOrder(SQLiteDatabase db, String tripId,
                                                       Trip.TripStatus tripStatus) {
        String order = "dropOffOrder";
        switch (tripStatus) {
            case STARTED:
                order = "pickUpOrder";
        }
        List<Booking2> result = new ArrayList<Booking2>();
        Cursor cursor = db.rawQuery("SELECT * FROM Book WHERE tripId =? GROUP BY bookId ORDER BY " + order, new String[]{tripId});
        if (cursor.moveToFirst()) {
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                Booking2 book = readBooking(cursor);
                result.add(book);
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Returns one page of bookings that have no trip and are not in status 1, sorted by
     * pickUpTime. "LIMIT offset, limit" skips offset rows and returns up to limit rows; for
     * example, offset 20 and limit 10 give the 21st to 30th rows.
     */
    public final List<Booking2> getBookingsPage(SQLiteDatabase db, int offset, int limit) {
        List<Booking2> results = new ArrayList<Booking2>();
        Cursor cursor = db.rawQuery("SELECT * FROM Book" + " WHERE status!=? AND tripId IS NULL" + " GROUP BY bookId ORDER BY pickUpTime" + " LIMIT " + offset + ", " + limit, new String[]{String.valueOf(1)});
        if (cursor.moveToFirst()) {
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                results.add(readBooking(cursor));
            }
        }
        cursor.close();
        return results;
    }
    /**
     * Takes the platform SQLiteDatabase rather than the SQLCipher one used elsewhere in this
     * class. Returns every stored point for all bookings.
     */
    public final ArrayList<TrackPoint> getLocationTrack(android.database.sqlite.SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM LocationTrack", null);
        ArrayList<TrackPoint> output = new ArrayList<TrackPoint>();
        if (cursor.moveToFirst()) {
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                String bookId = cursor.getString(cursor.getColumnIndex("trackingBookId"));
                // trackingLocationLon holds the latitude written by insertLocationTrack and
                // trackingLocationLat the longitude.
                double latitude = cursor.getDouble(cursor.getColumnIndex("trackingLocationLon"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("trackingLocationLat"));
                // The constructor takes the longitude first.
                output.add(new TrackPoint(longitude, latitude, bookId));
            }
        }
        cursor.close();
        return output;
    }

    /**
     * Same as getLocationTrack, but for the on-the-way table. It also takes the platform database.
     */
    public final ArrayList<TrackPoint> getLocationTrackOtw(android.database.sqlite.SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM LocationTrackOTW", null);
        ArrayList<TrackPoint> output = new ArrayList<TrackPoint>();
        if (cursor.moveToFirst()) {
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                String bookId = cursor.getString(cursor.getColumnIndex("trackingBookIdOTW"));
                // Same storage as LocationTrack: the Lon column holds the latitude.
                double latitude = cursor.getDouble(cursor.getColumnIndex("trackingLocationLonOTW"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("trackingLocationLatOTW"));
                output.add(new TrackPoint(longitude, latitude, bookId));
            }
        }
        cursor.close();
        return output;
    }

    /**
     * Collects this booking's points plus points with no booking id, in table order. It sums the
     * distances between consecutive points in metres, as Location.distanceTo returns them.
     * lastLocation moves on even after a skipped jump. Example: A→B 120 m, B→C 6000 m, C→D 80 m
     * gives a total of 200. With no rows, the method returns a null list and 0.
     */
    public final TrackSummary getTrackSummary(SQLiteDatabase db, String bookId) {
        Cursor cursor = db.rawQuery("SELECT * FROM LocationTrack where trackingBookId=? OR trackingBookId is null", new String[]{bookId});
        Location lastLocation = null;
        double distanceT = 0.0d;
        ArrayList<Location> locations = null;
        try {
            if (cursor.moveToFirst()) {
                locations = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    Location track = new Location("");
                    track.setLatitude(cursor.getDouble(cursor.getColumnIndex("trackingLocationLon")));
                    track.setLongitude(cursor.getDouble(cursor.getColumnIndex("trackingLocationLat")));
                    track.setAccuracy(cursor.getFloat(cursor.getColumnIndex("accuracy")));
                    track.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                    track.setProvider(cursor.getString(cursor.getColumnIndex("provider")));
                    track.setAltitude(cursor.getDouble(cursor.getColumnIndex("altitude")));
                    if (lastLocation != null) {
                        float newDistance = lastLocation.distanceTo(track);
                        // Skip jumps of 5 km or more between consecutive points
                        if (newDistance < 5000.0f) {
                            distanceT += (double) newDistance;
                        }
                    }
                    locations.add(track);
                    cursor.moveToNext();
                    lastLocation = track;
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop, and the points and distance collected so far are
            // returned.
            e.printStackTrace();
        }
        cursor.close();
        return new TrackSummary(locations, distanceT);
    }

    /**
     * Builds the same summary for the on-the-way table, with coordinates only and without the
     * exception catch. With no rows, the list is null.
     */
    public final TrackSummary getTrackOtwSummary(SQLiteDatabase db, String bookId) {
        ArrayList<Location> locations = null;
        Cursor cursor = db.rawQuery("SELECT * FROM LocationTrackOTW where trackingBookIdOTW=? OR trackingBookIdOTW is null", new String[]{bookId});
        Location lastLocation = null;
        double distanceT = 0.0d;
        if (cursor.moveToFirst()) {
            locations = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                Location track = new Location("");
                track.setLatitude(cursor.getDouble(cursor.getColumnIndex("trackingLocationLonOTW")));
                track.setLongitude(cursor.getDouble(cursor.getColumnIndex("trackingLocationLatOTW")));
                if (lastLocation != null) {
                    float newDistance = lastLocation.distanceTo(track);
                    if (newDistance < 5000.0f) {
                        distanceT += (double) newDistance;
                    }
                }
                locations.add(track);
                cursor.moveToNext();
                lastLocation = track;
            }
        }
        cursor.close();
        return new TrackSummary(locations, distanceT);
    }

    /**
     * Returns one booking's messages ordered by time. A NULL messageID becomes "", isSender above
     * 0 means sent by this side, and time is read as text.
     */
    public final ArrayList<Message> getMessages(SQLiteDatabase db, String bookId) {
        ArrayList<Message> m = new ArrayList<Message>();
        Cursor cursor = db.rawQuery("SELECT * FROM Message WHERE bookId=? ORDER BY time", new String[]{bookId});
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String messageId = cursor.getString(cursor.getColumnIndex("messageID"));
                Message message = new Message(
                        bookId,
                        messageId == null ? "" : messageId,
                        cursor.getInt(cursor.getColumnIndex("isSender")) > 0,
                        cursor.getString(cursor.getColumnIndex("message")),
                        cursor.getString(cursor.getColumnIndex("time")),
                        cursor.getInt(cursor.getColumnIndex("m_status"))
                );
                m.add(message);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return m;
    }
    /**
     * Immutable point returned by getLocationTrack and getLocationTrackOtw, with public final
     * fields and matching getters.
     */
    public static final class TrackPoint {

        public final double lng;
        public final double lat;
        public final String bookId;

        /**
         * Takes the longitude first, then the latitude.
         */
        public TrackPoint(double lng, double lat, String bookId) {
            this.lng = lng;
            this.lat = lat;
            this.bookId = bookId;
        }

        public final String getBookId() {
            return this.bookId;
        }

        public final double getLng() {
            return this.lng;
        }

        public final double getLat() {
            return this.lat;
        }
    }
}
