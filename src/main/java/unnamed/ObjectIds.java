/*
 * Constant object identifiers, each made by appending sub-arcs to one fixed root with branch.
 * Three constants come from static helper methods that also build other branches and discard them,
 * so only the returned identifier is kept.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface ObjectIds {

    /**
     * Must stay declared first: interface fields initialize in textual order and every later
     * constant reads ROOT.
     */
    ASN1ObjectIdentifier ROOT = new ASN1ObjectIdentifier("1.2.643.2.2");

    ASN1ObjectIdentifier ARC_9 = ROOT.branch("9");
    ASN1ObjectIdentifier ARC_10 = ROOT.branch("10");
    ASN1ObjectIdentifier ARC_13_0 = ROOT.branch("13.0");
    ASN1ObjectIdentifier ARC_13_1 = ROOT.branch("13.1");
    ASN1ObjectIdentifier ARC_21 = ROOT.branch("21");
    ASN1ObjectIdentifier ARC_31_0 = ROOT.branch("31.0");
    ASN1ObjectIdentifier ARC_31_1 = ROOT.branch("31.1");
    ASN1ObjectIdentifier ARC_31_2 = ROOT.branch("31.2");
    ASN1ObjectIdentifier ARC_31_3 = ROOT.branch("31.3");
    ASN1ObjectIdentifier ARC_31_4 = ROOT.branch("31.4");
    ASN1ObjectIdentifier ARC_20 = ROOT.branch("20");

    ASN1ObjectIdentifier ARC_19 = ROOT.branch("19");
    ASN1ObjectIdentifier ARC_4 = ROOT.branch("4");
    ASN1ObjectIdentifier ARC_3 = ROOT.branch("3");

    ASN1ObjectIdentifier ARC_30_1 = ROOT.branch("30.1");

    ASN1ObjectIdentifier ARC_32_2 = ROOT.branch("32.2");
    ASN1ObjectIdentifier ARC_32_3 = ROOT.branch("32.3");

    /**
     * Taken from the helper below rather than a direct branch call.
     */
    ASN1ObjectIdentifier ARC_33_1 = initArc33_1();

    // The preceding branches are built but not kept
    static ASN1ObjectIdentifier initArc33_1() {
        ROOT.branch("32.4");
        ROOT.branch("32.5");
        return ROOT.branch("33.1");
    }

    ASN1ObjectIdentifier ARC_35_1 = initArc35_1();

    /**
     * Works like initArc33_1: the first two branches are dropped and only the last one is
     * returned.
     */
    static ASN1ObjectIdentifier initArc35_1() {
        ROOT.branch("33.2");
        ROOT.branch("33.3");
        return ROOT.branch("35.1");
    }

    ASN1ObjectIdentifier ARC_35_2 = ROOT.branch("35.2");
    ASN1ObjectIdentifier ARC_35_3 = ROOT.branch("35.3");
    ASN1ObjectIdentifier ARC_36_0 = ROOT.branch("36.0");
    ASN1ObjectIdentifier ARC_36_1 = ROOT.branch("36.1");

    /**
     * Initialized after ARC_36_0 and ARC_36_1, whose sub-arcs the helper builds again and
     * discards.
     */
    ASN1ObjectIdentifier ARC_96 = initArc96();

    static ASN1ObjectIdentifier initArc96() {
        // These duplicate ARC_36_0 and ARC_36_1, but the results are not stored.
        ROOT.branch("36.0");
        ROOT.branch("36.1");
        return ROOT.branch("96");
    }

    ASN1ObjectIdentifier ARC_98 = ROOT.branch("98");
}
