/*
 * Models an ASN.1 CHOICE between two GeneralName alternatives, told apart by explicit context tag
 * 0 or 1. getInstance accepts null, an existing instance or a tagged object. The constructor fills
 * one field according to the tag number. toASN1Primitive encodes whichever field is set and checks
 * tag 0 first.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1Choice;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.GeneralName;

public class TaggedOption
    extends ASN1Object
    implements ASN1Choice
{
    public static TaggedOption getInstance(Object obj)
    {
        // null passes through the cast and is returned as null; any other type that is not tagged
        // is rejected.
        if (obj == null || obj instanceof TaggedOption)
        {
            return (TaggedOption)obj;
        }
        else if (obj instanceof ASN1TaggedObject)
        {
            return new TaggedOption((ASN1TaggedObject)obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass());
    }

    public GeneralName tag1Value;
    public GeneralName tag0Value;


    public TaggedOption(ASN1TaggedObject taggedOption){

        int tagNo = taggedOption.getTagNo();

        // Any tag other than 0 or 1 is rejected, so after construction exactly one of the two
        // fields is non-null.
        switch (tagNo)
        {
            case 0:
                tag0Value = GeneralName.getInstance(taggedOption, true);
                break;
            case 1:
                tag1Value = GeneralName.getInstance(taggedOption, true);
                break;
            default:
                throw new IllegalArgumentException("unknown tag: " +  taggedOption.getTagNo());
        }
    }

    /**
     * Encodes whichever alternative is set as an explicitly tagged object.
     */
    @Override
    public ASN1Primitive toASN1Primitive()
    {
        // When tag0Value is null, tag 1 is used for the encoding.
        if (tag0Value != null)
        {
            return new DERTaggedObject(true, 0,tag0Value);
        }
        else
        {
            return new DERTaggedObject(true, 1,tag1Value);
        }
    }

    public GeneralName getTag1Value() {
        return tag1Value;
    }

    public GeneralName getTag0Value() {
        return tag0Value;
    }
}
