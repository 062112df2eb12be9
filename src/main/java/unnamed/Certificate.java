package unnamed;

/**
 * Holds a certificate as a three-element sequence: the to-be-signed part, the signature algorithm
 * and the signature; the other getters read from the to-be-signed part.
 */
public class Certificate
    extends Asn1Object
{
    public TbsCertificate tbsCertificate;
    public AlgorithmId sigAlgorithm;
    public Asn1Data signature;

    /**
     * Returns an existing Certificate as is, null for null, and otherwise parses the object as a
     * sequence.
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
            return new Certificate(Asn1Sequence.getInstance(obj));
        }

        return null;
    }

    public static Certificate getTagged(Asn1TaggedObject taggedObject, boolean explicit)
    {
        return getInstance(Asn1Sequence.getTagged(taggedObject, explicit));
    }

    public Asn1Sequence sequence;

    public Certificate(Asn1Sequence seq)
    {
        // Kept so toAsn1Primitive returns this same sequence instead of one rebuilt from the
        // fields.
        this.sequence = seq;

        // Any other element count throws IllegalArgumentException before a field is parsed.
        if (seq.size() != 3)
        {
            throw new IllegalArgumentException("sequence wrong size for a certificate");
        }

        this.tbsCertificate = TbsCertificate.getInstance(seq.getObjectAt(0));
        this.sigAlgorithm = AlgorithmId.getInstance(seq.getObjectAt(1));
        this.signature = Asn1Data.getInstance(seq.getObjectAt(2));
    }

    @Override
    public Asn1Primitive toAsn1Primitive()
    {
        return sequence;
    }

    public DistinguishedName getIssuer()
    {
        return tbsCertificate.getIssuer();
    }

    public ValidityTime getStartDate()
    {
        return tbsCertificate.getStartDate();
    }

    public Asn1Integer getSerialNumber()
    {
        return tbsCertificate.getSerialNumber();
    }

    public Asn1Data getSignature()
    {
        return signature;
    }

    /**
     * The signature algorithm.
     */
    public AlgorithmId getSignatureAlgorithm()
    {
        return sigAlgorithm;
    }

    public DistinguishedName getSubject()
    {
        return tbsCertificate.getSubject();
    }

    public ValidityTime getEndDate()
    {
        return tbsCertificate.getEndDate();
    }

    public CertExtensions getExtensions()
    {
        return tbsCertificate.getExtensions();
    }

    public TbsCertificate getTbsCertificate()
    {
        return tbsCertificate;
    }

    public int getVersion()
    {
        return tbsCertificate.getVersion();
    }
}
