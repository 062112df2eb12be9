package unnamed;

public class Pair2
    extends Asn1Object {
    public Asn1Encodable first;
    public Asn1Encodable second;

    /**
     * Exactly two elements are required. toAsn1Primitive writes them back in the same first,
     * second order.
     */
    public Pair2(Asn1Sequence asn1Sequence) {
        if (asn1Sequence.size() != 2) {
            throw new IllegalArgumentException("Bad sequence size: " + asn1Sequence.size());
        }
        this.first = Asn1Encodable.getInstance(asn1Sequence.getObjectAt(0));
        this.second = Asn1Encodable.getInstance(asn1Sequence.getObjectAt(1));
    }

    /**
     * Returns an existing Pair2 as is and null for null. Anything else is parsed as a sequence.
     */
    public static Pair2 getInstance(Object object) {
        if (object instanceof Pair2) {
            return (Pair2) object;
        }
        if (object != null) {
            return new Pair2(Asn1Sequence.getInstance(object));
        }
        return null;
    }

    @Override
    public Asn1Primitive toAsn1Primitive() {
        Asn1EncodableVector asn1EncodableVector = new Asn1EncodableVector();
        asn1EncodableVector.add(this.first);
        asn1EncodableVector.add(this.second);
        return new DerSequence(asn1EncodableVector);
    }

    public Asn1Encodable getSecond() {
        return this.second;
    }

    public Asn1Encodable getFirst() {
        return this.first;
    }
}
