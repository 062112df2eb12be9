/*
 * Contract for comparing element nodes, looking up operations, tables and columns by name, and
 * reading type codes and labels.
 */
package unnamed;

public interface ElementResolver {

    boolean areEquivalent(ElementNode first, ElementNode second);

    Operation[] getOperationsFor(String name);

    TableDef getTableByName(String name);

    int getTypeCode(ElementNode element);

    ColumnDef findColumn(TableDef table, String name);

    String getLabel(ElementNode element);
}
