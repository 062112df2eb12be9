package unnamed;

import java.math.BigInteger;

/**
 * Computes a BigInteger from pe2 parameters and reports an integer size.
 */
public interface BigNumberCalculator {

    void init(pe2 params);

    BigInteger calculate(pe2 params);

    int getSize();
}
