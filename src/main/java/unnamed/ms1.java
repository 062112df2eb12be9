/*
 * Declares no members of its own; it only joins superclass ns1 with interface iv1.
 */
package unnamed;

public abstract class ms1 extends ns1 implements iv1 {

}
