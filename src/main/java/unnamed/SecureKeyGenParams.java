/*
 * Key-generation parameters for an EC domain, with strength set to one less than the bit length of
 * the group order n; for a 256-bit n it is 255.
 */
package unnamed;

import java.security.SecureRandom;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;

public class SecureKeyGenParams extends KeyGenerationParameters
{

    public ECDomainParameters params;

    public SecureKeyGenParams(SecureRandom random, ECDomainParameters params)
    {
        super(random, (params.getN().bitLength() - 1));

        this.params = params;
    }

    public ECDomainParameters getParams()
    {
        return params;
    }
}
