/*
 * Checks the card expiry rule against a fixed reference day: the month of that day and later
 * months pass in both two- and four-digit year forms, while earlier months, a missing slash, an
 * out-of-range month, non-digits and a three-digit year all fail.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The card expiry rule that the add-card screen checks, seen from March 2026. */
@RunWith(RobolectricTestRunner.class)
public class ExpiryDateValidatorTest {
    /**
     * A fixed calendar keeps the results independent of the day the test runs.
     */
    private final ExpiryDateValidator validator =
            new ExpiryDateValidator(new GregorianCalendar(2026, Calendar.MARCH, 10));

    @Test
    public void acceptsThisMonthAndLaterInBothYearForms() {
        // The reference month itself counts as not yet expired.
        assertTrue(validator.isValidExpiryDate("3/26"));
        assertTrue(validator.isValidExpiryDate("12/2031"));
    }

    @Test
    public void rejectsPastMonthsAndYears() {
        // The month just before the reference month is already expired.
        assertFalse(validator.isValidExpiryDate("2/26"));
        assertFalse(validator.isValidExpiryDate("12/25"));
    }

    @Test
    public void rejectsMalformedInput() {
        assertFalse(validator.isValidExpiryDate("1226"));
        assertFalse(validator.isValidExpiryDate("12/"));
        // Month 13 and month 0 fail even with a future year, so the month must lie in 1..12.
        assertFalse(validator.isValidExpiryDate("13/27"));
        assertFalse(validator.isValidExpiryDate("0/27"));
        assertFalse(validator.isValidExpiryDate("1a/27"));
        // A three-digit year matches neither the two- nor the four-digit form.
        assertFalse(validator.isValidExpiryDate("1/202"));
    }
}
