/*
 * Checks PickupOrderComparator on Booking2 lists built by book: with argument 0 the lists are
 * sorted by pick-up order, with argument 1 by drop-off order, and a booking whose chosen order is
 * null goes after every ordered one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** The order in which a shared trip's passengers are picked up and dropped off (trip detail stops). */
public class PickupOrderComparatorTest {
    private static Booking2 book(String id, Integer pickUp, Integer dropOff) {
        Booking2 b = new Booking2();
        b.setBookId(id);
        b.setPickUpOrder(pickUp);
        b.setDropOffOrder(dropOff);
        return b;
    }

    private static List<String> ids(List<Booking2> books) {
        List<String> out = new ArrayList<>();
        for (Booking2 b : books) out.add(b.getBookId());
        return out;
    }

    @Test
    public void sortsByPickUpOrDropOffOrderWithUnorderedBookingsLast() {
        List<Booking2> books = new ArrayList<>(Arrays.asList(
                book("a", null, 1), book("b", 2, null), book("c", 1, 3)));
        // Pick-up orders are a=null, b=2 and c=1, so the result is c then b, with a last because
        // it has none.
        books.sort(new PickupOrderComparator<>(0));
        assertEquals(Arrays.asList("c", "b", "a"), ids(books));
        books.sort(new PickupOrderComparator<>(1));
        assertEquals(Arrays.asList("a", "c", "b"), ids(books));
    }
}
