package unnamed;

import org.bouncycastle.crypto.digests.SHAKEDigest;
import org.bouncycastle.util.Arrays;

/**
 * Digest of a byte array with a given bit length, printed as colon-separated
 * hex bytes. The default bit length is 160.
 */
public class HashDigest
{
    public static char[] HEX_DIGITS =
    {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    public final byte[] digest;

    /**
     * Digest bytes to a HashDigest of a fixed size: 160-bits.
     *
     * @param digest byte array to use in the hashing.
     */
    public HashDigest(byte[] digest)
    {
        this(digest, 160);
    }

    /**
     * Digest bytes to a HashDigest of the given size.
     *
     * @param digest     byte array to use in the hashing.
     * @param bitLength the size, in bits, of the hash.
     */
    public HashDigest(byte[] digest, int bitLength)
    {
        this.digest = computeDigest(digest, bitLength);
    }

    /**
     * Output length is bitLength / 8 bytes, so 160 gives 20 bytes. Lengths not divisible by 8 are
     * rejected before any hashing.
     */
    public static byte[] computeDigest(byte[] digest, int bitLength)
    {
        if ((bitLength % 8) != 0)
        {
            throw new IllegalArgumentException("bitLength must be a multiple of 8");
        }

        SHAKEDigest eng = new SHAKEDigest(256);
        eng.update(digest, 0, digest.length);
        byte[] bytes = new byte[bitLength / 8];
        eng.doFinal(bytes, 0, bytes.length);
        return bytes;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }

        if (o instanceof HashDigest)
        {
            // Compares contents, matching hashCode over the same array.
            return Arrays.areEqual(((HashDigest)o).digest, digest);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(digest);
    }

    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i != digest.length; i++)
        {
            if (i > 0)
            {
                buf.append(":");
            }
            // The byte is sign-extended before the shift, so the mask keeps only the high nibble.
            // Example: 0xAB gives "ab". Twenty bytes print as 59 characters.
            buf.append(HEX_DIGITS[(digest[i] >>> 4) & 0xf]);
            buf.append(HEX_DIGITS[digest[i] & 0xf]);
        }

        return buf.toString();
    }
}
