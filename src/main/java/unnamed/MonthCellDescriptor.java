/*
 * Describes one day cell of a month calendar: its date, its integer value and flags for current
 * month, selectable, today, selected and highlighted, along with a range state. The date, value
 * and the current-month, selectable and today flags are final. Selection and range state have
 * setters. isHighlighted is a public non-final field, but it has no setter.
 */
package unnamed;

import java.util.Date;

public class MonthCellDescriptor {

    public final Date date;
    public final boolean isCurrentMonth;
    public final boolean isSelectable;
    public boolean isHighlighted;
    public boolean isSelected;
    public final boolean isToday;
    public final int value;
    public RangeState rangeState;

    /**
     * The parameter order differs from the field order: isSelected comes before isToday, which
     * comes before isHighlighted. Callers passing positional booleans must follow this signature,
     * or the flags end up swapped silently.
     */
    public MonthCellDescriptor(Date date, boolean isCurrentMonth, boolean isSelectable, boolean isSelected,
                               boolean isToday, boolean isHighlighted, int value,
                               RangeState rangeState) {
        this.date = date;
        this.isCurrentMonth = isCurrentMonth;
        this.isSelectable = isSelectable;
        this.isHighlighted = isHighlighted;
        this.isSelected = isSelected;
        this.isToday = isToday;
        this.value = value;
        this.rangeState = rangeState;
    }

    public Date getDate() {
        return date;
    }

    public RangeState getRangeState() {
        return rangeState;
    }

    public int getValue() {
        return value;
    }

    public boolean isCurrentMonth() {
        return isCurrentMonth;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isToday() {
        return isToday;
    }

    public void setRangeState(RangeState rangeState) {
        this.rangeState = rangeState;
    }

    /**
     * Only the field changes here; the range state is left as it is and must be updated separately
     * through setRangeState.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Fields are printed in a fixed order, and rangeState appears through its own toString.
     */
    @Override public String toString() {
        return "MonthCellDescriptor{"
                + "date="
                + date
                + ", value="
                + value
                + ", isCurrentMonth="
                + isCurrentMonth
                + ", isSelected="
                + isSelected
                + ", isToday="
                + isToday
                + ", isSelectable="
                + isSelectable
                + ", isHighlighted="
                + isHighlighted
                + ", rangeState="
                + rangeState
                + '}';
    }
}
