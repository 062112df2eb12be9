package unnamed;

import java.security.SecureRandom;

public class SecureKeyGenParams extends KeyGenerationBase
{

    public DomainParameters params;

    public SecureKeyGenParams(SecureRandom random, DomainParameters params)
    {
        // Strength is one less than N's bit length: a 256-bit N gives 255.
        super(random, (params.getN().bitLength() - 1));

        this.params = params;
    }

    public DomainParameters getParams()
    {
        return params;
    }
}
