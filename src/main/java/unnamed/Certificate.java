/*
 * Wraps a three-element ASN.1 sequence as an X.509-style certificate. The constructor splits the
 * sequence into the to-be-signed part, the signature algorithm and the signature bit string, and
 * keeps the sequence itself for encoding. getInstance and getTagged accept an existing instance or
 * anything ASN1Sequence can convert. The issuer, subject, validity, serial number, extensions and
 * version getters all read through the parsed TBSCertificate.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;

public class Certificate
    extends ASN1Object
{
    public TBSCertificate tbsCertificate;
    public AlgorithmIdentifier sigAlgorithm;
    public ASN1BitString signature;

    /**
     * An existing Certificate is returned unchanged and null gives null. Any other object is first
     * converted by ASN1Sequence.getInstance and then parsed by the constructor.
     */
    public static Certificate getInstance(
        Object  obj)
    {
        if (obj instanceof Certificate)
        {
            return (Certificate)obj;
        }
        else if (obj != null)
        {
            return new Certificate(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    /**
     * explicit tells ASN1Sequence.getTagged whether the tag wraps the sequence or replaces its own
     * tag.
     */
    public static Certificate getTagged(ASN1TaggedObject taggedObject, boolean explicit)
    {
        return getInstance(ASN1Sequence.getTagged(taggedObject, explicit));
    }

    public ASN1Sequence sequence;

    public Certificate(ASN1Sequence seq)
    {
        // Kept so toASN1Primitive returns this same sequence instead of one rebuilt from the
        // fields.
        this.sequence = seq;

        // Exactly three elements are required, and the parsers below take them by position:
        // tbsCertificate, then signatureAlgorithm, then signature.
        if (seq.size() != 3)
        {
            throw new IllegalArgumentException("sequence wrong size for a certificate");
        }

        this.tbsCertificate = TBSCertificate.getInstance(seq.getObjectAt(0));
        this.sigAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
        this.signature = ASN1BitString.getInstance(seq.getObjectAt(2));
    }

    /**
     * Returns the parsed sequence, so the encoding does not change if the public fields are
     * reassigned afterwards.
     */
    @Override
    public ASN1Primitive toASN1Primitive()
    {
        return sequence;
    }

    public X500Name getIssuer()
    {
        return tbsCertificate.getIssuer();
    }

    public Time getStartDate()
    {
        return tbsCertificate.getStartDate();
    }

    public ASN1Integer getSerialNumber()
    {
        return tbsCertificate.getSerialNumber();
    }

    public ASN1BitString getSignature()
    {
        return signature;
    }

    /**
     * The signature algorithm.
     */
    public AlgorithmIdentifier getSignatureAlgorithm()
    {
        return sigAlgorithm;
    }

    public X500Name getSubject()
    {
        return tbsCertificate.getSubject();
    }

    public Time getEndDate()
    {
        return tbsCertificate.getEndDate();
    }

    public Extensions getExtensions()
    {
        return tbsCertificate.getExtensions();
    }

    public TBSCertificate getTbsCertificate()
    {
        return tbsCertificate;
    }

    public int getVersion()
    {
        return tbsCertificate.getVersionNumber();
    }
}
