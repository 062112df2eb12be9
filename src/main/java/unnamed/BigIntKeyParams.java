/*
 * ElGamal key parameters that carry one BigInteger value, always built with the superclass private
 * flag set to true. Equality needs an equal value and superclass equality as well.
 */
package unnamed;

import java.math.BigInteger;
import org.bouncycastle.crypto.params.ElGamalKeyParameters;
import org.bouncycastle.crypto.params.ElGamalParameters;

public class BigIntKeyParams
    extends ElGamalKeyParameters
{
    public BigInteger value;

    /**
     * @param value the value associated with the referenced key object.
     */
    public BigIntKeyParams(
        BigInteger value, ElGamalParameters domainParameters)
    {
        super(true, domainParameters);

        this.value = value;
    }

    public BigInteger getValue()
    {
        return value;
    }


    @Override
    public boolean equals(
        Object  o)
    {
        if (!(o instanceof BigIntKeyParams))
        {
            return false;
        }

        if (!((BigIntKeyParams)o).getValue().equals(value))
        {
            return false;
        }

        return super.equals(o);
    }


    @Override
    public int hashCode()
    {
        // Hashes only the value, so objects that equals accepts, which must have equal values,
        // share a hash.
        return this.getValue().hashCode();
    }
}
