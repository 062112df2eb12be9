package unnamed;

/**
 * Sibling of ElementResolver: a column definition that ElementResolver finds in a table. No library is known to have this type and
 * ElementResolver calls none of its members, so it declares none.
 */
public interface ColumnDef {
}
