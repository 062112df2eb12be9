/*
 * Exposes the currency, time zone, locale and date format for a report.
 */
package unnamed;

public interface ReportInfo {
    public Currency getCurrency();

    public String getTimeZone();

    public String getLocale();

    public String getDateFormat();
}
