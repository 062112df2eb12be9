package unnamed;

public abstract class LookupFactory {

  /**
   * Single abstract hook; each subclass decides what the owner and string resolve to.
   */
  public abstract Asn1Primitive resolve(Asn1Enumerated owner, String buckets);

}
