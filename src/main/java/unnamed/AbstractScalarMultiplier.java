package unnamed;

import java.math.BigInteger;

public abstract class AbstractScalarMultiplier
    implements ECMultiplier
{
    @Override
    public ECPointResult multiply(ECPointResult p, BigInteger k)
    {
        // A zero scalar or infinity point yields infinity. A negative k multiplies by |k| and
        // negates, so k = -3 gives -(3P).
        int sign = k.signum();
        if (sign == 0 || p.isInfinity())
        {
            return p.getCurve().getInfinity();
        }

        ECPointResult positive = multiplyPositive(p, k.abs());
        ECPointResult result = sign > 0 ? positive : positive.negate();

        // The return value is ignored; this call only runs PointValidator on the result.
        normalize(result);
        return result;
    }

    public ECPointResult normalize(ECPointResult p)
    {
        PointValidator.validate(p);
        return p;
    }

    /**
     * Called only with k > 0 and a point that is not infinity.
     */
    public abstract ECPointResult multiplyPositive(ECPointResult p, BigInteger k);
}
