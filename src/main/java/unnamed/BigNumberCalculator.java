package unnamed;

import java.math.BigInteger;
import org.bouncycastle.crypto.CipherParameters;

/**
 * Computes a BigInteger from CipherParameters parameters and reports an integer size.
 */
public interface BigNumberCalculator {

    void init(CipherParameters params);

    BigInteger calculate(CipherParameters params);

    int getSize();
}
