/*
 * Arithmetic on 224-bit values stored as seven 32-bit int words, least significant first, modulo P
 * = 2^224 - 2^32 - 6803. Results are written into a caller-supplied z. multiply, square and
 * squareN fill a 14-word buffer and pass it to reduce. Fix-ups use 6803, the low part of 2^224 - P
 * = 2^32 + 6803.
 */
package unnamed;

import java.math.BigInteger;

public class ModularField7 {
    public static final int[] P = {-6803, -2, -1, -1, -1, -1, -1};
    public static final int[] PExt = {46280809, 13606, 1, 0, 0, 0, 0, -13606, -3, -1, -1, -1, -1, -1};
    public static final int[] PExtInv = {-46280809, -13607, -2, -1, -1, -1, -1, 13605, 2};

    public static void add(int[] x, int[] y, int[] z) {
        // P's top word is all ones, so z can only reach P when z[6] is -1. Any other top word
        // skips the full comparison.
        if (w03.a(x, y, z) != 0 || (z[6] == -1 && w03.j(z, P))) {
            d13.b(7, 6803, z);
        }
    }

    public static void increment(int[] x, int[] z) {
        if (d13.u(7, x, z) != 0 || (z[6] == -1 && w03.j(z, P))) {
            d13.b(7, 6803, z);
        }
    }

    public static int[] fromBigInteger(BigInteger x) {
        int[] z = w03.h(x);
        if (z[6] == -1 && w03.j(z, P)) {
            d13.b(7, 6803, z);
        }
        return z;
    }

    public static void half(int[] x, int[] z) {
        // P is odd, so an odd x is made even by adding P before halving. The int returned by that
        // call goes to d13.H along with the sum.
        if ((x[0] & 1) == 0) {
            d13.H(7, x, 0, z);
        } else {
            int c = w03.a(x, P, z);
            d13.H(7, z, c, z);
        }
    }

    public static void multiply(int[] x, int[] y, int[] z) {
        int[] tt = w03.f();
        w03.m(x, y, tt);
        reduce(tt, z);
    }

    public static void multiplyModulo(int[] x, int[] y, int[] z) {
        if (w03.q(x, y, z) != 0 || (z[13] == -1
                 && d13.s(14, z, PExt))) {
            int[] order = PExtInv;
            if (d13.e(order.length, order, z) != 0) {
                d13.v(14, z, PExtInv.length);
            }
        }
    }

    public static void negate(int[] x, int[] z) {
        if (w03.l(x)) {
            w03.v(z);
        } else {
            w03.s(P, x, z);
        }
    }

    public static void reduce(int[] xx, int[] z) {
        int cc = w03.n(6803, xx, 7, xx, 0, z, 0);
        if (w03.o(6803, cc, z, 0) != 0 || (z[6] == -1 && w03.j(z, P))) {
            d13.b(7, 6803, z);
        }
    }

    public static void reduce32(int x, int[] z) {
        if ((x != 0 && w03.p(6803, x, z, 0) != 0) || (z[6] == -1 && w03.j(z, P))) {
            d13.b(7, 6803, z);
        }
    }

    public static void square(int[] x, int[] z) {
        int[] tt = w03.f();
        w03.r(x, tt);
        reduce(tt, z);
    }

    public static void squareN(int[] x, int n, int[] z) {
        int[] tt = w03.f();
        w03.r(x, tt);

        for (;;) {
            reduce(tt, z);
            // reduce runs at least once, so an n of zero or less acts like n = 1.
            if (--n <= 0) {
                break;
            }
            w03.r(z, tt);
        }
    }

    public static void subtract(int[] x, int[] y, int[] z) {
        if (w03.s(x, y, z) != 0) {
            d13.O(7, 6803, z);
        }
    }
}
