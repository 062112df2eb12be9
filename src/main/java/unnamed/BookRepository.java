package unnamed;

import android.content.Context;
import android.location.Location;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What the app keeps on the device, as the screens and services reach it through the repository.
 * {@link LocalRemoteRepository} is the implementation.
 */
public interface BookRepository {
    String getAuthToken();

    List<Booking2> getBooks();

    void clearCache();

    void saveReceipt(Booking receipt);

    void updateVehicleStatus(boolean status, String message, String device);

    void deleteTrip(String tripId);

    void updateTrip(Trip trip);

    boolean isRvsEnabled();

    List<Booking2> getBooksByStatus(String tripId, Trip.TripStatus status);

    void setBookIndex(String bookId, int index);

    boolean isTripAssigned(String tripId, int index);

    void setRvsEnabled(boolean enabled);

    void saveBook(Booking2 book);

    Trip getTrip(String id);

    void setCounter(int value);

    void clearDriverInfo();

    String getLocale();

    void removeBook(String bookId);

    boolean isDebugMode();

    void saveMessageForBook(Message model, String bookId);

    Booking2 getBook(String bookId);

    int getDriverRating();

    String getSupportUrl();

    void saveTrip(Trip it);

    boolean shouldShowFaceMaskWarning(String key);

    boolean isDriverOnline();

    void saveBookRange(String bookId, int start, int end);

    void saveBookNote(String bookId, String note);

    Balance2 getDriverInfo();

    /** The device store behind the repository (push handlers write the driver's state there). */
    DriverPersistentStore getPersistentStore();
}
