package unnamed;

import org.bouncycastle.asn1.ASN1Choice;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.V2Form;

/**
 * Holds either an implicitly tagged [0] value or an untagged one.
 */
public class ValueHolder extends ASN1Object implements ASN1Choice {

    public ASN1Encodable value;
    public ASN1Primitive encoded;

    /**
     * A V2Form is stored under implicit tag [0]; getInstance reads tagged objects back the same
     * way.
     */
    public ValueHolder(V2Form value) {
        this.value = value;
        encoded = new DERTaggedObject(false, 0, this.value);
    }

    /**
     * A GeneralNames is encoded untagged.
     */
    public ValueHolder(GeneralNames value) {
        this.value = value;
        encoded = value.toASN1Primitive();
    }

    /**
     * Null gives null, sequences become GeneralNames, and any unlisted type throws.
     */
    public static ValueHolder getInstance(Object obj) {
        if (obj == null) {
            return null;
        }
        else if (obj instanceof ValueHolder) {
            return (ValueHolder) obj;
        }
        else if (obj instanceof V2Form) {
            return new ValueHolder(V2Form.getInstance(obj));
        }
        else if (obj instanceof GeneralNames) {
            return new ValueHolder((GeneralNames) obj);
        }
        else if (obj instanceof ASN1TaggedObject) {
            return new ValueHolder(V2Form.getInstance((ASN1TaggedObject) obj, false));
        }
        else if (obj instanceof ASN1Sequence) {
            return new ValueHolder(GeneralNames.getInstance(obj));
        }
        else {
            throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
        }
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // The encoding is fixed at construction; reassigning value does not change it.
        return encoded;
    }

    public ASN1Encodable getValue() {
        return value;
    }
}
