// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by the registry): a set of
// entries drawn together (a line, a group of bars).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
}
