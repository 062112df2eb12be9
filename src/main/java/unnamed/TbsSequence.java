/*
 * Maps a six-field ASN.1 sequence to and from Bouncy Castle objects. The sequence constructor
 * reads three fixed leading elements, then sorts the rest into implicitly tagged [0] and [1] sets
 * or an untagged trailing set. toASN1Primitive writes the fields back in that order as a BER
 * sequence, leaving out absent tagged sets. fromObject accepts either an existing instance or
 * anything ASN1Sequence.getInstance takes.
 */
package unnamed;

import java.util.Enumeration;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * Sequence of a leading element, an item, a content element, the optional
 * implicitly tagged items [0] and [1], and a trailing item.
 */
public class TbsSequence extends ASN1Object implements PKCSObjectIdentifiers {
    public ASN1Integer algorithm;
    public ASN1Set issuer;
    public ContentInfo validity;
    public ASN1Set taggedField0;
    public ASN1Set taggedField1;
    public ASN1Set signature;

    /**
     * Fields are stored as given; taggedField0 and taggedField1 may be null, in which case
     * toASN1Primitive omits them.
     */
    public TbsSequence(ASN1Integer algorithm, ASN1Set issuer, ContentInfo validity, ASN1Set taggedField0, ASN1Set taggedField1, ASN1Set signature) { 
        this.algorithm = algorithm;
        this.issuer = issuer;
        this.validity = validity;
        this.taggedField0 = taggedField0;
        this.taggedField1 = taggedField1;
        this.signature = signature;
    }
    public TbsSequence(ASN1Sequence seq) {
        Enumeration e = seq.getObjects();

        // The first three elements are read by position without checks, so leading elements of
        // other types fail in the cast or in ContentInfo.getInstance.
        this.algorithm = (ASN1Integer) e.nextElement();
        this.issuer = ((ASN1Set)e.nextElement());
        this.validity = ContentInfo.getInstance(e.nextElement());

        // Remaining elements may come in any order; a repeated tag or a second untagged element
        // overwrites the earlier value, and a set that never appears stays null.
        while (e.hasMoreElements()) {
            ASN1Primitive o = (ASN1Primitive)e.nextElement();

            if (o instanceof ASN1TaggedObject) {
                ASN1TaggedObject tagged = (ASN1TaggedObject)o;

                switch (tagged.getTagNo()) {
                case 0:
                    // Implicit tagging, matching the encoding written in toASN1Primitive.
                    this.taggedField0 = ASN1Set.getInstance(tagged, false);
                    break;
                case 1:
                    this.taggedField1 = ASN1Set.getInstance(tagged, false);
                    break;
                default:
                    // Only tags 0 and 1 are accepted; e.g. a [2] element aborts parsing with this
                    // exception.
                    throw new IllegalArgumentException("unknown tag value " + tagged.getTagNo());
                }
            } else {
                // Any untagged element must be a set, otherwise the cast throws.
                this.signature = (ASN1Set)o;
            }
        }
    }
    /**
     * Null returns null and an existing instance is returned unchanged; anything else goes through
     * ASN1Sequence.getInstance, which decides what input it accepts.
     */
    public static TbsSequence fromObject(Object object) {
        if (object instanceof TbsSequence) {
            return(TbsSequence)object;
        } else if (object != null) {
            return new TbsSequence(ASN1Sequence.getInstance(object));
        }
        return null;
    }
    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(this.algorithm);
        v.add(this.issuer);
        v.add(this.validity);

        // Optional sets are written in tag order between validity and signature, using the same
        // implicit tagging the parsing constructor reads.
        if (this.taggedField0 != null) {
            v.add(new DERTaggedObject(false, 0, this.taggedField0));
        }
        if (this.taggedField1 != null) {
            v.add(new DERTaggedObject(false, 1, this.taggedField1));
        }

        v.add(this.signature);

        // The outer sequence is BER, while the tagged items inside it are DER tagged objects.
        return new BERSequence(v);
    }
    public ASN1Set getTaggedField1() {
        return this.taggedField1;
    }
    public ASN1Set getTaggedField0() {
        return this.taggedField0;
    }
}
