package unnamed;

/**
 * Sibling of ElementResolver: an element node whose type code and label ElementResolver looks up. No library is known to have this type and
 * ElementResolver calls none of its members, so it declares none.
 */
public interface ElementNode {
}
