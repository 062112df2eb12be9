package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * Both lists are held by reference as set and stay null until set. Serializing requires their Book
 * and Trip elements to be serializable.
 */
public final class TripReservations implements Serializable {
   public List<Book> bookReservation;
   public List<Trip> intercityTrip;

   public final List<Book> getBookReservation() {
      return this.bookReservation;
   }

   public final List<Trip> getIntercityTrip() {
      return this.intercityTrip;
   }

   public final void setBookReservation(List<Book> bookReservation) {
      this.bookReservation = bookReservation;
   }

   public final void setIntercityTrip(List<Trip> intercityTrip) {
      this.intercityTrip = intercityTrip;
   }

}
