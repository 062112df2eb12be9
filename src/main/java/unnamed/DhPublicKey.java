/*
 * Public Diffie-Hellman key whose y value is checked against the group parameters at construction.
 * Construction fails when y is outside [2, p-2] or, when q is set, y^q mod p is not 1. For p=23
 * and q=11, y=2 passes because 2^11 mod 23 = 1, while y=5 fails with 22.
 */
package unnamed;

import java.math.BigInteger;
import org.bouncycastle.crypto.params.DHKeyParameters;
import org.bouncycastle.crypto.params.DHParameters;

public class DhPublicKey extends DHKeyParameters {
    public static final BigInteger ONE = BigInteger.valueOf(1);
    public static final BigInteger TWO = BigInteger.valueOf(2);
    public BigInteger publicValue;

    public DhPublicKey(BigInteger bigInteger, DHParameters parameters) {
        super(false, parameters);
        // Validation runs before the value is stored, so a constructed key always holds a checked
        // y.
        this.publicValue = validatePublicValue(bigInteger, parameters);
    }

    public final BigInteger validatePublicValue(BigInteger bigInteger, DHParameters parameters) {
        if (bigInteger == null) {
            throw new NullPointerException("y value cannot be null");
        } else if (bigInteger.compareTo(TWO) < 0 || bigInteger.compareTo(parameters.getP().subtract(TWO)) > 0) {
            throw new IllegalArgumentException("invalid DH public key");
        } else if (parameters.getQ() == null) {
            return bigInteger;
        } else {
            if (ONE.equals(bigInteger.modPow(parameters.getQ(), parameters.getP()))) {
                return bigInteger;
            }
            throw new IllegalArgumentException("Y value does not appear to be in correct group");
        }
    }

    public BigInteger getPublicValue() {
        return this.publicValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DhPublicKey)) {
            return false;
        }
        // Equality needs the same y and, through DHKeyParameters.equals, the same parameters.
        return ((DhPublicKey) obj).getPublicValue().equals(this.publicValue) && super.equals(obj);
    }

    @Override
    public int hashCode() {
        return this.publicValue.hashCode() ^ super.hashCode();
    }
}
