package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/** Ordered chain of lookups; each link may return null (no match) and the first non-null result wins. */
public class LookupChain {

    /**
     * Drains an Enumeration into a Vector.
     *
     * @param sink   the Vector to append elements to
     * @param source the Enumeration to read from
     */
    public static void addAll(Vector sink, Enumeration source) {
        // Consumes the source; the same Enumeration cannot be read again afterwards.
        while(source.hasMoreElements()) {
            sink.addElement(source.nextElement());
        }
    }

    /**
     * Hydrates a RawRecord into a ResultRecord, or returns null if the raw source is null.
     */
    public static ResultRecord toRecord(RawRecord raw) {
        return raw == null ? null : new ResultRecord(raw.a(), raw.b(), raw.e(), raw.c(), raw.f());
    }

    /**
     * Runs every lookup link in order until one returns a record; may return null.
     */
    public static ResultRecord findByName(String name) {
        // Link order sets priority: when two links both match, the earlier one wins, so reordering
        // changes results.
        ResultRecord result = PrimaryLookup.b(name);
        if (result == null) result = SecondaryLookup.h(name);
        if (result == null) result = TertiaryLookup.b(name);
        if (result == null) result = QuaternaryLookup.d(name);
        if (result == null) result = QuinaryLookup.f(name);
        // A null raw record stays null, so the chain moves on to DefaultLookup.
        if (result == null) result = toRecord(FallbackLookup.a(name));
        if (result == null) result = DefaultLookup.f(name);
        return result;
    }

    /**
     * Runs every key-based lookup link in order until one returns a record; may return null.
     */
    public static ResultRecord findByKey(Asn1Enumerated key) {
        // TertiaryLookup is not consulted in this chain, unlike the other chains.
        ResultRecord result = PrimaryLookup.c(key);
        if (result == null) result = SecondaryLookup.i(key);
        if (result == null) result = QuaternaryLookup.e(key);
        if (result == null) result = QuinaryLookup.g(key);
        if (result == null) result = toRecord(FallbackLookup.b(key));
        if (result == null) result = DefaultLookup.g(key);
        return result;
    }

    /**
     * Runs every key-description link in order until one returns a description.
     */
    public static String describeKey(Asn1Enumerated key) {
        String result = PrimaryLookup.d(key);
        if (result == null) result = SecondaryLookup.j(key);
        if (result == null) result = TertiaryLookup.d(key);
        if (result == null) result = QuaternaryLookup.f(key);
        if (result == null) result = QuinaryLookup.h(key);
        if (result == null) result = FallbackLookup.c(key);
        if (result == null) result = DefaultLookup.h(key);
        // KeyFormatter runs only after every lookup link has returned null.
        if (result == null) result = KeyFormatter.i(key);
        return result;
    }

    /**
     * Collects enumerations from every lookup link and returns them as one combined Enumeration.
     */
    public static Enumeration allProviders() {
        // Every link is queried eagerly; entries keep link order, and duplicates across links are
        // not removed.
        Vector all = new Vector();
        addAll(all, PrimaryLookup.e());
        addAll(all, SecondaryLookup.k());
        addAll(all, TertiaryLookup.e());
        addAll(all, QuaternaryLookup.g());
        addAll(all, QuinaryLookup.i());
        addAll(all, FallbackLookup.d());
        addAll(all, DefaultLookup.i());
        return all.elements();
    }

    /**
     * Runs every name-to-key lookup link in order until one returns a key; may return null.
     */
    public static Asn1Enumerated findKey(String name) {
        Asn1Enumerated result = PrimaryLookup.f(name);
        if (result == null) result = SecondaryLookup.l(name);
        if (result == null) result = TertiaryLookup.f(name);
        if (result == null) result = QuaternaryLookup.h(name);
        if (result == null) result = QuinaryLookup.j(name);
        if (result == null) result = FallbackLookup.e(name);
        if (result == null) result = DefaultLookup.j(name);
        return result;
    }
}
