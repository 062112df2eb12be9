/*
 * Immutable-style prime field element whose value is kept as a little-endian int array made by
 * Nat192Ops and reduced below Q. Every arithmetic method writes into a newly created array and
 * returns a new element, so the operands are never changed. sqrt works through a fixed chain of
 * squarings and multiplications and checks its candidate by squaring it back. Binary operations
 * cast their argument to this class, so mixing elements of another field fails with a
 * ClassCastException.
 */
package unnamed;

import java.math.BigInteger;

public class SecP192K1FieldElement 
	extends FieldElement.PrimeElement
{
    /**
     * Field modulus. It bounds the values the BigInteger constructor accepts and sets
     * getBitLength.
     */
    public static final BigInteger Q = SecP192K1CurveParams.Q;
    /**
     * Value words. They are shared with any caller that passed the array in, and they are also
     * rewritten in place by the arithmetic helpers when an array is given as output.
     */
    public int[] x;

    public SecP192K1FieldElement()
    {
        this.x = Nat192Ops.create();
    }

    public SecP192K1FieldElement(BigInteger x)
    {
        // Only 0 <= x < Q is accepted. Null, negative values and values at or above the modulus
        // are rejected, so the stored words are always a reduced value.
        if (x == null || x.signum() < 0 || x.compareTo(Q) >= 0)
        {
            throw new IllegalArgumentException("x value invalid for SecP192K1FieldElement");
        }

        this.x = SecP192K1FieldOps.fromBigInteger(x);
    }

    /**
     * Takes the array as it is, without a copy or a range check. The caller must pass reduced
     * words and must not change the array afterwards.
     */
    public SecP192K1FieldElement(int[] x)
    {
        this.x = x;
    }

    @Override
    public FieldElement add(FieldElement b)
    {
        int[] z = Nat192Ops.create();
        SecP192K1FieldOps.add(x, ((SecP192K1FieldElement)b).x, z);
        return new SecP192K1FieldElement(z);
    }

    @Override
    public FieldElement twice()
    {
        int[] z = Nat192Ops.create();
        SecP192K1FieldOps.twice(x, z);
        return new SecP192K1FieldElement(z);
    }

    @Override
    public FieldElement divide(FieldElement b)
    {
        int[] z = Nat192Ops.create();
        // Puts b's inverse into z, then multiplies it by this value in place, which gives this /
        // b.
        ModArithmetic.invert(SecP192K1FieldOps.P, ((SecP192K1FieldElement)b).x, z);
        SecP192K1FieldOps.multiply(z, x, z);
        return new SecP192K1FieldElement(z);
    }

    /**
     * Compares the value words only, so two elements built separately with the same value are
     * equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (!(o instanceof SecP192K1FieldElement))
        {
            return false;
        }

        SecP192K1FieldElement other = (SecP192K1FieldElement)o;
        return Nat192Ops.areEqual(x, other.x);
    }

    /**
     * The bit length of the modulus, not of this value.
     */
    @Override
    public int getBitLength()
    {
        return Q.bitLength();
    }

    @Override
    public FieldElement invert()
    {
        int[] z = Nat192Ops.create();
        ModArithmetic.invert(SecP192K1FieldOps.P, x, z);
        return new SecP192K1FieldElement(z);
    }

    @Override
    public boolean isOne()
    {
        return Nat192Ops.isOne(x);
    }

    @Override
    public boolean isZero()
    {
        return Nat192Ops.isZero(x);
    }

    @Override
    public FieldElement multiply(FieldElement b)
    {
        int[] z = Nat192Ops.create();
        SecP192K1FieldOps.multiply(x, ((SecP192K1FieldElement)b).x, z);
        return new SecP192K1FieldElement(z);
    }

    @Override
    public FieldElement negate()
    {
        int[] z = Nat192Ops.create();
        SecP192K1FieldOps.negate(x, z);
        return new SecP192K1FieldElement(z);
    }

    @Override
    public FieldElement sqrt()
    {
        int[] x1 = x;
        // Zero and one are their own roots and are returned unchanged without running the chain.
        if (Nat192Ops.isZero(x1) || Nat192Ops.isOne(x1))
        {
            return this;
        }

        // Candidate root from a fixed chain of squarings and multiplications, checked by squaring it back.
        int[] x2 = Nat192Ops.create();
        SecP192K1FieldOps.square(x1, x2);
        SecP192K1FieldOps.multiply(x2, x1, x2);

        int[] x3 = Nat192Ops.create();
        SecP192K1FieldOps.square(x2, x3);
        SecP192K1FieldOps.multiply(x3, x1, x3); 

        int[] x6 = Nat192Ops.create();
        SecP192K1FieldOps.squareN(x3, 3, x6);
        SecP192K1FieldOps.multiply(x6, x3, x6);
        SecP192K1FieldOps.squareN(x6, 2, x6);
        SecP192K1FieldOps.multiply(x6, x2, x6);
        SecP192K1FieldOps.squareN(x6, 8, x2);
        SecP192K1FieldOps.multiply(x2, x6, x2);
        SecP192K1FieldOps.squareN(x2, 3, x6);
        SecP192K1FieldOps.multiply(x6, x3, x6);

        int[] x24 = Nat192Ops.create();
        SecP192K1FieldOps.squareN(x6, 16, x24);
        SecP192K1FieldOps.multiply(x24, x2, x24);
        SecP192K1FieldOps.squareN(x24, 35, x2);
        SecP192K1FieldOps.multiply(x2, x24, x2);
        SecP192K1FieldOps.squareN(x2, 70, x24);
        SecP192K1FieldOps.multiply(x24, x2, x24);
        SecP192K1FieldOps.squareN(x24, 19, x2);
        SecP192K1FieldOps.multiply(x2, x6, x2);
        SecP192K1FieldOps.squareN(x2, 20, x2);
        SecP192K1FieldOps.multiply(x2, x6, x2);
        SecP192K1FieldOps.squareN(x2, 4, x2);
        SecP192K1FieldOps.multiply(x2, x3, x2);
        SecP192K1FieldOps.squareN(x2, 6, x2);
        SecP192K1FieldOps.multiply(x2, x3, x2);
        // x2 becomes the candidate root, and x3 is reused to hold its square for the check below.
        SecP192K1FieldOps.square(x2, x2);
        SecP192K1FieldOps.square(x2, x3);

        // When the candidate squared gives back the input, it is a root. Otherwise the input has
        // no square root in this field.
        if (Nat192Ops.areEqual(x1, x3))
        {
            return new SecP192K1FieldElement(x2);
        }

        // Callers must handle null, which means no root exists.
        return null;
    }

    @Override
    public FieldElement square()
    {
        int[] z = Nat192Ops.create();
        SecP192K1FieldOps.square(x, z);
        return new SecP192K1FieldElement(z);
    }

    @Override
    public FieldElement subtract(FieldElement b)
    {
        int[] z = Nat192Ops.create();
        SecP192K1FieldOps.subtract(x, ((SecP192K1FieldElement)b).x, z);
        return new SecP192K1FieldElement(z);
    }

    @Override
    public boolean testBitZero()
    {
        // Reports whether the stored reduced value is odd.
        return Nat192Ops.getBit(x, 0) == 1;
    }

    @Override
    public BigInteger toBigInteger()
    {
        return Nat192Ops.toBigInteger(x);
    }

    @Override
    public int hashCode()
    {
        // Mixes the modulus hash with a hash of the 6 value words, so equal values hash alike,
        // matching equals.
        return Q.hashCode() ^ ByteUtils.hashCode(x, 0, 6);
    }
}
