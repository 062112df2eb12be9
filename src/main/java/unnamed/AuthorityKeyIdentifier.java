/*
 * Models an authority key identifier as three optional ASN.1 fields and converts between them and
 * a DER sequence. Parsing reads each element of a sequence as an implicitly tagged object and
 * routes it by tag number into the matching field. Encoding walks the same fields in tag order and
 * wraps each non-null one back in its implicit tag. The fields are public, so callers can also set
 * them directly before encoding.
 */
package unnamed;

import java.util.Enumeration;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.util.encoders.Hex;

/**
 * Authority key identifier built from a sequence of implicitly tagged fields:
 * [0] key identifier, [1] issuer names, [2] serial number.
 */
public class AuthorityKeyIdentifier
    extends ASN1Object
{
    public ASN1OctetString         keyIdentifier = null;

    public GeneralNames            authorityCertIssuer = null;

    public ASN1Integer             authorityCertSerialNumber = null;

    /**
     * Returns an existing instance as is, turns any other non-null object into a sequence through
     * ASN1Sequence.getInstance and parses it, and returns null for null.
     */
    public static AuthorityKeyIdentifier getInstance(
        Object  obj)
    {
        if (obj instanceof AuthorityKeyIdentifier)
        {
            return (AuthorityKeyIdentifier)obj;
        }
        else if (obj != null)
        {
            return new AuthorityKeyIdentifier(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    public AuthorityKeyIdentifier(
        ASN1Sequence  seq)
    {
        Enumeration     e = seq.getObjects();

        // Elements may come in any order. A repeated tag overwrites the earlier value, and an
        // absent tag leaves its field null.
        while (e.hasMoreElements())
        {
            ASN1TaggedObject        o = ASN1TaggedObject.getInstance(e.nextElement());

            switch (o.getTagNo())
            {
            case 0:
                // The false argument selects implicit tagging: the tag replaced the inner type's
                // own tag, so the content is re-read as the named type.
                keyIdentifier = ASN1OctetString.getInstance(o, false);
                break;
            case 1:
                authorityCertIssuer = GeneralNames.getInstance(o, false);
                break;
            case 2:
                authorityCertSerialNumber = ASN1Integer.getInstance(o, false);
                break;
            default:
                // Any tag outside 0 to 2 aborts construction.
                throw new IllegalArgumentException("illegal tag");
            }
        }
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        // Fields are added in tag order 0, 1, 2 and null ones are skipped, so an object with no
        // fields encodes as an empty sequence.
        ASN1EncodableVector  v = new ASN1EncodableVector();
        if (keyIdentifier != null)
        {
            v.add(new DERTaggedObject(false, 0, keyIdentifier));
        }
        if (authorityCertIssuer != null)
        {
            v.add(new DERTaggedObject(false, 1, authorityCertIssuer));
        }
        if (authorityCertSerialNumber != null)
        {
            v.add(new DERTaggedObject(false, 2, authorityCertSerialNumber));
        }

        return new DERSequence(v);
    }

    public byte[] getKeyIdentifier()

    {
        // Returns null rather than an empty array when no key identifier was set.
        if (keyIdentifier != null)
        {
            return keyIdentifier.getOctets();
        }

        return null;
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();

        buf.append("AuthorityKeyIdentifier: KeyID(");
        // Only the key identifier is printed, as hex, or the word null when absent; issuer and
        // serial number are left out.
        buf.append(keyIdentifier != null ? Hex.toHexString(keyIdentifier.getOctets()) : "null");
        buf.append(")");

        return buf.toString();
    }
}
