/*
 * Arithmetic on 256-bit values stored as eight 32-bit int words, least significant first, modulo P
 * = 2^256 - 2^224 - 2^96 + 2^64 - 1. Results go into a caller-supplied z. Products and squares
 * fill a 16-word buffer that reduce folds back to eight words. When a step returns non-zero or
 * leaves z at or above P, addPInvTo adds 2^256 - P = 2^224 + 2^96 - 2^64 + 1, while subtract's
 * fix-up, subtractOne, adds P.
 */
package unnamed;

import java.math.BigInteger;

public class Secp256k1Field {

    // Modulus as eight 32-bit words, least significant first.
    public static final int[] P = new int[]{-1, -1, 0, -1, -1, -1, -1, -2};
    public static final int[] PExt = new int[]{1, 0, -2, 1, 1, -2, 0, 2, -2, -3, 3, -2, -1, -1, 0, -2};

    public static void add(int[] x, int[] y, int[] z) {
        // z[7] >>> 1 equals Integer.MAX_VALUE only when the top word is 0xFFFFFFFE or 0xFFFFFFFF.
        // Any smaller top word means z < P, because P's top word is 0xFFFFFFFE, so the full
        // comparison is skipped.
        if(x03.a(x, y, z) != 0 || (z[7] >>> 1 >= Integer.MAX_VALUE && x03.s(z, P))) {
            addPInvTo(z);
        }

    }

    public static void increment(int[] x, int[] z) {
        if(d13.u(8, x, z) != 0 || (z[7] >>> 1 >= Integer.MAX_VALUE && x03.s(z, P))) {
            addPInvTo(z);
        }

    }

    public static void addPInvTo(int[] z) {
        // The non-zero pieces of 2^256 - P fall on words 0, 2, 3 and 7 (+1, -1, +1, +1). Between
        // them only a carry moves on, so the c != 0 tests skip words that would be rewritten
        // unchanged.
        long c = (z[0] & 4294967295L) + 1L;
        z[0] = (int) c;
        c >>= 32;
        if(c != 0L) {
            c += z[1] & 4294967295L;
            z[1] = (int) c;
            c >>= 32;
        }

        c += (z[2] & 4294967295L) - 1L;
        z[2] = (int) c;
        c >>= 32;
        c += (z[3] & 4294967295L) + 1L;
        z[3] = (int) c;
        c >>= 32;
        if(c != 0L) {
            c += z[4] & 4294967295L;
            z[4] = (int) c;
            c >>= 32;
            c += z[5] & 4294967295L;
            z[5] = (int) c;
            c >>= 32;
            c += z[6] & 4294967295L;
            z[6] = (int) c;
            c >>= 32;
        }

        c += (z[7] & 4294967295L) + 1L;
        // The carry out of word 7 is dropped. That lost 2^256 is what turns the addition into a
        // subtraction of P.
        z[7] = (int) c;
    }

    public static int[] fromBigInteger(BigInteger x) {
        int[] z = x03.o(x);
        if(z[7] >>> 1 >= Integer.MAX_VALUE && x03.s(z, P)) {
            x03.I(P, z);
        }

        return z;
    }

    public static void half(int[] x, int[] z) {
        if((x[0] & 1) == 0) {
            d13.H(8, x, 0, z);
        } else {
            int c = x03.a(x, P, z);
            d13.H(8, z, c, z);
        }

    }

    public static void multiply(int[] x, int[] y, int[] z) {
        int[] tt = x03.j();
        x03.y(x, y, tt);
        reduce(tt, z);
    }

    public static void multiplyModulo(int[] x, int[] y, int[] z) {
        if(x03.C(x, y, z) != 0 || z[15] >>> 1 >= Integer.MAX_VALUE && d13.s(16, z, PExt)) {
            d13.Q(16, PExt, z);
        }
    }

    public static void negate(int[] x, int[] z) {
        if(x03.v(x)) {
            x03.L(z);
        } else {
            x03.H(P, x, z);
        }

    }

    // Folds the 16-word value xx into z modulo P.
    public static void reduce(int[] xx, int[] z) {
        // Words 8 to 15 stand for multiples of 2^256 and are folded in using 2^256 ≡ 2^224 + 2^96
        // - 2^64 + 1 (mod P), with t0, t1, t2, ts and tt grouping shared terms. Example: xx[8] = 1
        // alone gives ts = tt = 1, so words 0, 3 and 7 get +1, word 2 gets -1 and word 1 nets 0.
        long xx08 = xx[8] & 4294967295L;
        long xx09 = xx[9] & 4294967295L;
        long xx10 = xx[10] & 4294967295L;
        long xx11 = xx[11] & 4294967295L;
        long xx12 = xx[12] & 4294967295L;
        long xx13 = xx[13] & 4294967295L;
        long xx14 = xx[14] & 4294967295L;
        long xx15 = xx[15] & 4294967295L;
        long t0 = xx10 + xx11;
        long t1 = xx13 + xx14;
        long t2 = t1 + (xx15 << 1);
        long ts = xx08 + xx09 + t1;
        long tt = t0 + (xx12 + xx15) + ts;

        // cc is signed and >> is arithmetic, so subtracted terms borrow from the next word. What
        // remains after word 7 is the multiple of 2^256 handed to reduce32.
        long cc = (xx[0] & 4294967295L) + tt + xx13 + xx14 + xx15 + 0L;
        z[0] = (int) cc;
        cc >>= 32;
        cc += (xx[1] & 4294967295L) + tt - xx08 + xx14 + xx15;
        z[1] = (int) cc;
        cc >>= 32;
        cc += (xx[2] & 4294967295L) - ts;
        z[2] = (int) cc;
        cc >>= 32;
        cc += (xx[3] & 4294967295L) + tt - xx09 - xx10 + xx13;
        z[3] = (int) cc;
        cc >>= 32;
        cc += (xx[4] & 4294967295L) + tt - t0 - xx08 + xx14;
        z[4] = (int) cc;
        cc >>= 32;
        cc += (xx[5] & 4294967295L) + t2 + xx10;
        z[5] = (int) cc;
        cc >>= 32;
        cc += (xx[6] & 4294967295L) + xx11 + xx14 + xx15;
        z[6] = (int) cc;
        cc >>= 32;
        cc += (xx[7] & 4294967295L) + tt + t2 + xx12;
        z[7] = (int) cc;
        cc >>= 32;
        reduce32((int) cc, z);
    }

    public static void reduce32(int x, int[] z) {
        // For non-zero x, adds x times (2^224 + 2^96 - 2^64 + 1), the value of x·2^256 mod P, at
        // words 0, 2, 3 and 7; with x = 1 this matches addPInvTo. A final carry, or a result at or
        // above P, gets one more addPInvTo.
        long cc = 0L;
        if(x != 0) {
            long xx08 = x & 4294967295L;
            cc += (z[0] & 4294967295L) + xx08;
            z[0] = (int) cc;
            cc >>= 32;
            if(cc != 0L) {
                cc += z[1] & 4294967295L;
                z[1] = (int) cc;
                cc >>= 32;
            }

            cc += (z[2] & 4294967295L) - xx08;
            z[2] = (int) cc;
            cc >>= 32;
            cc += (z[3] & 4294967295L) + xx08;
            z[3] = (int) cc;
            cc >>= 32;
            if(cc != 0L) {
                cc += z[4] & 4294967295L;
                z[4] = (int) cc;
                cc >>= 32;
                cc += z[5] & 4294967295L;
                z[5] = (int) cc;
                cc >>= 32;
                cc += z[6] & 4294967295L;
                z[6] = (int) cc;
                cc >>= 32;
            }

            cc += (z[7] & 4294967295L) + xx08;
            z[7] = (int) cc;
            cc >>= 32;
        }

        if(cc != 0L || (z[7] >>> 1 >= Integer.MAX_VALUE && x03.s(z, P))) {
            addPInvTo(z);
        }

    }

    public static void square(int[] x, int[] z) {
        int[] tt = x03.j();
        x03.F(x, tt);
        reduce(tt, z);
    }

    public static void squareN(int[] x, int n, int[] z) {
        int[] tt = x03.j();
        x03.F(x, tt);

        while(true) {
            reduce(tt, z);
            if(--n <= 0) {
                break;
            }

            x03.F(z, tt);
        }

    }

    public static void subtract(int[] x, int[] y, int[] z) {
        if(x03.H(x, y, z) != 0) {
            subtractOne(z);
        }

    }

    public static void subtractOne(int[] x) {
        // Subtracts 2^224 + 2^96 - 2^64 + 1 (as -1, +1, -1, -1 at words 0, 2, 3 and 7) and drops
        // the borrow out of word 7. The net effect is adding P modulo 2^256.
        long c = (x[0] & 4294967295L) - 1L;
        x[0] = (int) c;
        c >>= 32;
        if(c != 0L) {
            c += x[1] & 4294967295L;
            x[1] = (int) c;
            c >>= 32;
        }

        c += (x[2] & 4294967295L) + 1L;
        x[2] = (int) c;
        c >>= 32;
        c += (x[3] & 4294967295L) - 1L;
        x[3] = (int) c;
        c >>= 32;
        if(c != 0L) {
            c += x[4] & 4294967295L;
            x[4] = (int) c;
            c >>= 32;
            c += x[5] & 4294967295L;
            x[5] = (int) c;
            c >>= 32;
            c += x[6] & 4294967295L;
            x[6] = (int) c;
            c >>= 32;
        }

        c = (c + ((x[7] & 4294967295L) - 1L));
        x[7] = (int) c;
    }
}
