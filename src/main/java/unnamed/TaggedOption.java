package unnamed;

/**
 * A choice between two alternatives, explicitly tagged [0] and [1]; after parsing exactly one of
 * the two fields is set.
 */
public class TaggedOption
    extends Asn1Object
    implements Asn1Choice
{
    /**
     * Returns null and existing instances unchanged, parses tagged objects and throws for anything
     * else.
     */
    public static TaggedOption getInstance(Object obj)
    {
        if (obj == null || obj instanceof TaggedOption)
        {
            return (TaggedOption)obj;
        }
        else if (obj instanceof Asn1TaggedObject)
        {
            return new TaggedOption((Asn1TaggedObject)obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass());
    }

    public OptionValue tag1Value;
    public OptionValue tag0Value;


    public TaggedOption(Asn1TaggedObject taggedOption){

        int tagNo = taggedOption.getTagNo();

        // Only tags 0 and 1 are accepted; any other tag throws.
        switch (tagNo)
        {
            case 0:
                tag0Value = OptionValue.getTagged(taggedOption, true);
                break;
            case 1:
                tag1Value = OptionValue.getTagged(taggedOption, true);
                break;
            default:
                throw new IllegalArgumentException("unknown tag: " +  taggedOption.getTagNo());
        }
    }

    /**
     * Encodes whichever alternative is set as an explicitly tagged object.
     */
    @Override
    public Asn1Primitive toAsn1Primitive()
    {
        // Tag 0 takes precedence if both fields are set.
        if (tag0Value != null)
        {
            return new DerTaggedObject(true, 0,tag0Value);
        }
        else
        {
            return new DerTaggedObject(true, 1,tag1Value);
        }
    }

    public OptionValue getTag1Value() {
        return tag1Value;
    }

    public OptionValue getTag0Value() {
        return tag0Value;
    }
}
