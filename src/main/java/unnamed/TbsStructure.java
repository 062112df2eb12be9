/*
 * Parses and encodes a DER sequence made of an optional explicitly tagged version followed by five
 * fields: a DSTU 4145 binary field, a serial integer, an octet string, a counter integer and a
 * second octet string. The sequence constructor reads the fields by position, and toASN1Primitive
 * writes them back in the same order. The version is written only when it is non-zero, so a
 * version of 0 round-trips by being left out. The byte getters return copies, so callers cannot
 * change the stored octets.
 */
package unnamed;

import java.math.BigInteger;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.ua.DSTU4145BinaryField;
import org.bouncycastle.util.Arrays;

public class TbsStructure extends ASN1Object {
    /**
     * Defaults to 0, the value kept when the sequence has no tagged first element.
     */
    public BigInteger version = BigInteger.valueOf(0);
    public DSTU4145BinaryField issuer;
    public ASN1OctetString signature;
    public ASN1Integer serialNumber;
    public ASN1OctetString publicKeyBits;
    public ASN1Integer counter;

    public TbsStructure(ASN1Sequence seq) {
        int index = 0;

        // Only a tagged first element is taken as the version, and any tag other than explicit [0]
        // is rejected.
        if (seq.getObjectAt(0) instanceof ASN1TaggedObject) {
            ASN1TaggedObject tagged = (ASN1TaggedObject) seq.getObjectAt(0);

            if (!tagged.isExplicit() || tagged.getTagNo() != 0) {
                throw new IllegalArgumentException("object parse error");
            }

            version = ASN1Integer.getInstance(tagged.getExplicitBaseObject()).getValue();
            // Moving index on shifts every later field by one, e.g. issuer is read at position 1
            // instead of 0.
            index++;
        }

        issuer = DSTU4145BinaryField.getInstance(seq.getObjectAt(index++));
        serialNumber = ASN1Integer.getInstance(seq.getObjectAt(index++));
        signature = ASN1OctetString.getInstance(seq.getObjectAt(index++));
        counter = ASN1Integer.getInstance(seq.getObjectAt(index++));
        // Elements after the last field are ignored.
        publicKeyBits = ASN1OctetString.getInstance(seq.getObjectAt(index));
    }

    /**
     * Returns obj itself when it is already a TbsStructure, null for null, and otherwise parses
     * obj as a sequence.
     */
    public static TbsStructure getInstance(Object obj) {
        if (obj instanceof TbsStructure) {
            return (TbsStructure) obj;
        } else if (obj != null) {
            return new TbsStructure(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        // The version is only written when it differs from the default of 0.
        if (version.compareTo(BigInteger.valueOf(0)) != 0) {
            v.add(new DERTaggedObject(true, 0, new ASN1Integer(version)));
        }
        v.add(issuer);
        v.add(serialNumber);
        v.add(signature);
        v.add(counter);
        v.add(publicKeyBits);
        return new DERSequence(v);
    }

    public BigInteger getSerialNumber() {
        return serialNumber.getValue();
    }

    public byte[] getSignatureBytes() {
        return Arrays.clone(signature.getOctets());
    }

    public DSTU4145BinaryField getIssuer() {
        return issuer;
    }

    public byte[] getPublicKeyBytes() {
        return Arrays.clone(publicKeyBits.getOctets());
    }

    public BigInteger getCounter() {
        return counter.getValue();
    }

}
