package unnamed;

public class AlgorithmSequence
    extends Asn1Object {
    public AlgorithmIdentifier algorithm;
    public Asn1Integer version;
    public Asn1Enumerated subject;
    public Asn1Data payload;

    public AlgorithmSequence(Asn1Sequence asn1Sequence) {
        int n;
        // Three or four elements are accepted. With four, index 1 holds the optional subject and n
        // shifts the later fields by one.
        if (asn1Sequence.size() > 4 || asn1Sequence.size() < 3) {
            throw new IllegalArgumentException("Bad sequence size: " + asn1Sequence.size());
        }
        this.version = Asn1Integer.getInstance(asn1Sequence.getObjectAt(0));
        if (asn1Sequence.size() == 4) {
            this.subject = Asn1Enumerated.getInstance(asn1Sequence.getObjectAt(1));
            n = 1;
        } else {
            n = 0;
        }
        // Three elements give version 0, algorithm 1 and payload 2. Four give subject 1, algorithm
        // 2 and payload 3.
        this.algorithm = AlgorithmIdentifier.getInstance(asn1Sequence.getObjectAt(n + 1));
        this.payload = Asn1Data.getInstance(asn1Sequence.getObjectAt(n + 2));
    }

    public static AlgorithmSequence getInstance(Object object) {
        if (object instanceof AlgorithmSequence) {
            return (AlgorithmSequence) object;
        }
        if (object != null) {
            return new AlgorithmSequence(Asn1Sequence.getInstance(object));
        }
        return null;
    }

    public static AlgorithmSequence getInstance(Asn1TaggedObject asn1TaggedObject, boolean bl) {
        return AlgorithmSequence.getInstance(Asn1Sequence.getInstance(asn1TaggedObject, bl));
    }

    @Override
    public Asn1Primitive toAsn1Primitive() {
        Asn1EncodableVector asn1EncodableVector = new Asn1EncodableVector();
        asn1EncodableVector.add(this.version);
        // Subject is written only when present, so a three-element input re-encodes as three
        // elements.
        if (this.subject != null) {
            asn1EncodableVector.add(this.subject);
        }
        asn1EncodableVector.add(this.algorithm);
        asn1EncodableVector.add(this.payload);
        return new DerSequence(asn1EncodableVector);
    }

    public AlgorithmIdentifier getAlgorithm() {
        return this.algorithm;
    }

    public Asn1Integer getVersion() {
        return this.version;
    }

    public Asn1Data getPayload() {
        return this.payload;
    }
}
