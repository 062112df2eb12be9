package unnamed;

/**
 * Sibling of ElementResolver: an operation that ElementResolver lists for a name. No library is known to have this type and
 * ElementResolver calls none of its members, so it declares none.
 */
public interface Operation {
}
