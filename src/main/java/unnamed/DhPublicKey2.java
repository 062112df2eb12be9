package unnamed;

import java.math.BigInteger;

import javax.crypto.interfaces.DHPublicKey;

/**
 * Both supertypes declare these methods; redeclaring them fixes one return type for each.
 */
public interface DhPublicKey2
    extends GroupKey, DHPublicKey
{
    @Override
    GroupParameterSpec getParameters();

    @Override
    BigInteger getY();
}
