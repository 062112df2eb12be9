package unnamed;

import java.math.BigInteger;
import java.util.Enumeration;

public class DsaSignature extends Asn1Object {
    public Asn1Integer r;
    public Asn1Integer s;

    public DsaSignature(BigInteger r, BigInteger s) {
        this.r = new Asn1Integer(r);
        this.s = new Asn1Integer(s);
    }

    /**
     * Takes the first two elements as r, then s. Fewer elements throw NoSuchElementException, a
     * non-integer element throws ClassCastException, and extra elements are ignored.
     */
    public DsaSignature(Asn1Sequence seq) {
        Enumeration enumeration = seq.getObjects();
        this.r = (Asn1Integer)enumeration.nextElement();
        this.s = (Asn1Integer)enumeration.nextElement();
    }

    /**
     * Returns the argument itself when it already is a DsaSignature, null for null, and otherwise
     * parses it as a sequence.
     */
    public static DsaSignature getInstance(Object object) {
        if (object instanceof DsaSignature) {
            return (DsaSignature)object;
        } else if (object != null) {
            return new DsaSignature(Asn1Sequence.getInstance(object));
        }
        return null;
    }

    @Override
    public Asn1Primitive toASN1Primitive() {
        Asn1EncodableVector vector = new Asn1EncodableVector();

        // r must come before s to match the order in which the sequence constructor reads them
        // back.
        vector.add(r);
        vector.add(s);

        return new DerSequence(vector);
    }

    public BigInteger getS() {
        return this.s.getValue();
    }

    public BigInteger getR() {
        return this.r.getValue();
    }
}
