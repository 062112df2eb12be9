package unnamed

// Nulls sort before non-null values; identical references compare equal.
public inline fun <T : Comparable<*>> compareNullsFirst(
    itemCurrent: T?,
    item: T?
): Int {
    return when {
        // The same reference, including both null, compares as 0.
        itemCurrent === item -> 0
        itemCurrent == null -> -1
        item == null -> 1
        else -> (itemCurrent as Comparable<Any>).compareTo(item)
    }
}

/**
 * Returns a [Comparator] according to the natural order of the elements.
 */
public fun <T : Comparable<T>> naturalOrder(): Comparator<T> {
    // Returns a shared comparator, cast unchecked to the caller's T.
    return um1.a as Comparator<T>
}
