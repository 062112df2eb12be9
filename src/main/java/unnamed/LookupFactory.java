/*
 * Abstract hook that yields an ASN.1 primitive from an object identifier and a string.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

public abstract class LookupFactory {

  public abstract ASN1Primitive resolve(ASN1ObjectIdentifier owner, String buckets);

}
