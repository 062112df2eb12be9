/*
 * Serializable delivery order: a pickup stop, lists of recipient and merchant stops, and two cash
 * flags. Each Stop has a status string and optional menu data whose selected items are
 * string-keyed maps. Cash-on-delivery and cash-on-pickup values are found by fieldKey and read by
 * fieldType, and PriceCurrency values are parsed from JSON into Price with Gson. At order level,
 * methods count active recipients and remove finished ones through CompletedStatusFilter. Others
 * sum per-stop price fields into one formatted total, using the first currency code found.
 */
package unnamed;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ShipmentOrder implements Serializable {
    /**
     * These literals also appear in getSize and CompletedStatusFilter, so changing a value here
     * means changing it there too.
     */
    public final static String BOOKED = "booked";
    public final static String ARRIVED = "arrived";
    public final static String DELIVERED = "delivered";
    public final static String COMPLETED = "completed";
    public final static String BUYER = "buyer";
    public final static String MERCHANT = "merchant";
    public final static String RECIPIENT = "recipient";
    public final static String SENDER = "sender";
    public Stop pickup;
    public ArrayList<Stop> recipients;
    public ArrayList<Stop> merchants;
    /**
     * Plain flags, independent of the per-stop menu values that isCOD and isCOP read.
     */
    public boolean cashOnPickUp;
    public boolean cashOnDelivery;
    /**
     * Codes returned by Stop.getStatusInt. Status "noShow" has a code here but no string constant.
     */
    private final static int BOOKED_INT = 3;
    private final static int DELIVERED_INT = 16;
    private final static int COMPLETED_INT = 7;
    private final static int ARRIVED_INT = 17;
    private final static int NO_SHOW_INT = 9;

    public ShipmentOrder() {
    }

    public final static class Stop implements Serializable {
        public String name;
        public String phone;
        public Address2 address;
        public MenuData menuData;
        public String status;
        public Integer order;

        public Stop() {}

        /**
         * Maps a known status to its code, for example "arrived" gives 17 and "noShow" gives 9. A
         * null status or any other string gives null. A switch on a String uses equals, so
         * "Booked" does not match.
         */
        public final Integer getStatusInt() {
            if (status != null) {
                switch (status) {
                    case COMPLETED:
                        return ShipmentOrder.COMPLETED_INT;
                    case BOOKED:
                        return ShipmentOrder.BOOKED_INT;
                    case ARRIVED:
                        return ShipmentOrder.ARRIVED_INT;
                    case DELIVERED:
                        return ShipmentOrder.DELIVERED_INT;
                    case "noShow":
                        return ShipmentOrder.NO_SHOW_INT;
                }
            }
            return null;
        }

        public final boolean isCOD() {
            // Checks the selected item keyed "cashOnDelivery" using the rules in checkEnableField.
            return checkEnableField("cashOnDelivery");
        }

        public final boolean isCOP() {
            return checkEnableField("cashOnPickup");
        }

        /**
         * Reads the selected item for key according to its fieldType. PriceCurrency is true when
         * the parsed amount is above zero. String is true only for the exact text "true". Bool is
         * true only for Boolean true. Double is true for a value above zero. A missing item, a
         * null fieldValue or any other type gives false.
         */
        public final boolean checkEnableField(String key) {
            HashMap<String, Object> data = getDataFromMenu(key);
            boolean enabled;
            if (data != null) {
                Object fieldValue = data.get("fieldValue");
                if (fieldValue == null) {
                    return false;
                }
                if (Intrinsics.areEqual(data.get("fieldType"), "PriceCurrency")) {
                    // fieldValue.toString() is parsed as JSON. Text that is not valid JSON makes
                    // Gson throw instead of returning false.
                    Price price = new Gson().fromJson(fieldValue.toString(), Price.class);
                    enabled = price.getValue() > (double)0;
                } else if (Intrinsics.areEqual(data.get("fieldType"), "String")) {
                    enabled = !(fieldValue instanceof String) ? false : Intrinsics.areEqual(fieldValue, "true");
                } else if (Intrinsics.areEqual(data.get("fieldType"), "Bool")) {
                    enabled = Intrinsics.areEqual(!(fieldValue instanceof Boolean) ? false : fieldValue, true);
                } else {
                    if (!Intrinsics.areEqual(data.get("fieldType"), "Double")) {
                        return false;
                    }

                    // A number held as Integer or Long is not a Double, so it counts as 0.0 and
                    // gives false.
                    double fieldValueDouble = !(fieldValue instanceof Double) ? 0.0 : (Double)fieldValue;
                    enabled = fieldValueDouble > (double)0;
                }
            } else {
                enabled = false;
            }

            return enabled;
        }

        /**
         * Only a PriceCurrency item yields text, formatted from its parsed currency code and
         * amount. Any other type, a missing item or a null fieldValue gives null.
         */
        public final String getFieldValue(String key) {
            HashMap<String, Object> data = getDataFromMenu(key);
            if (data != null) {
                Object fieldValue = data.get("fieldValue");
                if (fieldValue != null) {
                    if (Intrinsics.areEqual(data.get("fieldType"), "PriceCurrency")) {
                        Price price = new Gson().fromJson(fieldValue.toString(), Price.class);
                        return CurrencyFormatter.MoneyFormatter.format(price.getIso(), price.getValue());
                    }
                }
            }

            return null;
        }

        public final String getItemValue() {
            // The pickup amount wins. The delivery amount is used only when the pickup amount is
            // null.
            String value = this.getAmountCOP();
            if (value == null) {
                value = this.getAmountCOD();
            }

            return value;
        }

        public final Address2 getAddress() {
            return this.address;
        }

        public final void setAddress(Address2 address) {
            this.address = address;
        }

        public final MenuData getMenuData() {
            return this.menuData;
        }

        public final void setMenuData(MenuData menuData) {
            this.menuData = menuData;
        }

        public final String getStatus() {
            return this.status;
        }

        public final void setStatus(String status) {
            this.status = status;
        }

        public final String getName() {
            return this.name;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final String getPhone() {
            return this.phone;
        }

        public final void setPhone(String phone) {
            this.phone = phone;
        }

        public final Integer getOrder() {
            return this.order;
        }

        public final void setOrder(Integer order) {
            this.order = order;
        }

        // Returns the first selected menu item whose "fieldKey" matches the given key
        public final HashMap<String, Object> getDataFromMenu(String key) {
            MenuData menuData = this.menuData;
            if (menuData != null) {
                ArrayList<HashMap<String, Object>> selectedItems = menuData.getSelectedItems();
                // Null menuData, null selectedItems, or no item whose fieldKey equals key all give
                // null.
                if (selectedItems != null) {
                    for (HashMap<String, Object> item : selectedItems) {
                        if (Intrinsics.areEqual(item.get("fieldKey"), key)) {
                            return item;
                        }
                    }
                    return null;
                }
            }
            return null;
        }

        public final String getAmountCOD() {
            return this.getFieldValue("cashOnDelivery");
        }

        public final String getAmountCOP() {
            return this.getFieldValue("cashOnPickup");
        }
    }

    /**
     * The menu id plus the chosen items. Stop reads each item through its fieldKey, fieldType and
     * fieldValue entries.
     */
    public final static class MenuData implements Serializable {
        public String menuId;
        public ArrayList<HashMap<String, Object>> selectedItems;

        public final String getMenuId() {
            return this.menuId;
        }

        public final void setMenuId(String menuId) {
            this.menuId = menuId;
        }

        public final ArrayList<HashMap<String, Object>> getSelectedItems() {
            return this.selectedItems;
        }

        public final void setSelectedItems(ArrayList<HashMap<String, Object>> selectedItems) {
            this.selectedItems = selectedItems;
        }
    }

    /**
     * Has no members; created once when the class is loaded.
     */
    public final static Companion Companion = new Companion((DefaultConstructorMarker)null);

    /** Public Properties */

    public final ArrayList<Stop> getRecipients() {
        return this.recipients;
    }

    public final void setRecipients(ArrayList<Stop> v) {
        this.recipients = v;
    }

    public final Stop getPickup() {
        return this.pickup;
    }

    public final void setPickup(Stop v) {
        this.pickup = v;
    }

    public final ArrayList<Stop> getMerchants() {
        return this.merchants;
    }

    public final void setMerchants(ArrayList<Stop> v) {
        this.merchants = v;
    }

    public final boolean getCashOnPickUp() {
        return this.cashOnPickUp;
    }

    public final void setCashOnPickUp(boolean v) {
        this.cashOnPickUp = v;
    }

    public final boolean getCashOnDelivery() {
        return this.cashOnDelivery;
    }

    public final void setCashOnDelivery(boolean v) {
        this.cashOnDelivery = v;
    }

    // Number of recipients that are still active; 1 when there are none
    public final int getSize() {
        // A null or empty list gives 1, but a non-empty list with no active stop gives 0. For
        // example, recipients with statuses booked, completed and null count as 1.
        if (this.recipients != null && !this.recipients.isEmpty()) {
            ArrayList<Stop> activeStops = new ArrayList<>();
            for (Stop stop : this.recipients) {
                // contains uses equals, so a null status is never counted.
                if (java.util.Arrays.asList("booked", "arrived", "delivered").contains(stop.getStatus())) {
                    activeStops.add(stop);
                }
            }
            return activeStops.size();
        }
        return 1;
    }

    public final boolean isShopForYou() {
        // True once merchants holds at least one stop.
        return !(this.merchants == null || this.merchants.isEmpty());
    }

    public final void removeCompleted() {
        // Removes in place each recipient whose status is set and is not booked, arrived or
        // delivered. Recipients with a null status stay in the list, but getSize does not count
        // them.
        if (this.recipients != null && !this.recipients.isEmpty()) {
            kotlin.collections.CollectionsKt.removeAll(recipients, CompletedStatusFilter.INSTANCE);
        }

    }

    /**
     * Sums the cashOnDelivery price of each recipient in the currency of the first price that has
     * a code. For example, amounts 10 and 5.5 give 15.5 passed to MoneyFormatter with that code.
     * Codes of later prices are not compared. Returns null when recipients is null or no price has
     * a code.
     */
    public final String getTotalAmountCOD() {
        if (recipients == null) {
            return null;
        }
        ArrayList<HashMap<String, Object>> values = new ArrayList<>(recipients.size());
        for (Stop stop : recipients) {
            // Stops with no matching item add null here; getPriceValues drops those.
            values.add(stop.getDataFromMenu("cashOnDelivery"));
        }
        ArrayList<Price> prices = getPriceValues(values);

        Price firstValue = null;
        for (Price price : prices) {
            // A price without a code is skipped when choosing the currency, but its amount is
            // still added below.
            if ((price != null ? price.getIso() : null) != null) {
                firstValue = price;
                break;
            }
        }

        if (firstValue != null) {
            String iso = firstValue.getIso();
            if (iso != null) {
                ArrayList<Double> amounts = new ArrayList<>(prices.size());
                for (Price price : prices) {
                    // A null price, from a null fieldValue, adds 0.0.
                    amounts.add(price != null ? price.getValue() : 0.0);
                }
                Iterator<Double> iterator = amounts.iterator();
                // prices contains at least firstValue here, so amounts is not empty when this
                // check runs.
                if (!iterator.hasNext()) {
                    throw new UnsupportedOperationException("Empty collection can't be reduced.");
                }
                double total = iterator.next();
                while (iterator.hasNext()) {
                    total = total + iterator.next();
                }
                return CurrencyFormatter.MoneyFormatter.format(iso, total);
            }
        }

        return null;
    }

    /**
     * Same steps as getTotalAmountCOD, but over merchants and their cashOnPickup items. The pickup
     * stop and recipients are not included.
     */
    public final String getTotalAmountCOP() {
        if (merchants == null) {
            return null;
        }
        ArrayList<HashMap<String, Object>> values = new ArrayList<>(merchants.size());
        for (Stop stop : merchants) {
            values.add(stop.getDataFromMenu("cashOnPickup"));
        }
        ArrayList<Price> prices = getPriceValues(values);

        Price firstValue = null;
        for (Price price : prices) {
            // As in the delivery total, the first price with a code sets the currency for the
            // whole sum.
            if ((price != null ? price.getIso() : null) != null) {
                firstValue = price;
                break;
            }
        }

        if (firstValue != null) {
            String iso = firstValue.getIso();
            if (iso != null) {
                ArrayList<Double> amounts = new ArrayList<>(prices.size());
                for (Price price : prices) {
                    amounts.add(price != null ? price.getValue() : 0.0);
                }
                Iterator<Double> iterator = amounts.iterator();
                if (!iterator.hasNext()) {
                    throw new UnsupportedOperationException("Empty collection can't be reduced.");
                }
                double total = iterator.next();
                while (iterator.hasNext()) {
                    total = total + iterator.next();
                }
                return CurrencyFormatter.MoneyFormatter.format(iso, total);
            }
        }

        return null;
    }

    // Keeps the "PriceCurrency" fields and parses their values into prices
    private ArrayList<Price> getPriceValues(List<HashMap<String, Object>> values) {
        ArrayList<HashMap<String, Object>> priceFields = new ArrayList<>();
        for (HashMap<String, Object> field : values) {
            // Drops null entries from stops with no matching item, and items of any other type.
            if (Intrinsics.areEqual(field != null ? field.get("fieldType") : null, "PriceCurrency")) {
                priceFields.add(field);
            }
        }
        ArrayList<Object> fieldValues = new ArrayList<>(priceFields.size());
        for (HashMap<String, Object> field : priceFields) {
            // field is never null after the filter, so only a null fieldValue puts null in this
            // list.
            fieldValues.add(field != null ? field.get("fieldValue") : null);
        }
        ArrayList<Price> prices = new ArrayList<>(fieldValues.size());
        for (Object fieldValue : fieldValues) {
            // A null fieldValue becomes a null Price, which both totals treat as 0.0. A new Gson
            // is built for each value.
            prices.add(fieldValue == null ? null : new Gson().fromJson(fieldValue.toString(), Price.class));
        }
        return prices;
    }

    /**
     * Has no members. The marker constructor only delegates to the no-argument one.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
