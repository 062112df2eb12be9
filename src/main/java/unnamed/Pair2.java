/*
 * Wraps an ASN.1 SEQUENCE of two GeneralizedTime values, read and written by position. getInstance
 * returns an existing instance unchanged and null for null. Any other argument is converted to a
 * sequence and parsed. toASN1Primitive rebuilds a DER sequence from the two fields.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public class Pair2
    extends ASN1Object {
    public ASN1GeneralizedTime first;
    public ASN1GeneralizedTime second;

    /**
     * Exactly two elements are required. toASN1Primitive writes them back in the same first,
     * second order.
     */
    public Pair2(ASN1Sequence asn1Sequence) {
        if (asn1Sequence.size() != 2) {
            throw new IllegalArgumentException("Bad sequence size: " + asn1Sequence.size());
        }
        // Each element must be convertible to a GeneralizedTime; ASN1GeneralizedTime.getInstance
        // rejects other element types.
        this.first = ASN1GeneralizedTime.getInstance(asn1Sequence.getObjectAt(0));
        this.second = ASN1GeneralizedTime.getInstance(asn1Sequence.getObjectAt(1));
    }

    public static Pair2 getInstance(Object object) {
        if (object instanceof Pair2) {
            return (Pair2) object;
        }
        if (object != null) {
            return new Pair2(ASN1Sequence.getInstance(object));
        }
        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector asn1EncodableVector = new ASN1EncodableVector();
        asn1EncodableVector.add(this.first);
        asn1EncodableVector.add(this.second);
        // Output is always DER, even when the parsed input used a different encoding of the same
        // values.
        return new DERSequence(asn1EncodableVector);
    }

    public ASN1GeneralizedTime getSecond() {
        return this.second;
    }

    public ASN1GeneralizedTime getFirst() {
        return this.first;
    }
}
