/*
 * Decodes and re-encodes an ASN.1 SEQUENCE of three or four elements by position: an enumerated
 * version, an optional object identifier, an algorithm identifier and a bit string. The
 * constructor reads the fields. getInstance adapts existing instances or sequence-convertible
 * objects. toASN1Primitive writes the fields back as a DER sequence in the same order.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class AlgorithmSequence
    extends ASN1Object {
    public AlgorithmIdentifier algorithm;
    public ASN1Enumerated version;
    public ASN1ObjectIdentifier subject;
    public ASN1BitString payload;

    public AlgorithmSequence(ASN1Sequence asn1Sequence) {
        int n;
        // Only sizes 3 and 4 are accepted, and any other size throws before a field is set.
        if (asn1Sequence.size() > 4 || asn1Sequence.size() < 3) {
            throw new IllegalArgumentException("Bad sequence size: " + asn1Sequence.size());
        }
        this.version = ASN1Enumerated.getInstance(asn1Sequence.getObjectAt(0));
        // n shifts the later indices: with 4 elements the identifier is at 1 and algorithm and
        // payload come from 2 and 3; with 3 elements they come from 1 and 2.
        if (asn1Sequence.size() == 4) {
            this.subject = ASN1ObjectIdentifier.getInstance(asn1Sequence.getObjectAt(1));
            n = 1;
        } else {
            n = 0;
        }
        this.algorithm = AlgorithmIdentifier.getInstance(asn1Sequence.getObjectAt(n + 1));
        this.payload = ASN1BitString.getInstance(asn1Sequence.getObjectAt(n + 2));
    }

    /**
     * Returns the argument itself if it is already this type and null for null; anything else is
     * converted to a sequence and parsed by the constructor.
     */
    public static AlgorithmSequence getInstance(Object object) {
        if (object instanceof AlgorithmSequence) {
            return (AlgorithmSequence) object;
        }
        if (object != null) {
            return new AlgorithmSequence(ASN1Sequence.getInstance(object));
        }
        return null;
    }

    /**
     * bl is handed to ASN1Sequence.getInstance as its explicit-tagging flag.
     */
    public static AlgorithmSequence getInstance(ASN1TaggedObject asn1TaggedObject, boolean bl) {
        return AlgorithmSequence.getInstance(ASN1Sequence.getInstance(asn1TaggedObject, bl));
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector asn1EncodableVector = new ASN1EncodableVector();
        asn1EncodableVector.add(this.version);
        // A null subject is left out, so a three-element input is written back as three elements.
        if (this.subject != null) {
            asn1EncodableVector.add(this.subject);
        }
        asn1EncodableVector.add(this.algorithm);
        asn1EncodableVector.add(this.payload);
        return new DERSequence(asn1EncodableVector);
    }

    public AlgorithmIdentifier getAlgorithm() {
        return this.algorithm;
    }

    public ASN1Enumerated getVersion() {
        return this.version;
    }

    public ASN1BitString getPayload() {
        return this.payload;
    }
}
