package unnamed

/** What a modifier row reports to its owner through [BaseCounterItem.callback]. */
enum class CounterAction {
    /** A check box was toggled (payload: the new state). */
    CHECK,
    /** The row's button or counter was used (payload: the count or a label). */
    CLICK,
    /** A modifier of the row changed. */
    MODIFIER,
    /** A sheet of the row was closed. */
    BACK,
    /** An uploaded photo was removed. */
    DELETE,
    /** A text field was edited (payload: the text). */
    CHANGE,
    /** A repeated row of a list row asked to be removed. */
    REMOVE_VIEW
}
