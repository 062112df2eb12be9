package unnamed;

public interface ObjectIds {

    /**
     * Interface fields initialize in declaration order, so ROOT must stay first because every arc
     * below calls branch on it.
     */
    Asn1Enumerated ROOT = new Asn1Enumerated("1.2.643.2.2");

    Asn1Enumerated ARC_9 = ROOT.branch("9");
    Asn1Enumerated ARC_10 = ROOT.branch("10");
    Asn1Enumerated ARC_13_0 = ROOT.branch("13.0");
    Asn1Enumerated ARC_13_1 = ROOT.branch("13.1");
    Asn1Enumerated ARC_21 = ROOT.branch("21");
    Asn1Enumerated ARC_31_0 = ROOT.branch("31.0");
    Asn1Enumerated ARC_31_1 = ROOT.branch("31.1");
    Asn1Enumerated ARC_31_2 = ROOT.branch("31.2");
    Asn1Enumerated ARC_31_3 = ROOT.branch("31.3");
    Asn1Enumerated ARC_31_4 = ROOT.branch("31.4");
    Asn1Enumerated ARC_20 = ROOT.branch("20");

    Asn1Enumerated ARC_19 = ROOT.branch("19");
    Asn1Enumerated ARC_4 = ROOT.branch("4");
    Asn1Enumerated ARC_3 = ROOT.branch("3");

    Asn1Enumerated ARC_30_1 = ROOT.branch("30.1");

    Asn1Enumerated ARC_32_2 = ROOT.branch("32.2");
    Asn1Enumerated ARC_32_3 = ROOT.branch("32.3");

    Asn1Enumerated ARC_33_1 = initArc33_1();

    // The preceding branches are built but not kept
    static Asn1Enumerated initArc33_1() {
        ROOT.branch("32.4");
        ROOT.branch("32.5");
        return ROOT.branch("33.1");
    }

    Asn1Enumerated ARC_35_1 = initArc35_1();

    /**
     * "33.2" and "33.3" are built here and dropped. Only the "35.1" branch is kept.
     */
    static Asn1Enumerated initArc35_1() {
        ROOT.branch("33.2");
        ROOT.branch("33.3");
        return ROOT.branch("35.1");
    }

    Asn1Enumerated ARC_35_2 = ROOT.branch("35.2");
    Asn1Enumerated ARC_35_3 = ROOT.branch("35.3");
    Asn1Enumerated ARC_36_0 = ROOT.branch("36.0");
    Asn1Enumerated ARC_36_1 = ROOT.branch("36.1");

    Asn1Enumerated ARC_96 = initArc96();

    /**
     * "36.0" and "36.1" are built again here and dropped. ARC_36_0 and ARC_36_1 keep the earlier
     * results.
     */
    static Asn1Enumerated initArc96() {
        ROOT.branch("36.0");
        ROOT.branch("36.1");
        return ROOT.branch("96");
    }

    Asn1Enumerated ARC_98 = ROOT.branch("98");
}
