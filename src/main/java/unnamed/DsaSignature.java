/*
 * Holds a signature as two ASN.1 integers, r and s, and converts it to and from a DER sequence
 * holding r then s. getInstance is the entry point for parsing, and the getters unwrap the
 * integers to BigInteger.
 */
package unnamed;

import java.math.BigInteger;
import java.util.Enumeration;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public class DsaSignature extends ASN1Object {
    public ASN1Integer r;
    public ASN1Integer s;

    public DsaSignature(BigInteger r, BigInteger s) {
        this.r = new ASN1Integer(r);
        this.s = new ASN1Integer(s);
    }

    /**
     * Reads the first two elements as r then s. Any further elements are ignored, fewer than two
     * makes nextElement throw, and a non-integer element fails the cast.
     */
    public DsaSignature(ASN1Sequence seq) {
        Enumeration enumeration = seq.getObjects();
        this.r = (ASN1Integer)enumeration.nextElement();
        this.s = (ASN1Integer)enumeration.nextElement();
    }

    /**
     * Returns an existing instance unchanged, parses any other non-null object through
     * ASN1Sequence.getInstance, and returns null for null.
     */
    public static DsaSignature getInstance(Object object) {
        if (object instanceof DsaSignature) {
            return (DsaSignature)object;
        } else if (object != null) {
            return new DsaSignature(ASN1Sequence.getInstance(object));
        }
        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector();

        vector.add(r);
        vector.add(s);

        return new DERSequence(vector);
    }

    public BigInteger getS() {
        return this.s.getValue();
    }

    public BigInteger getR() {
        return this.r.getValue();
    }
}
