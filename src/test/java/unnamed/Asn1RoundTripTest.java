/*
 * Builds ASN.1 inputs with BouncyCastle's DER and BER classes and parses them through the
 * project's structure classes. It then checks the parsed fields and that re-encoding gives the
 * expected bytes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.math.BigInteger;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.ua.DSTU4145BinaryField;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.V2Form;
import org.junit.Test;

/** Encode/decode round trips through the built ASN.1 copies. */
public class Asn1RoundTripTest {
    /**
     * Wraps the items, in the given order, in one DER SEQUENCE and returns its encoding, the outer
     * layer each getInstance here parses.
     */
    private static byte[] der(ASN1Encodable... items) throws Exception {
        return new DERSequence(items).getEncoded();
    }

    /** The explicit [0] version is read from inside the tag (parsing the tag itself throws). */
    @Test
    public void tbsStructureReadsAndRewritesAnExplicitVersion() throws Exception {
        // The integer 7 sits fifth, after another integer holding 1, so getCounter returning 7
        // shows it reads that position and not the earlier integer.
        byte[] in = der(new DERTaggedObject(true, 0, new ASN1Integer(1)),
                new DSTU4145BinaryField(163, 3, 6, 7), new ASN1Integer(1), new DEROctetString(new byte[] {5}),
                new ASN1Integer(7), new DEROctetString(new byte[] {9}));
        TbsStructure t = TbsStructure.getInstance(in);
        assertEquals(BigInteger.ONE, t.version);
        assertEquals(BigInteger.valueOf(7), t.getCounter());
        // Equal bytes mean the version is written back inside the explicit [0], not bare or
        // implicitly tagged.
        assertArrayEquals(in, t.getEncoded());
    }

    @Test
    public void authorityKeyIdentifierWritesItsImplicitFieldsInTagOrder() throws Exception {
        // The input puts serial [2] before keyId [0], but the expected bytes put keyId first, so
        // output follows tag number, not input order.
        DERTaggedObject serial = new DERTaggedObject(false, 2, new ASN1Integer(5));
        DERTaggedObject keyId = new DERTaggedObject(false, 0, new DEROctetString(new byte[] {1, 2}));
        AuthorityKeyIdentifier aki = AuthorityKeyIdentifier.getInstance(der(serial, keyId));
        // No [1] element is present, so the issuer field stays null.
        assertNull(aki.authorityCertIssuer);
        assertArrayEquals(der(keyId, serial), aki.getEncoded());
        // The key id bytes {1, 2} print as 0102; the serial, though present, does not appear in
        // the text.
        assertEquals("AuthorityKeyIdentifier: KeyID(0102)", aki.toString());
    }

    /** Four elements put the optional object id at index 1 and shift the rest; 2 or 5 are rejected. */
    @Test
    public void algorithmSequenceShiftsPastTheOptionalObjectId() throws Exception {
        AlgorithmIdentifier sha1 = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption);
        // Index 0 is an enumerated, index 1 the optional object id, index 2 the algorithm and
        // index 3 a bit string, so getAlgorithm must read index 2.
        byte[] in = der(new ASN1Enumerated(2), PKCSObjectIdentifiers.data, sha1, new DERBitString(new byte[] {3}));
        AlgorithmSequence s = AlgorithmSequence.getInstance(in);
        assertEquals(sha1, s.getAlgorithm());
        assertArrayEquals(in, s.getEncoded());
        // Two elements, enumerated then algorithm, are refused rather than read with the algorithm
        // at index 1.
        byte[] two = der(new ASN1Enumerated(0), sha1);
        assertThrows(IllegalArgumentException.class, () -> AlgorithmSequence.getInstance(two));
    }

    /** An implicit [1] set without [0] fills only the second optional field and re-encodes unchanged. */
    @Test
    public void tbsSequenceKeepsOptionalImplicitSetsApart() throws Exception {
        DERSet one = new DERSet(new ASN1Integer(1));
        // Built as BER, so the final comparison is against BER bytes; the implicit [1] replaces
        // the set's own tag, and the parser must rebuild a set from it.
        byte[] in = new BERSequence(new ASN1Encodable[] {new ASN1Integer(1), new DERSet(),
                new ContentInfo(PKCSObjectIdentifiers.data, null), new DERTaggedObject(false, 1, one), new DERSet()})
                .getEncoded();
        TbsSequence s = TbsSequence.fromObject(ASN1Primitive.fromByteArray(in));
        // With no [0] element, the first optional field stays null instead of taking the [1] set.
        assertNull(s.getTaggedField0());
        assertEquals(one, s.getTaggedField1());
        assertArrayEquals(in, s.getEncoded());
    }

    /** The V2Form choice travels as implicit [0] and is read back from the tagged object. */
    @Test
    public void valueHolderTagsTheV2FormChoice() throws Exception {
        V2Form form = new V2Form(new GeneralNames(new GeneralName(GeneralName.dNSName, "example.org")));
        ValueHolder back = ValueHolder.getInstance(ASN1Primitive.fromByteArray(new ValueHolder(form).getEncoded()));
        assertEquals(form, back.getValue());
    }
}
