/*
 * Holds a single shared marker object, labelled NO_DECISION, plus a static getter.
 */
package unnamed;

public final class DecisionSentinel {
    public static final java.lang.Object noDecision = new ZeroMarker("NO_DECISION");

    public static final java.lang.Object getNoDecision() {
        return noDecision;
    }
}
