/*
 * Builds the display row for one menu component. It inflates a layout and shows the item's title.
 * It shows a formatted price only when the item has one, and a subtitle only when the item has a
 * value. The context is kept for inflation; rules is null-checked.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import com.woma.driver.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

public final class ProductItemView extends BaseCounterItem {
  public final Context context;

  public ProductItemView(Context context, ModifierRules rules,
                  MenuComponent item) {
    super(item);
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(rules, "rules");
    Intrinsics.checkNotNullParameter(item, "item");
    this.context = context;
  }

  @Override
  @SuppressLint({"InflateParams"})
  public View getView() {
    // A null parent with attach false means no parent layout params are applied, which the
    // InflateParams suppression covers.
    View view = LayoutInflater.from(this.context).inflate(R.layout.item_display, null, false);
    Intrinsics.checkNotNullExpressionValue(view, "view");
    TextView textView = view.findViewById(R.id.tv_title);
    Intrinsics.checkNotNullExpressionValue(textView, "view.tv_title");
    textView.setText(getItem().getTitle());
    Price price = getItem().getPrice();
    // With a price the view is made visible and filled; without one it is set to GONE so it takes
    // no layout space.
    if (price != null) {
      TextView textView2 = view.findViewById(R.id.tv_price);
      Intrinsics.checkNotNullExpressionValue(textView2, "view.tv_price");
      textView2.setVisibility(View.VISIBLE);
      TextView textView3 = view.findViewById(R.id.tv_price);
      Intrinsics.checkNotNullExpressionValue(textView3, "view.tv_price");
      textView3.setText(MoneyFormatter.Companion.format(price.getIso(), price.getValue()));
    } else {
      TextView textView4 = view.findViewById(R.id.tv_price);
      Intrinsics.checkNotNullExpressionValue(textView4, "view.tv_price");
      textView4.setVisibility(View.GONE);
    }
    Object value = getItem().getValue();
    // A null value leaves the subtitle view with the visibility and text it was inflated with.
    if (value != null) {
      TextView textView5 = view.findViewById(R.id.tv_sub_title);
      Intrinsics.checkNotNullExpressionValue(textView5, "view.tv_sub_title");
      textView5.setVisibility(View.VISIBLE);
      String fieldType = getItem().getFieldType();
      // Only a fieldType exactly equal to PriceCurrency takes this branch, where the value is read
      // as JSON for a Price.
      if (fieldType != null && fieldType.hashCode() == 627563610 && fieldType.equals("PriceCurrency")) {
        try {
          // value.toString() must be Price JSON; any parse or formatting exception is caught, and
          // the subtitle stays visible with its inflated text.
          Price price2 = (Price) new Gson().fromJson(value.toString(), Price.class);
          TextView textView6 = view.findViewById(R.id.tv_sub_title);
          Intrinsics.checkNotNullExpressionValue(textView6, "view.tv_sub_title");
          textView6.setText(MoneyFormatter.Companion.format(price2.getIso(), price2.getValue()));
        } catch (Exception e) {
        }
      } else {
        TextView textView7 = view.findViewById(R.id.tv_sub_title);
        Intrinsics.checkNotNullExpressionValue(textView7, "view.tv_sub_title");
        // Every other field type, including a null one, shows the value's string form unchanged.
        textView7.setText(value.toString());
      }
    }
    return view;
  }
}
