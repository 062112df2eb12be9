/*
 * Pins the date and money formatting the jobs screens use, calling each formatter through the
 * names its Java callers use. The default time zone and locale are fixed before each test and put
 * back after it, so every expected string is fixed no matter where the test runs. Dates go through
 * UTC parsing and formatting, display in a given or default zone with a 12- or 24-hour clock,
 * schedule slot combination and countdown text; money goes through symbol lookup, grouping and
 * rounding.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The date and money rules the jobs screens rest on, called the ways their Java callers call them. */
public class FormattersTest {
    private TimeZone zone;
    private Locale locale;

    @Before
    public void setUp() {
        // The defaults are saved first so tearDown can put them back for later tests.
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        // New York and US English fix the expected times and the digit grouping.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void serverTimeRoundTripsThroughUtc() {
        DateUtils dateUtils = DateUtils.DateFormatter;
        Date pickUp = dateUtils.parseDate("2026-03-07T14:05:00.000Z");
        // The millisecond value is the same instant as the UTC string parsed above.
        assertEquals(1772892300000L, pickUp.getTime());
        assertEquals("2026-03-07T14:05:00.000Z", DateUtils.INSTANCE.fromDate(pickUp));
        // A time seven hours ahead with a +07:00 offset is the same instant, so the offset is
        // applied when parsing.
        assertEquals(pickUp, DateTimeUtils.INSTANCE.parse("2026-03-07T21:05:00+07:00"));
        // The form without milliseconds parses to the same instant.
        assertEquals(pickUp, DateFormatter.INSTANCE.parse("2026-03-07T14:05:00Z"));
    }

    @Test
    public void pickUpTimeShowsInThePickupZoneWithTheFleetClock() {
        DateFormatter formatter = DateFormatter.INSTANCE;
        // 14:05 UTC plus Bangkok's seven hours is 21:05; true gives the 24-hour clock and false
        // the 12-hour clock.
        assertEquals("Mar 07, 2026 21:05", formatter.formatPickupTime("2026-03-07T14:05:00.000Z", "Asia/Bangkok", true));
        assertEquals("Mar 07, 2026 9:05 PM", formatter.formatPickupTime("2026-03-07T14:05:00.000Z", "Asia/Bangkok", false));
        // no zone of its own: the device's (New York, UTC-5 in March before DST)
        assertEquals("9:05 AM", DateUtils.DateFormatter.formatTime("2026-03-07T14:05:00.000Z", false, null));
        // 14:05 UTC minus five hours is 09:05 in New York, shown here on the 24-hour clock with
        // two-digit hours.
        assertEquals("09:05", DateUtils.DateFormatter.formatTime("2026-03-07T14:05:00.000Z", null, true));
    }

    @Test
    public void scheduleSlotsAndCountdowns() {
        // A one-digit hour is padded to two digits.
        assertEquals("08:05", DateFormatter.INSTANCE.normalizeTime("8:05", true));
        assertEquals("PM", DateFormatter.INSTANCE.getTimeFormat("2:05 PM"));
        // A month/day/year input is written back year first in the API's form.
        assertEquals("2026-03-07", DateUtils.DateFormatter.formatApiDate(DateUtils.DateFormatter.parse("03/07/2026")));
        // 299,500 ms is 299.5 s, which shows as 04:59, so the half second is dropped rather than
        // rounded up.
        assertEquals("04:59", DateFormatter.INSTANCE.format(299_500L));
        // a slot listed as 08:05 at a Bangkok station is 01:05 UTC, and shows as 08:05 there
        DateFormatter formatter = DateFormatter.INSTANCE;
        Date slot = formatter.combineWithDate("2026-03-07T08:05:00", "Asia/Bangkok");
        assertEquals("2026-03-07T01:05:00.000Z", formatter.fromDate(slot));
        assertEquals("8:05 AM", formatter.formatHour(slot, false, "Asia/Bangkok"));
    }

    @Test
    public void moneyByEveryName() {
        CurrencyFormatter formatter = CurrencyFormatter.MoneyFormatter;
        assertEquals("$12.50", formatter.format("USD", 12.5));
        // The lower-case code is accepted, and thousands are grouped with commas.
        assertEquals("$1,234.00", CurrencyFormatter.INSTANCE.format("usd", 1234.0));
        // An unknown code is shown as the code and a space before the amount.
        assertEquals("XYZ 3.10", MoneyFormatter.Companion.format("XYZ", 3.1));
        assertEquals("€", CurrencyFormatter.Companion.getCurrency("EUR").getSymbol(Locale.FRANCE));
        // 4.25 rounded to one place gives 4.3, so the half rounds up.
        assertEquals(4.3, CurrencyFormatter.INSTANCE.round(4.25, 1), 0.0);
        // Two decimals with grouping: 1234.567 becomes 1,234.57.
        assertEquals("1,234.57", CurrencyUtils.INSTANCE.format(1234.567));
    }
}
