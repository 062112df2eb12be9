/*
 * Holds an algorithm identifier paired with an octet-string payload and converts between that pair
 * and a two-element DER sequence. Instances come from parsing an existing sequence, through
 * getInstance or the sequence constructor, or from wrapping raw bytes. toASN1Primitive writes the
 * algorithm first and the payload second, the same order the parser reads them.
 */
package unnamed;

import java.util.Enumeration;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class AlgorithmHolder extends ASN1Object {
    public ASN1OctetString payload;
    public AlgorithmIdentifier algorithm;

    /**
     * Reads the first element as the algorithm and the second as the payload, so the sequence
     * needs at least two elements; any further elements are ignored.
     */
    public AlgorithmHolder(ASN1Sequence seq) {
        Enumeration e = seq.getObjects();
        algorithm = AlgorithmIdentifier.getInstance(e.nextElement());
        payload = ASN1OctetString.getInstance(e.nextElement());
    }

    public AlgorithmHolder(AlgorithmIdentifier algorithm, byte[] payload) {
        this.algorithm = algorithm;
        this.payload = new DEROctetString(payload);
    }

    /**
     * Returns obj itself when it is already an AlgorithmHolder, null for null, and otherwise
     * parses obj as a sequence.
     */
    public static AlgorithmHolder getInstance(
            Object obj) {
        if (obj instanceof AlgorithmHolder) {
            return (AlgorithmHolder) obj;
        } else if (obj != null) {
            return new AlgorithmHolder(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(algorithm);
        v.add(payload);
        return new DERSequence(v);
    }

    public byte[] getPayload() {
        return payload.getOctets();
    }

    public AlgorithmIdentifier getAlgorithm() {
        return algorithm;
    }
}
