package unnamed;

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
    NullChecks.checkParameter(context, "context");
    NullChecks.checkParameter(rules, "rules");
    NullChecks.checkParameter(item, "item");
    this.context = context;
  }

  @Override
  @SuppressLint({"InflateParams"})
  public View getView() {
    // Inflated with no parent, so the root's layout params are not applied, hence the lint
    // suppression.
    View view = LayoutInflater.from(this.context).inflate(LayoutIds.item_display, null, false);
    NullChecks.checkExpression(view, "view");
    TextView textView = view.findViewById(ViewIds2.tv_title);
    NullChecks.checkExpression(textView, "view.tv_title");
    textView.setText(getItem().getTitle());
    Price price = getItem().getPrice();
    // Without a price, the price view is removed from layout entirely.
    if (price != null) {
      TextView textView2 = view.findViewById(ViewIds2.tv_price);
      NullChecks.checkExpression(textView2, "view.tv_price");
      textView2.setVisibility(View.VISIBLE);
      TextView textView3 = view.findViewById(ViewIds2.tv_price);
      NullChecks.checkExpression(textView3, "view.tv_price");
      textView3.setText(MoneyFormatter.Companion.format(price.getIso(), price.getValue()));
    } else {
      TextView textView4 = view.findViewById(ViewIds2.tv_price);
      NullChecks.checkExpression(textView4, "view.tv_price");
      textView4.setVisibility(View.GONE);
    }
    Object value = getItem().getValue();
    // A null value leaves the subtitle as the layout defines it.
    if (value != null) {
      TextView textView5 = view.findViewById(ViewIds2.tv_sub_title);
      NullChecks.checkExpression(textView5, "view.tv_sub_title");
      textView5.setVisibility(View.VISIBLE);
      String fieldType = getItem().getFieldType();
      // The hash test is only a cheap pre-check and equals decides. The number must equal the
      // literal's hashCode or this branch is never taken.
      if (fieldType != null && fieldType.hashCode() == 627563610 && fieldType.equals("PriceCurrency")) {
        try {
          // The value's string form is parsed as Price JSON. Any parse failure or null result is
          // swallowed, and the subtitle stays visible with the layout's text.
          Price price2 = (Price) new Gson().fromJson(value.toString(), Price.class);
          TextView textView6 = view.findViewById(ViewIds2.tv_sub_title);
          NullChecks.checkExpression(textView6, "view.tv_sub_title");
          textView6.setText(MoneyFormatter.Companion.format(price2.getIso(), price2.getValue()));
        } catch (Exception e) {
        }
      } else {
        TextView textView7 = view.findViewById(ViewIds2.tv_sub_title);
        NullChecks.checkExpression(textView7, "view.tv_sub_title");
        textView7.setText(value.toString());
      }
    }
    return view;
  }
}
