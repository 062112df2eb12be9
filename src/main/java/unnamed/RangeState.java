package unnamed;

/**
 * Where a day cell of the month grid (MonthCellDescriptor) stands in a selected range of dates: outside any range,
 * its first day, a day within it, or its last day.
 */
public enum RangeState {
    NONE, FIRST, MIDDLE, LAST
}
