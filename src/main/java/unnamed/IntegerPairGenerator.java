/*
 * Builds KeyDomainParams from a PrimeHelper prime pair. init must run first, because generatePair
 * reads bitLength, certainty and random, which start at zero and null.
 */
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

public class IntegerPairGenerator {
   public int bitLength;
   public int certainty;
   public SecureRandom random;

   public KeyDomainParams generatePair() {
      BigInteger[] pair = PrimeHelper.generatePrimes(this.bitLength, this.certainty, this.random);
      BigInteger p = pair[0];
      BigInteger q = pair[1];
      BigInteger e = PrimeHelper.selectBase(p, q, this.random);
      // q only feeds selectBase; the result keeps p and e.
      return new KeyDomainParams(p, e);
   }

   public void init(int strengthInBits, int certainty, SecureRandom random) {
      this.bitLength = strengthInBits;
      this.certainty = certainty;
      this.random = random;
   }
}
