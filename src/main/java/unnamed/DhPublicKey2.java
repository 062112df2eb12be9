/*
 * Public key type that is both an ElGamal key and a JCE DH public key, with ElGamal parameters and
 * public value y.
 */
package unnamed;

import java.math.BigInteger;
import javax.crypto.interfaces.DHPublicKey;
import org.bouncycastle.jce.interfaces.ElGamalKey;
import org.bouncycastle.jce.spec.ElGamalParameterSpec;

public interface DhPublicKey2
    extends ElGamalKey, DHPublicKey
{
    @Override
    ElGamalParameterSpec getParameters();

    @Override
    BigInteger getY();
}
