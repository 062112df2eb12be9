package unnamed;

/**
 * Sibling of ElementResolver: a table definition that ElementResolver finds by name. No library is known to have this type and
 * ElementResolver calls none of its members, so it declares none.
 */
public interface TableDef {
}
