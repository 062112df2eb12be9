package unnamed;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Limits the element type to data sets of Entry subclasses.
 */
public abstract class EntryDataSetBase<T extends IDataSet<? extends Entry>> extends DataSetBase<T> {
    public EntryDataSetBase() {

    }

    public EntryDataSetBase(List<T> sets) {
        super(sets);
    }
}
