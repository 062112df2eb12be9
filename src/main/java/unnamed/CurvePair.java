/*
 * Holds a modulus, two coordinate pairs, an order, a cofactor and an integer level in final
 * fields. The constructor validates both pairs with checkPair before assigning anything, so a bad
 * pair throws IllegalArgumentException and no object is built.
 */
package unnamed;

import java.math.BigInteger;

public class CurvePair {

    public final BigInteger modulus;
    public final BigInteger x0;
    public final BigInteger y0;
    public final BigInteger x1;
    public final BigInteger y1;
    public final BigInteger order;
    public final BigInteger cofactor;
    /**
     * Stored exactly as passed; no range is checked.
     */
    public final int level;

    // The second argument is accepted but not stored.
    public CurvePair(
            BigInteger modulus,
            BigInteger order,
            BigInteger[] p0,
            BigInteger[] p1,
            BigInteger n,
            BigInteger h,
            int level) {

        checkPair(p0, "v1");
        checkPair(p1, "v2");

        this.modulus = modulus;
        this.x0 = p0[0];
        this.y0 = p0[1];
        this.x1 = p1[0];
        this.y1 = p1[1];
        // The order field is filled from n and the cofactor from h.
        this.order = n;
        this.cofactor = h;
        this.level = level;
    }

    public static void checkPair(
            BigInteger[] pair,
            String name) {

        // Rejects a null array, any length other than two, or a null element. The message names
        // the pair as "v1" or "v2".
        if (pair == null || pair.length != 2 || pair[0] == null || pair[1] == null) {
            throw new IllegalArgumentException("'" + name + "' must consist of exactly 2 (non-null) values");
        }
    }

    public BigInteger getModulus() {

        return modulus;
    }

    public int getLevel() {

        return level;
    }

    public BigInteger getOrder() {

        return order;
    }

    public BigInteger getCofactor() {

        return cofactor;
    }

    public BigInteger getX0() {

        return x0;
    }

    public BigInteger getY0() {

        return y0;
    }

    public BigInteger getX1() {

        return x1;
    }

    public BigInteger getY1() {

        return y1;
    }
}
