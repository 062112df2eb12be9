/*
 * Parameter spec for key agreement that carries our own key pair, the peer's public key and a salt
 * in public mutable fields. Callers fill the fields directly.
 */
package unnamed;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import org.bouncycastle.util.Arrays;

public class KeyExchangeParameterSpec
    implements AlgorithmParameterSpec
{
    public PrivateKey privateKey;
    public PublicKey publicKey;
    public PublicKey peerPublicKey;
    public byte[] salt;

    /**
     * The key getters return the stored references as they are.
     */
    public PrivateKey getPrivateKey()
    {
        return privateKey;
    }

    public PublicKey getPublicKey()
    {
        return publicKey;
    }

    public PublicKey getPeerPublicKey()
    {
        return peerPublicKey;
    }
    public byte[] getSalt()
    {
        // Unlike the key getters, the salt goes through Arrays.clone.
        return Arrays.clone(salt);
    }
}
