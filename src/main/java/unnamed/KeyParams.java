package unnamed;

import java.security.spec.AlgorithmParameterSpec;

public class KeyParams
        implements AlgorithmParameterSpec
{
    public byte[] data;

    public byte[] getData()
    {
        return j53.g(data);
    }
}
