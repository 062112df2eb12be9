/*
 * Abstract ChartData base limited to data sets whose entries are Entry. Both constructors only
 * delegate to ChartData, the no-argument one without any sets.
 */
package unnamed;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class EntryDataSetBase<T extends IDataSet<? extends Entry>> extends ChartData<T> {
    public EntryDataSetBase() {

    }

    public EntryDataSetBase(List<T> sets) {
        super(sets);
    }
}
