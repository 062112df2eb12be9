package unnamed;

import java.util.Enumeration;

/**
 * Sequence of a leading element, an item, a content element, the optional
 * implicitly tagged items [0] and [1], and a trailing item.
 */
public class TbsSequence extends Asn1Object implements TbsSequenceInterface {
    public o52 algorithm;
    public Asn1Item issuer;
    public ValidityPeriod validity;
    public Asn1Item taggedField0;
    public Asn1Item taggedField1;
    public Asn1Item signature;

    public TbsSequence(o52 algorithm, Asn1Item issuer, ValidityPeriod validity, Asn1Item taggedField0, Asn1Item taggedField1, Asn1Item signature) { 
        this.algorithm = algorithm;
        this.issuer = issuer;
        this.validity = validity;
        this.taggedField0 = taggedField0;
        this.taggedField1 = taggedField1;
        this.signature = signature;
    }
    /**
     * Reads the first three elements in fixed order with no presence check.
     */
    public TbsSequence(Asn1Sequence seq) {
        Enumeration e = seq.getObjects();

        this.algorithm = (o52) e.nextElement();
        this.issuer = ((Asn1Item)e.nextElement());
        this.validity = ValidityPeriod.getInstance(e.nextElement());

        // Tags [0] and [1] fill the optional fields, and any other tag number throws. An untagged
        // element becomes the trailing item. A repeated element overwrites the earlier one.
        while (e.hasMoreElements()) {
            Asn1Primitive o = (Asn1Primitive)e.nextElement();

            if (o instanceof Asn1TaggedObject) {
                Asn1TaggedObject tagged = (Asn1TaggedObject)o;

                switch (tagged.getTagNo()) {
                case 0:
                    // Implicit tagging, matching the encoding written in toAsn1Primitive.
                    this.taggedField0 = Asn1Item.getInstance(tagged, false);
                    break;
                case 1:
                    this.taggedField1 = Asn1Item.getInstance(tagged, false);
                    break;
                default:
                    throw new IllegalArgumentException("unknown tag value " + tagged.getTagNo());
                }
            } else {
                this.signature = (Asn1Item)o;
            }
        }
    }
    /**
     * Returns an existing instance as is and null for null; anything else must convert to a
     * sequence.
     */
    public static TbsSequence fromObject(Object object) {
        if (object instanceof TbsSequence) {
            return(TbsSequence)object;
        } else if (object != null) {
            return new TbsSequence(Asn1Sequence.getInstance(object));
        }
        return null;
    }
    @Override
    public Asn1Primitive toAsn1Primitive() {
        Asn1EncodableVector v = new Asn1EncodableVector();

        // Order mirrors the parsing constructor; absent tagged items are left out so they stay
        // absent after a round trip.
        v.add(this.algorithm);
        v.add(this.issuer);
        v.add(this.validity);

        if (this.taggedField0 != null) {
            v.add(new Asn1TaggedValue(false, 0, this.taggedField0));
        }
        if (this.taggedField1 != null) {
            v.add(new Asn1TaggedValue(false, 1, this.taggedField1));
        }

        v.add(this.signature);

        return new Asn1DerSequence(v);
    }
    public Asn1Item getTaggedField1() {
        return this.taggedField1;
    }
    public Asn1Item getTaggedField0() {
        return this.taggedField0;
    }
}
