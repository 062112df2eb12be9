/*
 * Holds raw key bytes as an AlgorithmParameterSpec; getData hands out a copy, not data itself.
 */
package unnamed;

import java.security.spec.AlgorithmParameterSpec;
import org.bouncycastle.util.Arrays;

public class KeyParams
        implements AlgorithmParameterSpec
{
    public byte[] data;

    public byte[] getData()
    {
        return Arrays.clone(data);
    }
}
