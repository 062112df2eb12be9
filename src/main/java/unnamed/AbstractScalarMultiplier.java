/*
 * Multiplies an elliptic-curve point by a signed scalar. A zero scalar or the point at infinity
 * gives the curve's infinity. Otherwise subclasses multiply by the absolute value, the sign is
 * applied by negation, and the result is checked with ECAlgorithms.validatePoint before it is
 * returned.
 */
package unnamed;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECMultiplier;
import org.bouncycastle.math.ec.ECPoint;

public abstract class AbstractScalarMultiplier
    implements ECMultiplier
{
    @Override
    public ECPoint multiply(ECPoint p, BigInteger k)
    {
        int sign = k.signum();
        if (sign == 0 || p.isInfinity())
        {
            return p.getCurve().getInfinity();
        }

        ECPoint positive = multiplyPositive(p, k.abs());
        ECPoint result = sign > 0 ? positive : positive.negate();

        normalize(result);
        return result;
    }

    public ECPoint normalize(ECPoint p)
    {
        ECAlgorithms.validatePoint(p);
        return p;
    }

    public abstract ECPoint multiplyPositive(ECPoint p, BigInteger k);
}
