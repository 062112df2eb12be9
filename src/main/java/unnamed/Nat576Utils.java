/*
 * Converts 576-bit unsigned integers between BigInteger and nine 64-bit words stored least
 * significant word first, and gives copy, zero, one and equality tests over that layout.
 * fromBigInteger fills word 0 with the lowest 64 bits, and toBigInteger reverses that order when
 * it packs bytes. create18 returns a buffer twice the nine-word width.
 */
package unnamed;

import java.math.BigInteger;
import org.bouncycastle.util.Pack;

public abstract class Nat576Utils
{
    public static void copy(long[] x, int xOff, long[] z, int zOff)
    {
        z[zOff + 0] = x[xOff + 0];
        z[zOff + 1] = x[xOff + 1];
        z[zOff + 2] = x[xOff + 2];
        z[zOff + 3] = x[xOff + 3];
        z[zOff + 4] = x[xOff + 4];
        z[zOff + 5] = x[xOff + 5];
        z[zOff + 6] = x[xOff + 6];
        z[zOff + 7] = x[xOff + 7];
        z[zOff + 8] = x[xOff + 8];
    }

    public static long[] create9()
    {
        return new long[9];
    }

    public static long[] create18()
    {
        return new long[18];
    }

    public static boolean isEqual(long[] x, long[] y)
    {
        // Scans from the top word down and returns at the first word that differs; both arrays
        // need at least nine elements.
        for (int i = 8; i >= 0; --i)
        {
            if (x[i] != y[i])
            {
                return false;
            }
        }
        return true;
    }

    public static long[] fromBigInteger(BigInteger x)
    {
        // This range check means the loop below fills at most nine words, so z[i++] cannot run
        // past index 8.
        if (x.signum() < 0 || x.bitLength() > 576)
        {
            throw new IllegalArgumentException();
        }

        long[] z = create9();
        int i = 0;
        while (x.signum() != 0)
        {
            // longValue keeps the low 64 bits. For example, 2^64 + 5 stores z[0] = 5, then after
            // the shift z[1] = 1, and the loop ends when x reaches zero.
            z[i++] = x.longValue();
            x = x.shiftRight(64);
        }
        return z;
    }

    public static boolean isOne(long[] x)
    {
        if (x[0] != 1L)
        {
            return false;
        }
        for (int i = 1; i < 9; ++i)
        {
            if (x[i] != 0L)
            {
                return false;
            }
        }
        return true;
    }

    public static boolean isZero(long[] x)
    {
        for (int i = 0; i < 9; ++i)
        {
            if (x[i] != 0L)
            {
                return false;
            }
        }
        return true;
    }

    public static BigInteger toBigInteger(long[] x)
    {
        // Words are stored least significant first; write them big-endian from the end of the buffer
        byte[] bs = new byte[72];
        for (int i = 0; i < 9; ++i)
        {
            long x_i = x[i];
            // Zero words can be skipped because the new byte array already holds zeros.
            if (x_i != 0L)
            {
                Pack.longToBigEndian(x_i, bs, (8 - i) << 3);
            }
        }
        // Signum 1 reads the bytes as unsigned, so a set top bit in word 8 still gives a positive
        // result.
        return new BigInteger(1, bs);
    }
}
