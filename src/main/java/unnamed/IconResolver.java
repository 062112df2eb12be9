/*
 * Maps the icon name held by a rules object to a drawable resource id, with 0 meaning no icon.
 * RepeatableListItem tests for 0 before it shows an image.
 */
package unnamed;

import com.woma.driver.R;

import kotlin.jvm.internal.Intrinsics;

public final class IconResolver {
    public static final int resolveIconRes(ModifierRules receiver$0) {
        Intrinsics.checkParameterIsNotNull(receiver$0, "$this$icon");
        String icon = receiver$0.getIcon();
        // A null icon and any name not listed both give 0, so callers need no separate null
        // handling.
        if (icon != null) {
            switch (icon) {
                case "qup-kg":
                    return R.drawable.ic_qup_kg;
                case "qup-cash":
                    return R.drawable.ic_qup_cash;
                // Both of these names share the box drawable.
                case "qup-box-icon":
                case "qup-box":
                    return R.drawable.ic_qup_box;
                case "qup-wallet":
                    return R.drawable.ic_qup_wallet;
                case "qup-cod":
                    return R.drawable.ic_qup_cod;
                case "qup-cop":
                    return R.drawable.ic_qup_cop;
                case "qup-promo":
                    return R.drawable.ic_qup_promo;
                case "qup-ruler":
                    return R.drawable.ic_qup_ruler;
                default:
                    return 0;
            }
        }
        return 0;
    }
}
