/*
 * Picks an app locale by matching the device default language against a fixed table of supported
 * locales. Country helpers build entries from the platform ISO country list and sort them by
 * display name. loadServers reads the server.json asset into an ordered map from server name to
 * seven URL strings. That map is kept in the static services field, which must be set through
 * setServices before getServices is called. All state is static, so every instance, including the
 * one in instance, shares it.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Resolves the device Locale against supported locales and provides the server registry read from server.json.
 */
public final class LocaleRegistry {
    /**
     * This stays null until setServices runs, and getServices throws while it is null.
     */
    public static LinkedHashMap<String, String[]> services;
    public static final LocaleRegistry instance;
    /**
     * Order matters here, because the locale methods stop at the first entry whose language
     * matches. For example, es_ES comes before the bare es entry, so a Spanish default always maps
     * to es_ES. Locale.US comes before en_GR, so English maps to US.
     */
    public static final Locale[] supportedLocales;
    /**
     * getCountryCodes returns this same array, so a caller that writes into it changes the shared
     * table.
     */
    public static final String[] countryCodes;

    static {
        instance = new LocaleRegistry();
        Locale[] locales = new Locale[]{Locale.US, new Locale("es", "ES"), new Locale("en", "GR"),
                new Locale("pt", "BR"), Locale.FRANCE, new Locale("in", "ID"),
                Locale.GERMANY, new Locale("vi", ""), new Locale("el", "GR"),
                new Locale("ar", ""), new Locale("ru", ""), new Locale("zh", "CN"),
                new Locale("zh", "TW"),
                new Locale("it", ""), new Locale("ur", ""), new Locale("es", ""),
                new Locale("ro", "")};
        supportedLocales = locales;
        countryCodes = new String[]{"FR", "CH", "DE", "SE", "AT", "LU", "GR", "ES", "IT", "BE"};
    }

    /**
     * @param countryName the English display name of a country
     * @return the two-letter code of the given country, or null if none matches
     */
    public static final String findCountryCode(String countryName) {
        // The country list is rebuilt from Locale.getISOCountries on every call; nothing is
        // cached.
        Intrinsics.checkNotNullParameter(countryName, "countryName");
        ArrayList elements = new ArrayList();
        String[] countries = Locale.getISOCountries();

        int i = 0;

        for (int count = countries.length; i < count; ++i) {
            String iso = countries[i];
            Locale locale = new Locale("en", iso);
            String isoCode = locale.getISO3Country();
            String code = locale.getCountry();
            // Names are built in English whatever the default display locale, so countryName
            // must be in English.
            String name = locale.getDisplayCountry(Locale.ENGLISH);
            // Countries whose three-letter code, two-letter code or name comes back empty are left
            // out.
            if (!Intrinsics.areEqual("", isoCode) && !Intrinsics.areEqual("", code)
                    && !Intrinsics.areEqual("", name)) {
                Intrinsics.checkNotNullExpressionValue(isoCode, "iso");
                Intrinsics.checkNotNullExpressionValue(code, "code");
                Intrinsics.checkNotNullExpressionValue(name, "name");
                CountryEntry countryEntry = new CountryEntry(isoCode, code, name);
                elements.add(countryEntry);
            }
        }

        // The list is sorted by name, so when several entries share a name, the first one in that
        // order wins. The match below is exact and case-sensitive, so "france" does not find
        // "France".
        Collections.sort((List) elements, (Comparator) (new CodeComparator()));
        Iterator iterator = ((Iterable) elements).iterator();

        Object found;
        while (true) {
            if (iterator.hasNext()) {
                Object element = iterator.next();
                CountryEntry it = (CountryEntry) element;
                if (!Intrinsics.areEqual(it.getName(), countryName)) {
                    continue;
                }

                found = element;
                break;
            }

            // The list ran out without a match, so the method returns null.
            found = null;
            break;
        }

        CountryEntry match = (CountryEntry) found;
        return match != null ? match.getCode() : null;
    }

    /**
     * Returns all country display names, sorted with String.compareTo.
     */
    public final List<String> getCountryNames() {
        List<String> countryNames = new ArrayList<>();
        ArrayList output = new ArrayList();
        String[] countries = Locale.getISOCountries();

        int i = 0;

        for (int count = countries.length; i < count; ++i) {
            String iso = countries[i];
            Locale element = new Locale("en", iso);
            String isoCode = element.getISO3Country();
            String code = element.getCountry();
            // Unlike findCountryCode, this uses the default display locale. On a device set to
            // another language, these names may not be accepted by findCountryCode, which compares
            // against English names.
            String name = element.getDisplayCountry();
            if (!Intrinsics.areEqual("", isoCode) && !Intrinsics.areEqual("", code)
                    && !Intrinsics.areEqual("", name)) {
                Intrinsics.checkNotNullExpressionValue(isoCode, "iso");
                Intrinsics.checkNotNullExpressionValue(code, "code");
                Intrinsics.checkNotNullExpressionValue(name, "name");
                CountryEntry countryEntry = new CountryEntry(isoCode, code, name);
                output.add(countryEntry);
            }
        }

        // String.compareTo orders by UTF-16 code units, not by language-aware collation. Accented
        // or non-Latin names can therefore sort away from where a reader would expect.
        Collections.sort((List) output, (Comparator) (new CodeComparator()));
        Iterator iterator = ((Iterable) output).iterator();

        while (iterator.hasNext()) {
            CountryEntry entry = (CountryEntry) iterator.next();
            String entryName = entry.getName();
            countryNames.add(entryName);
        }

        return countryNames;
    }

    public final String[] getCountryCodes() {
        return countryCodes;
    }

    /**
     * The key is built from getCurrentLocale, so it always comes from the supported table.
     * Locale("zh","CN") gives "zh_CN", and Locale("vi","") gives just "vi".
     */
    public final String getLocaleKey() {
        Locale locale = this.getCurrentLocale();
        CharSequence country = (CharSequence) locale.getCountry();
        boolean isEmpty;
        if (country != null && country.length() != 0) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }

        String key;
        if (isEmpty) {
            key = locale.getLanguage();
            Intrinsics.checkNotNullExpressionValue(key, "locale.language");
        } else {
            key = locale.getLanguage() + "_" + locale.getCountry();
        }

        return key;
    }

    /**
     * Each value array holds, in order: url or url2, urllocation, urlreport, driver_signup,
     * menu_api, driver_signup_new and driver_signup_completed. Readers pick fields by index.
     */
    public final LinkedHashMap<String, String[]> loadServers(Context context) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            String json = DeviceUtil.INSTANCE.readAssetText("server.json", context);
            LinkedHashMap dataMap = new LinkedHashMap();
            // When the asset text is null, the result is an empty map and not an error.
            if (json == null) {
                return dataMap;
            } else {
                JSONObject rootObject = new JSONObject(json);
                Iterator keys = rootObject.keys();
                Intrinsics.checkNotNullExpressionValue(keys, "names");

                while (keys.hasNext()) {
                    String name = (String) keys.next();
                    JSONObject obs = rootObject.getJSONObject(name);
                    Intrinsics.checkNotNullExpressionValue(name, "name");
                    Boolean socketV2 = BuildFlags.socketV2;
                    Intrinsics.checkNotNullExpressionValue(socketV2, "BuildConfig.SOCKET_V2");
                    String urlKey;
                    // BuildFlags.socketV2 decides which key supplies index 0: "url2" when true,
                    // "url" otherwise.
                    if (socketV2.booleanValue()) {
                        urlKey = "url2";
                    } else {
                        urlKey = "url";
                    }

                    // getString throws JSONException when a key is missing. That ends the whole
                    // load, so no partial map is returned.
                    String url = obs.getString(urlKey);
                    Intrinsics.checkNotNullExpressionValue(url, "if (BuildConfig.SOCKET_V\u2026else obs.getString(\"url\")");
                    String urlLocation = obs.getString("urllocation");
                    Intrinsics.checkNotNullExpressionValue(urlLocation, "obs.getString(\"urllocation\")");
                    String urlReport = obs.getString("urlreport");
                    Intrinsics.checkNotNullExpressionValue(urlReport, "obs.getString(\"urlreport\")");
                    String driverSignup = obs.getString("driver_signup");
                    Intrinsics.checkNotNullExpressionValue(driverSignup, "obs.getString(\"driver_signup\")");
                    String menuApi = obs.getString("menu_api");
                    Intrinsics.checkNotNullExpressionValue(menuApi, "obs.getString(\"menu_api\")");
                    String driverSignupNew = obs.getString("driver_signup_new");
                    Intrinsics.checkNotNullExpressionValue(driverSignupNew, "obs.getString(\"driver_signup_new\")");
                    String driverSignupCompleted = obs.getString("driver_signup_completed");
                    Intrinsics.checkNotNullExpressionValue(driverSignupCompleted, "obs.getString(\"driver_signup_completed\")");
                    String[] value = new String[]{url, urlLocation, urlReport, driverSignup, menuApi,
                            driverSignupNew, driverSignupCompleted};
                    // If a name appears twice, put keeps the later array.
                    dataMap.put(name, value);
                }

                return dataMap;
            }
        } catch (Throwable thrown) {
            // Every Throwable, JSONException included, reaches the caller unchanged. The method
            // never returns; the throw statement only tells the compiler this branch ends.
            throw rethrow(thrown);
        }
    }

    public final LinkedHashMap<String, String[]> getServices() {
        LinkedHashMap map = services;
        if (map == null) {
            // This call always throws, so the throw that follows is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("services");
            throw null;
        }

        return map;
    }

    /**
     * On a language match this returns the device default itself, keeping the device's own
     * country. With a pt_PT default, the result is pt_PT and not pt_BR. With no match, the result
     * is Locale.US.
     */
    public final Locale findSupportedLocale() {
        Locale[] locales = supportedLocales;
        int i = 0;

        Locale result;
        for (int count = locales.length; i < count; ++i) {
            Locale locale = locales[i];
            Intrinsics.checkNotNullExpressionValue(locale, "loc");
            String lang = locale.getLanguage();
            Locale defaultLocale = Locale.getDefault();
            Intrinsics.checkNotNullExpressionValue(defaultLocale, "Locale.getDefault()");
            if (Intrinsics.areEqual(lang, defaultLocale.getLanguage())) {
                result = Locale.getDefault();
                Intrinsics.checkNotNullExpressionValue(result, "Locale.getDefault()");
                return result;
            }
        }

        result = Locale.US;
        Intrinsics.checkNotNullExpressionValue(result, "Locale.US");
        return result;
    }

    public final Locale resolveLocale(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Locale[] locales = supportedLocales;
        int i = 0;

        Locale result;
        for (int count = locales.length; i < count; ++i) {
            Locale locale = locales[i];
            Locale defaultLocale = Locale.getDefault();
            Intrinsics.checkNotNullExpressionValue(defaultLocale, "Locale.getDefault()");
            // The check runs inside the loop, but on the first pass it either returns or fails. So
            // an English default on a device whose country ISO is "GR" gives en_GR before any
            // table match is tried. Otherwise the result is the same as findSupportedLocale.
            if (Intrinsics.areEqual(defaultLocale.getLanguage(), "en")
                    && Intrinsics.areEqual("GR", DeviceUtil.getCountryIso(context))) {
                return new Locale("en", "GR");
            }

            Intrinsics.checkNotNullExpressionValue(locale, "loc");
            String lang = locale.getLanguage();
            defaultLocale = Locale.getDefault();
            Intrinsics.checkNotNullExpressionValue(defaultLocale, "Locale.getDefault()");
            if (Intrinsics.areEqual(lang, defaultLocale.getLanguage())) {
                result = Locale.getDefault();
                Intrinsics.checkNotNullExpressionValue(result, "Locale.getDefault()");
                return result;
            }
        }

        result = Locale.US;
        Intrinsics.checkNotNullExpressionValue(result, "Locale.US");
        return result;
    }

    /**
     * This returns the matching table entry, so the country comes from the table and not from the
     * device. An es_MX default gives es_ES, and en_GB gives Locale.US.
     */
    public final Locale getCurrentLocale() {
        Locale[] locales = supportedLocales;
        int i = 0;

        Locale result;
        for (int count = locales.length; i < count; ++i) {
            Locale locale = locales[i];
            Intrinsics.checkNotNullExpressionValue(locale, "loc");
            String lang = locale.getLanguage();
            Locale defaultLocale = Locale.getDefault();
            Intrinsics.checkNotNullExpressionValue(defaultLocale, "Locale.getDefault()");
            if (Intrinsics.areEqual(lang, defaultLocale.getLanguage())) {
                return locale;
            }
        }

        result = Locale.US;
        Intrinsics.checkNotNullExpressionValue(result, "Locale.US");
        return result;
    }

    public final void setServices(LinkedHashMap<String, String[]> services) {
        Intrinsics.checkNotNullParameter(services, "<set-?>");
        LocaleRegistry.services = services;
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * One row of the country list; isoCode is read only by toString.
     */
    public static final class CountryEntry {
        public final String isoCode;
        public final String code;
        public final String name;

        public CountryEntry(String isoCode, String code, String name) {
            Intrinsics.checkNotNullParameter(isoCode, "iso");
            Intrinsics.checkNotNullParameter(code, "code");
            Intrinsics.checkNotNullParameter(name, "name");
            this.isoCode = isoCode;
            this.code = code;
            this.name = name;
        }

        public final String getCode() {
            return this.code;
        }

        public final String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            // Prints the three-letter code, the two-letter code and the name, for example "FRA -
            // FR - France".
            return this.isoCode + " - " + this.code + " - " + this.name;
        }
    }

    /**
     * Compares entries by name with String.compareTo, not by code. It is used by both country
     * methods.
     */
    public static final class CodeComparator implements Comparator<CountryEntry> {
        @Override
        public int compare(CountryEntry c1, CountryEntry c2) {
            Intrinsics.checkNotNullParameter(c1, "c1");
            Intrinsics.checkNotNullParameter(c2, "c2");
            return c1.getName().compareTo(c2.getName());
        }
    }
}
