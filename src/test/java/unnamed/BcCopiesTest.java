/*
 * Checks the project's copies of BouncyCastle helpers against independent results: BigInteger for
 * nine-word numbers and for shift-and-fold in GF(2^512), tiny DH parameters worked by hand, and
 * the library's own point multiply.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.Test;

/** The rules of the BouncyCastle copies: numbers checked against java.math.BigInteger, the SHAKE256 fingerprint. */
public class BcCopiesTest {
    /**
     * 2^64, one past a full 64-bit word, used to reach the first word boundary.
     */
    private static final BigInteger TWO_64 = BigInteger.ONE.shiftLeft(64);

    @Test
    public void nat576KeepsEveryWordAndTheTopBitThroughBigInteger() {
        // 0, 2^64−1 (first word full), 2^64 (carry into the second word) and 2^576−1 (all nine
        // words full, top bit set).
        for (BigInteger v : new BigInteger[] {BigInteger.ZERO, TWO_64.subtract(BigInteger.ONE), TWO_64,
                BigInteger.ONE.shiftLeft(576).subtract(BigInteger.ONE)}) {
            assertEquals(v, Nat576Utils.toBigInteger(Nat576Utils.fromBigInteger(v)));
        }
        assertTrue(Nat576Utils.isOne(Nat576Utils.fromBigInteger(BigInteger.ONE)));
        // 2^576 would need a tenth word, and −1 is negative, so both are refused.
        assertThrows(IllegalArgumentException.class, () -> Nat576Utils.fromBigInteger(BigInteger.ONE.shiftLeft(576)));
        assertThrows(IllegalArgumentException.class, () -> Nat576Utils.fromBigInteger(BigInteger.ONE.negate()));
    }

    /** GF(2^512) times x: a shift whose bit 512 folds back as x^8+x^5+x^2+1; times x^8 is eight of them. */
    @Test
    public void gf512MultipliesByXModuloTheFieldPolynomial() {
        // 2^512−3 keeps bits 504 to 511 set, so each of the eight shifts carries out of bit 511
        // and forces a fold; clearing bit 64 leaves a zero inside the value.
        BigInteger v = BigInteger.ONE.shiftLeft(512).subtract(BigInteger.valueOf(3)).clearBit(64);
        // The value fits in eight words, so the ninth is dropped to match the Gf512Ops width; the
        // result is padded back to nine for toBigInteger.
        long[] x = Arrays.copyOf(Nat576Utils.fromBigInteger(v), 8), once = new long[8], eight = new long[8];
        Gf512Ops.copy(x, once);
        for (int i = 0; i < 8; i++) {
            Gf512Ops.multiplyByX(once, once);
            v = v.shiftLeft(1);
            if (v.testBit(512)) v = v.clearBit(512).xor(BigInteger.valueOf(293));
        }
        assertEquals(v, Nat576Utils.toBigInteger(Arrays.copyOf(once, 9)));
        Gf512Ops.multiplyByX8(x, eight);
        assertTrue(Gf512Ops.isEqual(once, eight));
    }

    @Test
    public void dhPublicValueMustLieInRangeAndInTheOrderQSubgroup() {
        // With p = 23, g = 4 and q = 11, 4^11 mod 23 = 1, so 4 lies in the order-11 subgroup and
        // is accepted.
        DHParameters p23 = new DHParameters(BigInteger.valueOf(23), BigInteger.valueOf(4), BigInteger.valueOf(11), 4);
        assertEquals(BigInteger.valueOf(4), new DhPublicKey(BigInteger.valueOf(4), p23).getPublicValue());
        // 1 is in the subgroup, so only the range check can refuse it; 22 is p − 1; 5^11 mod 23 =
        // 22, so 5 lies outside the subgroup.
        for (int y : new int[] {1, 5, 22}) {
            assertThrows(IllegalArgumentException.class, () -> new DhPublicKey(BigInteger.valueOf(y), p23));
        }
    }

    @Test
    public void scalarMultiplierNegatesForNegativeScalarsAndGivesInfinityForZero() {
        ECPoint g = CustomNamedCurves.getByName("secp256k1").getG();
        // Only multiplyPositive is supplied, through the library's multiply, so the sign and zero
        // handling checked below come from the abstract class.
        AbstractScalarMultiplier m = new AbstractScalarMultiplier() {
            @Override
            public ECPoint multiplyPositive(ECPoint p, BigInteger k) {
                return p.multiply(k);
            }
        };
        // normalize puts both points in affine form before comparing.
        assertEquals(g.multiply(BigInteger.valueOf(3)).negate().normalize(),
                m.multiply(g, BigInteger.valueOf(-3)).normalize());
        assertTrue(m.multiply(g, BigInteger.ZERO).isInfinity());
    }

    @Test
    public void fingerprintIsTheShake256PrefixInColonHex() {
        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
        assertEquals("48:33:66:60:13:60:a8:77:1c:68:63:08:0c:c4:11:4d:8d:b4:45:30", new HashDigest(abc).toString());
        assertThrows(IllegalArgumentException.class, () -> new HashDigest(abc, 12));
    }
}
