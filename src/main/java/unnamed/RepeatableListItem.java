/*
 * Builds an Android view that holds a variable number of repeated rows, each a RepeatableItem,
 * bounded by the rules' minimum and maximum selection counts. getView inflates the layout and sets
 * the icon, button text and title. It then creates one row per stored list value, or as many rows
 * as the minimum when no list is stored, and the add button appends empty rows. itemCount is the
 * shared tally read by the remove handler and by updateAddButton. Each add or remove path updates
 * it before calling updateAddButton, which hides the add button at the maximum and lets rows be
 * removed only above the minimum.
 */
package unnamed;

import kotlin.ranges.RangesKt;

import kotlin.collections.IntIterator;

import androidx.core.text.HtmlCompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import com.woma.driver.R;

public final class RepeatableListItem extends BaseCounterItem {
    /**
     * Number of rows shown. getView, the add click and the remove handler keep it in step with
     * getChildren; addItemView itself never changes it.
     */
    public int itemCount;
    public final Context context;
    public final ModifierRules rules;

    @Override
    @SuppressLint("InflateParams")
    public View getView() {
        // Inflated without a parent, so the root tag's layout params are not applied; the lint
        // warning for that is suppressed above.
        final View view = LayoutInflater.from(this.context).inflate(R.layout.quantity_list, null, false);
        int iconRes = IconResolver.resolveIconRes(this.rules);
        // The start image keeps the visibility set in the layout unless the rules name a known
        // icon.
        if(iconRes != 0) {
            Intrinsics.checkExpressionValueIsNotNull(view, "view");
            ImageView startImage = (ImageView)view.findViewById(R.id.imv_start);
            Intrinsics.checkExpressionValueIsNotNull(startImage, "view.imv_start");
            startImage.setVisibility(View.VISIBLE);
            ((ImageView)view.findViewById(R.id.imv_start)).setImageResource(iconRes);
        }

        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        TextView textView = (TextView)view.findViewById(R.id.tv_add_more);
        Intrinsics.checkExpressionValueIsNotNull(textView, "view.tv_add_more");
        textView.setText((CharSequence)this.rules.getButtonLabel());
        textView = (TextView)view.findViewById(R.id.tv_label);
        Intrinsics.checkExpressionValueIsNotNull(textView, "view.tv_label");
        CharSequence label;
        // isRequired may be null; only an explicit TRUE formats the title through a string
        // resource and parses the result as HTML.
        if(Intrinsics.areEqual(this.getItem().isRequired(), Boolean.TRUE)) {
            String formatted = this.context.getString(R.string.format_required, new Object[]{this.rules.getTitleLabel()});
            label = HtmlCompat.fromHtml(formatted, 0);
        } else {
            label = this.rules.getTitleLabel();
        }

        textView.setText(label);
        TextView labelView = (TextView)view.findViewById(R.id.tv_label);
        Intrinsics.checkExpressionValueIsNotNull(labelView, "view.tv_label");
        // The title is clipped to one line and ends with an ellipsis.
        labelView.setMaxLines(1);
        labelView = (TextView)view.findViewById(R.id.tv_label);
        Intrinsics.checkExpressionValueIsNotNull(labelView, "view.tv_label");
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        // The default row count is selectionMin, or 0 when it is unset.
        Integer selectionMin = this.rules.getSelectionMin();
        int count = 0;
        if(selectionMin != null) {
            count = selectionMin.intValue();
        }

        // A stored list of values overrides the minimum number of rows.
        Object value = this.getValue();
        boolean isList = value instanceof ArrayList;
        // Any value that is not an ArrayList, null included, leaves values null and the count at
        // the minimum. For example, a stored list of 3 gives 3 rows even when selectionMin is 1.
        ArrayList values = (ArrayList)(isList?value:null);
        if(values != null) {
            count = values.size();
        }

        // Runs index from 0 to count minus 1; a count of 0 adds no row.
        Iterator iterator = RangesKt.until(0, count).iterator();

        while(iterator.hasNext()) {
            int index = ((IntIterator)iterator).nextInt();
            // Each row gets the matching list element, or null when the row count comes from the
            // minimum alone.
            ArrayList items = (ArrayList)(isList?value:null);

            Object itemValue;
            if(items != null) {
                itemValue = items.get(index);
            } else {
                itemValue = null;
            }

            this.addItemView(view, itemValue);
        }

        // Set after the loop because addItemView leaves itemCount unchanged.
        this.itemCount = count;
        this.updateAddButton(view);
        ((TextView)view.findViewById(R.id.tv_add_more)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // A new row starts empty. The counter is raised before updateAddButton so the
                // maximum check sees the new total.
                RepeatableListItem.this.addItemView(view, (Object)null);
                ++RepeatableListItem.this.itemCount;
                RepeatableListItem.this.updateAddButton(view);
            }
        });
        return view;
    }

    /**
     * Creates a RepeatableItem for value, records it in getChildren, wires its action callback and
     * appends its view to list_items. The caller must adjust itemCount afterwards.
     */
    public final void addItemView(final View view, Object value) {
        final RepeatableItem viewAdd = new RepeatableItem(this.context, this.rules, this.getItem());
        viewAdd.setValue(value);
        this.getChildren().add(viewAdd);
        final View addedView = viewAdd.getView();
        viewAdd.setOnAction((Function1)(new Function1() {
            // Forwards the untyped call to the typed overload below.
            public Object invoke(Object arg) {
                return this.invoke((Pair)arg);
            }

            public final boolean invoke(Pair it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                // The first element of the pair selects the action, and the callback returns true
                // in every case.
                switch ((CounterAction) it.getFirst()) {
                    case REMOVE_VIEW: {
                        // A row is removed only if the count after removal stays at or above the
                        // minimum. With selectionMin 2 and 3 rows, remaining is 2 and the row
                        // goes; with 2 rows, remaining would be 1 and nothing happens.
                        int remaining = RepeatableListItem.this.itemCount - 1;
                        Integer selectionMin = RepeatableListItem.this.rules.getSelectionMin();
                        Integer minCount;
                        if (selectionMin != null) {
                            minCount = selectionMin;
                        } else {
                            minCount = 0;
                        }
                        if (remaining >= minCount) {
                            // The child list and the layout are changed together so both stay in
                            // step with itemCount.
                            RepeatableListItem.this.getChildren().remove(viewAdd);
                            ((LinearLayout) view.findViewById(R.id.list_items)).removeView(addedView);
                            --RepeatableListItem.this.itemCount;
                            RepeatableListItem.this.updateAddButton(view);
                        }
                        break;
                    }
                    case MODIFIER: {
                        // Modifier events go up to this item's own listener, if one is set, with
                        // an empty string as the second value.
                        Function1 listener = RepeatableListItem.this.getOnAction();
                        if (listener != null) {
                            listener.invoke(new Pair(CounterAction.MODIFIER, ""));
                        }
                        break;
                    }
                    default:
                        break;
                }

                return true;
            }
        }));
        ((LinearLayout) view.findViewById(R.id.list_items)).addView(addedView);
    }

    /**
     * Recomputes, from itemCount and the rules, whether the add button shows and whether rows can
     * be removed.
     */
    public final void updateAddButton(View view) {
        boolean removable = false;
        int count = this.itemCount;
        Integer selectionMax = this.rules.getSelectionMax();
        boolean canAdd;
        // The button is hidden only when the count equals selectionMax; with no maximum set it
        // always shows.
        if(selectionMax != null && count == selectionMax.intValue()) {
            canAdd = false;
        } else {
            canAdd = true;
        }

        byte visibility;
        TextView addMore;
        if(canAdd) {
            // 0 and 8 are the values of View.VISIBLE and View.GONE.
            visibility = 0;
            addMore = (TextView)view.findViewById(R.id.tv_add_more);
            Intrinsics.checkExpressionValueIsNotNull(addMore, "view.tv_add_more");
            addMore.setVisibility(visibility);
        } else {
            visibility = 8;
            addMore = (TextView)view.findViewById(R.id.tv_add_more);
            Intrinsics.checkExpressionValueIsNotNull(addMore, "view.tv_add_more");
            addMore.setVisibility(visibility);
        }

        ArrayList<BaseCounterItem> children = this.getChildren();
        count = this.itemCount;
        Integer selectionMin = this.rules.getSelectionMin();
        // Rows count as removable only when the count exceeds the minimum: 3 rows with
        // selectionMin 2 can be removed, 2 rows cannot. The flag is passed with every child to
        // setRemovable.
        if(count > (selectionMin != null?selectionMin.intValue():0)) {
            removable = true;
        }

        this.setRemovable(children, removable);
    }

    public final ModifierRules getRules() {
        return this.rules;
    }

    public RepeatableListItem(Context context, ModifierRules rules, MenuComponent item) {
        super(item);
        // Throws if any argument is null.
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(rules, "rules");
        Intrinsics.checkParameterIsNotNull(item, "item");
        this.context = context;
        this.rules = rules;
    }
}
