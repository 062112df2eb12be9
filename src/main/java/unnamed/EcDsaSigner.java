package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

public class EcDsaSigner
        implements ue2
{
    public static final BigInteger ONE = BigInteger.valueOf(1L);

    public io2 keyParams;
    public SecureRandom random;

    /**
     * Truncating to n.bitLength() - 1 bits keeps the result strictly below n, since n is at least
     * 2 to that power.
     */
    public static BigInteger reduceXCoordinate(BigInteger n, av2 element)
    {
        return truncateToBits(element.t(), n.bitLength() - 1);
    }

    public static BigInteger generateK(BigInteger n, SecureRandom random)
    {
        return k53.d(n.bitLength() - 1, random);
    }

    // Reads the hash bytes in reverse order and maps them into the curve's field
    public static av2 hashToScalar(zu2 curve, byte[] message)
    {
        byte[] bytes = j53.I(message);
        return curve.n(truncateToBits(new BigInteger(1, bytes), curve.u()));
    }

    /**
     * Keeps the low expectedBits bits. For example, 11 (binary 1011) with 3 bits becomes 11 mod 8
     * = 3. Values already short enough pass unchanged.
     */
    public static BigInteger truncateToBits(BigInteger x, int expectedBits)
    {
        return (x.bitLength() > expectedBits) ? x.mod(ONE.shiftLeft(expectedBits)) : x;
    }

    /**
     * Generate a signature for the given message using this key.
     * @param message The message to generate a signature for.
     * @return the two components of the signature ([r, s]).
     */
    @Override
    public BigInteger[] a(byte[] message)
    {
        fo2 domainParams = keyParams.b();

        zu2 curve = domainParams.a();

        av2 e = hashToScalar(curve, message);
        if (e.i())
        {
            e = curve.n(ONE);
        }

        BigInteger n = domainParams.e();
        BigInteger d = ((ko2) keyParams).c();
        cv2 basePointMultiplier = createMultiplier();

        // Each attempt draws a fresh k. The loop ends only when both r and s are nonzero.
        while (true)
        {
            BigInteger k = generateK(n, random);

            av2 x = basePointMultiplier.a(domainParams.b(), k).A().f();

            if (!x.i())
            {
                BigInteger r = reduceXCoordinate(n, e.j(x));
                if (r.signum() != 0)
                {
                    // s = (r·d + k) mod n, with d read from the ko2 key params.
                    BigInteger s = r.multiply(d).add(k).mod(n);
                    if (s.signum() != 0)
                    {
                        return new BigInteger[]{ r, s };
                    }
                }
            }
        }
    }

    /**
     * Return true if r and s form a valid signature for the given message.
     *
     * @param message the message that was supposed to have been signed.
     * @param r       the r value of the signature.
     * @param s       the s value of the signature.
     */
    @Override
    public boolean b(byte[] message, BigInteger r, BigInteger s)
    {
        // Both components must lie in 1..n-1. Anything else fails before any curve work.
        if (r.signum() <= 0 || s.signum() <= 0)
        {
            return false;
        }

        fo2 domainParams = keyParams.b();

        BigInteger n = domainParams.e();
        if (r.compareTo(n) >= 0 || s.compareTo(n) >= 0)
        {
            return false;
        }

        zu2 curve = domainParams.a();

        av2 e = hashToScalar(curve, message);
        if (e.i())
        {
            e = curve.n(ONE);
        }

        dv2 point = xu2.q(domainParams.b(), s, ((lo2) keyParams).c(), r).A();
        if (point.u())
        {
            return false;
        }

        BigInteger v = reduceXCoordinate(n, e.j(point.f()));

        return v.compareTo(r) == 0;
    }

    public cv2 createMultiplier()
    {
        return new fv2();
    }

    @Override
    public BigInteger getOrder()
    {
        return keyParams.b().e();
    }

    /**
     * Signing needs ko2 key params, optionally wrapped in mp2 to supply the SecureRandom;
     * verifying needs lo2. Other types throw ClassCastException.
     */
    @Override
    public void init(boolean forSigning, pe2 param)
    {
        if (forSigning)
        {
            if (param instanceof mp2)
            {
                mp2 rParam = (mp2) param;

                this.random = rParam.b();
                param = rParam.a();
            }
            else
            {
                this.random = se2.b();
            }

            this.keyParams = (ko2) param;
        }
        else
        {
            this.keyParams = (lo2) param;
        }
    }
}
