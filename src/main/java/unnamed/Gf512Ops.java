/*
 * Arithmetic on elements of GF(512) held as eight 64-bit words, least significant word first,
 * reduced by the modulus noted below. Addition is word-wise XOR. Multiplying by x shifts the whole
 * value left and folds any bits pushed past bit 511 back in through the modulus's low terms. Every
 * method reads its inputs before or as it writes, so x and z may be the same array.
 */
package unnamed;

/**
 * Operations for GF(512)
 */
public class Gf512Ops
{
    /*
     * Field modulus is om(x) = x^512 + x^8 + x^5 + x^2 + 1
     */


    public static void copy(long[] x, long[] z)
    {
        z[0] = x[0];
        z[1] = x[1];
        z[2] = x[2];
        z[3] = x[3];
        z[4] = x[4];
        z[5] = x[5];
        z[6] = x[6];
        z[7] = x[7];
    }

    public static void add(long[] x, long[] y, long[] z)
    {
        z[0] = x[0] ^ y[0];
        z[1] = x[1] ^ y[1];
        z[2] = x[2] ^ y[2];
        z[3] = x[3] ^ y[3];
        z[4] = x[4] ^ y[4];
        z[5] = x[5] ^ y[5];
        z[6] = x[6] ^ y[6];
        z[7] = x[7] ^ y[7];
    }

    public static void multiplyByX(long[] x, long[] z)
    {
        long x0 = x[0], x1 = x[1], x2 = x[2], x3 = x[3], x4 = x[4], x5 = x[5], x6 = x[6], x7 = x[7];

        // x7 >> 63 is an arithmetic shift, so it is all ones when bit 511 is set and zero
        // otherwise, and masking with 293 adds the reduction terms only in the first case.
        z[0] = (x0 << 1) ^ ((x7 >> 63) & 293);  // 293 is x^8+x^5+x^2+1
        z[1] = (x1 << 1) | (x0 >>> 63);
        z[2] = (x2 << 1) | (x1 >>> 63);
        z[3] = (x3 << 1) | (x2 >>> 63);
        z[4] = (x4 << 1) | (x3 >>> 63);
        z[5] = (x5 << 1) | (x4 >>> 63);
        z[6] = (x6 << 1) | (x5 >>> 63);
        z[7] = (x7 << 1) | (x6 >>> 63);
    }

    /** 
     * Optimisation of multiplyByX() for when 8 calls to that function are pipelined.
     */
    public static void multiplyByX8(long[] x, long[] z)
    {
        long x0 = x[0], x1 = x[1], x2 = x[2], x3 = x[3], x4 = x[4], x5 = x[5], x6 = x[6], x7 = x[7];
        // top holds the eight bits pushed above bit 511, and each is reduced by XORing top times
        // 1, x^2, x^5 and x^8 into the low word. Example: if only bit 504 is set, top is 1 and
        // z[0] gets 1^4^32^256 = 293.
        long top = x7 >>> (64 - 8);

        z[0] = (x0 << 8) ^ top ^ (top << 2) ^ (top << 5) ^ (top << 8);
        z[1] = (x1 << 8) | (x0 >>> 56);
        z[2] = (x2 << 8) | (x1 >>> 56);
        z[3] = (x3 << 8) | (x2 >>> 56);
        z[4] = (x4 << 8) | (x3 >>> 56);
        z[5] = (x5 << 8) | (x4 >>> 56);
        z[6] = (x6 << 8) | (x5 >>> 56);
        z[7] = (x7 << 8) | (x6 >>> 56);
    }

    /**
     * @return true if the elements are equal, false if they are not.
     */
    public static boolean isEqual(long[] x, long[] y)
    {
        // ORs every word-pair XOR together, so eq is zero only when all eight words match, and
        // every word is examined with no early exit.
        long eq = 0;
        eq |= x[0] ^ y[0];
        eq |= x[1] ^ y[1];
        eq |= x[2] ^ y[2];
        eq |= x[3] ^ y[3];
        eq |= x[4] ^ y[4];
        eq |= x[5] ^ y[5];
        eq |= x[6] ^ y[6];
        eq |= x[7] ^ y[7];

        return 0 == eq;
    }
}
