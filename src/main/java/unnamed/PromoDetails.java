/*
 * Serializable bean holding a promo code, its type and a list of per-currency values, with plain
 * getters and setters and no validation.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public final class PromoDetails implements Serializable {
    public String promoCode;
    public String type;
    /**
     * Serializing an instance also needs the list object and its Balance elements to be
     * serializable at run time.
     */
    public List<Balance> valueByCurrencies;

    public final String getPromoCode() {
        return this.promoCode;
    }

    public final String getType() {
        return this.type;
    }

    public final List<Balance> getValueByCurrencies() {
        return this.valueByCurrencies;
    }

    public final void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setValueByCurrencies(List<Balance> valueByCurrencies) {
        this.valueByCurrencies = valueByCurrencies;
    }
}
