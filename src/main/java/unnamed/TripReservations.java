package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * Both lists are held by reference as set and stay null until set. Serializing requires their Booking2
 * and Trip elements to be serializable.
 */
public final class TripReservations implements Serializable {
   public List<Booking2> bookReservation;
   public List<Trip> intercityTrip;

   public final List<Booking2> getBookReservation() {
      return this.bookReservation;
   }

   public final List<Trip> getIntercityTrip() {
      return this.intercityTrip;
   }

   public final void setBookReservation(List<Booking2> bookReservation) {
      this.bookReservation = bookReservation;
   }

   public final void setIntercityTrip(List<Trip> intercityTrip) {
      this.intercityTrip = intercityTrip;
   }

}
