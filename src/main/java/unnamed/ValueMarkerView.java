/*
 * Chart marker view that shows the y value of the highlighted entry, formatted as money in the
 * currency named by iso. The marker is centred above the touched point.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.woma.driver.R;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

@SuppressLint("ViewConstructor")
public final class ValueMarkerView extends MarkerView {
    /**
     * Maps view id to view, created on first use. Looked-up views are kept here so later refreshes
     * skip the search.
     */
    public HashMap viewCache;
    public final String iso;

    public ValueMarkerView(Context context, String str) {
        super(context, R.layout.report_value_item);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(str, "iso");
        this.iso = str;
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        Intrinsics.checkNotNullParameter(entry, "e");
        TextView textView = (com.mivitra.lib.ui.TextView) findCachedView(R.id.tvValue);
        Intrinsics.checkNotNullExpressionValue(textView, "tvValue");
        // The text is set before the super call, so the base class refreshes with the new value
        // already in place.
        textView.setText(CurrencyFormatter.MoneyFormatter.format(this.iso, entry.getY()));
        super.refreshContent(entry, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifts the marker left by half its width and up by its full height. For example, a 120
        // by 40 marker gets an offset of (-60, -40). Integer division rounds odd widths, so 121
        // gives -60.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        // A null result is stored too, but the null check above treats it as a miss, so an id that
        // is absent is looked up again on every call.
        View viewFindViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), viewFindViewById);
        return viewFindViewById;
    }
}
