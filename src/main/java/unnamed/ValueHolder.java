package unnamed;

/**
 * Holds either an implicitly tagged [0] value or an untagged one.
 */
public class ValueHolder extends Asn1Object implements Asn1Convertible {

    public ValueObject value;
    public Asn1Primitive encoded;

    /**
     * A ValueSpec is stored under implicit tag [0]; getInstance reads tagged objects back the same
     * way.
     */
    public ValueHolder(ValueSpec value) {
        this.value = value;
        encoded = new Asn1TaggedValue(false, 0, this.value);
    }

    /**
     * A ValueRef is encoded untagged.
     */
    public ValueHolder(ValueRef value) {
        this.value = value;
        encoded = value.toAsn1Primitive();
    }

    /**
     * Null gives null, sequences become ValueRef, and any unlisted type throws.
     */
    public static ValueHolder getInstance(Object obj) {
        if (obj == null) {
            return null;
        }
        else if (obj instanceof ValueHolder) {
            return (ValueHolder) obj;
        }
        else if (obj instanceof ValueSpec) {
            return new ValueHolder(ValueSpec.getInstance(obj));
        }
        else if (obj instanceof ValueRef) {
            return new ValueHolder((ValueRef) obj);
        }
        else if (obj instanceof Asn1TaggedObject) {
            return new ValueHolder(ValueSpec.getInstance((Asn1TaggedObject) obj, false));
        }
        else if (obj instanceof Asn1Sequence) {
            return new ValueHolder(ValueRef.getInstance(obj));
        }
        else {
            throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
        }
    }

    @Override
    public Asn1Primitive toAsn1Primitive() {
        // The encoding is fixed at construction; reassigning value does not change it.
        return encoded;
    }

    public ValueObject getValue() {
        return value;
    }
}
