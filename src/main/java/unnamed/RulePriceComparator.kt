/*
 * Orders menu components ascending by the value of their first compare price. A component with no
 * rules or no compare price counts as Double.MAX_VALUE and sorts last.
 */
package unnamed

class RulePriceComparator : Comparator<MenuComponent> {

    override fun compare(
        left: MenuComponent,
        right: MenuComponent
    ): Int {

        val leftValue =
            left.rules?.priceToCompare
                ?.getOrNull(0)
                ?.value ?: Double.MAX_VALUE

        val rightValue =
            right.rules?.priceToCompare
                ?.getOrNull(0)
                ?.value ?: Double.MAX_VALUE

        return leftValue.compareTo(rightValue)
    }
}
