/*
 * Elliptic-curve point arithmetic over a binary field in lambda-projective coordinates, where y
 * holds L = X + Y/X scaled by Z rather than the affine Y. Doubling, addition and the combined
 * 2·this + b build new points that carry the same compression flag. Special cases are routed to
 * simpler paths or to each other: infinity, X = 0, equal or opposite operands, and a second
 * operand whose Z is not one. Points with X = 0 keep the plain affine Y in y, so getActualYCoord,
 * negate, isValid and the arithmetic all branch on that case.
 */
package unnamed;

public class F2mPoint extends ECPointResult.Base {
    public F2mPoint(Curve curve, ECPoint x, ECPoint y, boolean withCompression) {
        super(curve, x, y);

        // Both coordinates must be null (the point at infinity) or both present; a mix is
        // rejected.
        if ((x == null) != (y == null)) {
            throw new IllegalArgumentException("Exactly one of the field elements is null");
        }

        this.withCompression = withCompression;
    }

    public F2mPoint(Curve curve, ECPoint x, ECPoint y) {
        this(curve, x, y, false);
    }

    /**
     * Builds projective results; every arithmetic method reads zs[0] as Z, and no null check is
     * made here.
     */
    public F2mPoint(Curve curve, ECPoint x, ECPoint y, ECPoint[] zs, boolean withCompression) {
        super(curve, x, y, zs);

        this.withCompression = withCompression;
    }

    @Override
    public ECPointResult twice() {
        if (this.isInfinity()) {
            return this;
        }

        Curve curve = getCurve();
        ECPoint x1 = this.x;
        if (x1.isZero()) {
            // A point with X == 0 is its own additive inverse
            return curve.getInfinity();
        }

        ECPoint y1 = this.y, z1 = zs[0];

        boolean z1IsOne = z1.isOne();
        // When Z is one, its square and fourth power are one too, so z1 itself is reused and those
        // multiplications are skipped.
        ECPoint z1Squared = z1IsOne ? z1 : z1.square();
        // lambda1 = L² + L·Z, computed as (L + Z)·L, which becomes L² + L when Z = 1.
        ECPoint lambda1 = z1IsOne ? y1.square().add(y1) : y1.add(z1).multiply(y1);
        // A zero lambda1 makes the doubled X zero, so the result is built directly with X = 0, one
        // in the y slot and no Z array.
        if (lambda1.isZero()) {
            return new F2mPoint(curve, lambda1, curve.getOne(), withCompression);
        }

        ECPoint x3 = lambda1.square();
        ECPoint z3 = z1IsOne ? lambda1 : lambda1.multiply(z1Squared);

        ECPoint x1PlusY1Squared = y1.add(x1).square();
        ECPoint z1Pow4 = z1IsOne ? z1 : z1Squared.square();
        // y3 = S·(S + lambda1 + Z²) + Z⁴ + x3 + z3 with S = (X + L)², written as one chain so each
        // intermediate value is computed once.
        ECPoint y3 = x1PlusY1Squared.add(lambda1).add(z1Squared).multiply(x1PlusY1Squared).add(z1Pow4).add(x3).add(z3);

        return new F2mPoint(curve, x3, y3, new ECPoint[]{z3}, withCompression);
    }

    @Override
    public ECPointResult twiceAdd(ECPointResult b) {
        // Infinity doubled is still infinity, so the sum is just b; with b at infinity only the
        // doubling is left.
        if (this.isInfinity()) {
            return b;
        }
        if (b.isInfinity()) {
            return this.twice();
        }

        Curve curve = this.getCurve();
        ECPoint x1 = this.x;
        if (x1.isZero()) {
            // A point with X == 0 is its own additive inverse
            return b;
        }

        ECPoint x2 = b.getXCoord(), z2 = b.getZCoord(0);
        // The combined formula needs b with nonzero X and Z = 1; any other b falls back to a
        // separate double followed by an add.
        if (x2.isZero() || !z2.isOne()) {
            return this.twice().add(b);
        }

        ECPoint y1 = this.y, z1 = this.zs[0];
        ECPoint y2 = b.getYCoord();

        ECPoint x1Squared = x1.square();
        ECPoint y1Squared = y1.square();
        ECPoint z1Squared = z1.square();
        // _T = L1² + L1·Z1, the doubling term that both A and _B are built from.
        ECPoint _T = y1Squared.add(y1.multiply(z1));
        ECPoint y2PlusOne = y2.addOne();
        ECPoint A = y2PlusOne.multiply(z1Squared).add(y1Squared).multiplyPlusProduct(_T, x1Squared, z1Squared);
        ECPoint x2z1Squared = x2.multiply(z1Squared);
        ECPoint _B = x2z1Squared.add(_T).square();

        // A zero _B is handled as a coincidence of 2·this and ±b: with A also zero the result is b
        // doubled, otherwise the points cancel and the sum is infinity.
        if (_B.isZero()) {
            if (A.isZero()) {
                return b.twice();
            }
            return curve.getInfinity();
        }

        // A zero A gives a result with X = 0, built directly with one in the y slot.
        if (A.isZero()) {
            return new F2mPoint(curve, A, curve.getOne(), withCompression);
        }

        ECPoint x3 = A.square().multiply(x2z1Squared);
        ECPoint z3 = A.multiply(_B).multiply(z1Squared);
        ECPoint y3 = A.add(_B).square().multiplyPlusProduct(_T, y2PlusOne, z3);

        return new F2mPoint(curve, x3, y3, new ECPoint[]{z3}, withCompression);
    }

    @Override
    public ECPointResult add(ECPointResult b) {
        if (this.isInfinity()) {
            return b;
        }
        if (b.isInfinity()) {
            return this;
        }

        Curve curve = this.getCurve();
        ECPoint x1 = this.x;
        ECPoint x2 = b.getXCoord();
        // X = 0 points store affine Y, so the general formula does not apply: two of them sum to
        // infinity, and a single one is moved into the b position by swapping the operands.
        if (x1.isZero()) {
            if (x2.isZero()) {
                return curve.getInfinity();
            }

            return b.add(this);
        }

        ECPoint y1 = this.y, z1 = this.zs[0];
        ECPoint y2 = b.getYCoord(), z2 = b.getZCoord(0);

        boolean z1IsOne = z1.isOne();
        ECPoint u2 = x2, s2 = y2;
        // Cross-multiplying by the other point's Z puts both operands over a common denominator;
        // each side is skipped when the other Z is one.
        if (!z1IsOne) {
            u2 = x2.multiply(z1);
            s2 = y2.multiply(z1);
        }

        boolean z2IsOne = z2.isOne();
        ECPoint u1 = x1, s1 = y1;
        if (!z2IsOne) {
            u1 = x1.multiply(z2);
            s1 = y1.multiply(z2);
        }

        ECPoint sumS = s1.add(s2);
        ECPoint sumU = u1.add(u2);

        if (sumU.isZero()) {
            if (sumS.isZero()) {
                // this == b, i.e. this must be doubled
                return this.twice();
            }

            // this == -b, i.e. the result is the point at infinity
            return curve.getInfinity();
        }

        ECPoint x3, y3, z3;
        // When b has X = 0 its y is the affine Y, so this point is made affine and the affine
        // slope l = (py + y2)/px is used; y3 is then stored in lambda form as Y/X + X.
        if (x2.isZero()) {
            ECPointResult p = this.toAffine();
            ECPoint px = p.getActualXCoord();
            ECPoint py = p.getActualYCoord();
            ECPoint l = py.add(y2).divide(px);
            x3 = l.square().add(l).add(px);
            if (x3.isZero()) {
                return new F2mPoint(curve, x3, curve.getOne(), withCompression);
            }
            ECPoint y = l.multiply(px.add(x3)).add(x3).add(py);
            y3 = y.divide(x3).add(x3);
            z3 = curve.fromBigInteger(CurveConstants.ONE);
        } else {
            ECPoint sumUSquared = sumU.square();
            ECPoint su1 = sumS.multiply(u1);
            ECPoint su2 = sumS.multiply(u2);
            // x3 = sumS²·u1·u2, taken from the two partial products that y3 also uses.
            x3 = su1.multiply(su2);
            if (x3.isZero()) {
                return new F2mPoint(curve, x3, curve.getOne(), withCompression);
            }
            ECPoint sumProduct = sumS.multiply(sumUSquared);
            if (!z2IsOne) {
                sumProduct = sumProduct.multiply(z2);
            }
            // y1 + z1 is the lambda-projective term of this point that enters the new lambda
            // coordinate.
            y3 = su2.add(sumUSquared).squarePlusProduct(sumProduct, y1.add(z1));
            z3 = z1IsOne ? sumProduct : sumProduct.multiply(z1);
        }

        return new F2mPoint(curve, x3, y3, new ECPoint[]{z3}, withCompression);
    }

    @Override
    public ECPointResult normalize() {
        return new F2mPoint(null, this.getAffineXCoord(), this.getAffineYCoord());
    }

    @Override
    public boolean isValid() {
        if (this.isInfinity()) {
            return true;
        }

        // The curve equation in lambda coordinates: (L² + L·Z + a·Z²)·X² = X⁴ + b·Z⁴.
        // With X = 0, y holds the affine Y, which must satisfy Y² = b·Z².
        Curve curve = this.getCurve();
        ECPoint X = this.x, L = this.y, Z = this.zs[0];
        ECPoint zSquared = Z.square();
        if (X.isZero()) {
            return L.square().equals(curve.getB().multiply(zSquared));
        }
        ECPoint xSquared = X.square();
        ECPoint lhs = L.square().add(L.multiply(Z)).add(curve.getA().multiply(zSquared)).multiply(xSquared);
        ECPoint rhs = xSquared.square().add(curve.getB().multiply(zSquared.square()));
        return lhs.equals(rhs);
    }

    @Override
    public ECPoint getActualYCoord() {
        ECPoint x = this.x, y = this.y;
        // For infinity or X = 0, y already holds the plain value and is returned unchanged.
        if (this.isInfinity() || x.isZero()) {
            return y;
        }

        // Y is actually Lambda (X + Y/X) here
        ECPoint L = y, X = x, Z = zs[0];
        // Y = (L + X)·X in affine form; a projective point is then divided by Z.
        ECPoint l = L.add(X).multiply(X);
        if (!Z.isOne()) {
            l = l.divide(Z);
        }
        return l;
    }

    @Override
    public ECPointResult negate() {
        if (this.isInfinity()) {
            return this;
        }

        ECPoint X = x;
        if (X.isZero()) {
            // An X = 0 point is its own negative.
            return this;
        }

        // Y is actually Lambda (X + Y/X) here
        ECPoint Y = y, Z = zs[0];
        // In lambda coordinates, negation adds Z to L and leaves X and Z unchanged.
        return new F2mPoint(curve, X, Y.add(Z), new ECPoint[]{Z}, withCompression);
    }
}
