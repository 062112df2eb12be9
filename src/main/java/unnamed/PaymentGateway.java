/*
 * Serializable settings for one payment gateway. It holds a type, a gateway name, flags that
 * require a name and an email, an active flag, an extra-charge amount and type, a list of
 * supported methods and an optional zip-code setting. String constants name gateways and payment
 * types. A static list names gateways for a fleet BIN check. The static block fills that list and
 * creates an empty Companion.
 */
package unnamed;

import java.io.Serializable;
import java.util.Arrays;
import kotlin.jvm.internal.DefaultConstructorMarker;
import java.util.ArrayList;
import java.util.List;

public final class PaymentGateway implements Serializable {
    /**
     * Field names and values differ in spelling and case, for example CARD holds "credit", so
     * compare against the constant and not the name.
     */
    public final static String STRIPE = "Stripe";
    public final static String PAYCORP = "PayCorp";
    public final static String PAY_FORT = "Payfort";
    public final static String BlUE_FIN = "Bluefin";
    public final static String EXPRESSPAY = "Expresspay";
    public final static String QR_CODE = "QRCode";
    public final static String CARD = "credit";
    public final static String DIRECT_BILLING = "directBilling";
    public final static String FLEET_CARD = "fleetCard";
    public final static String APPLE_PAY = "ApplePay";
    public final static String BRAIN_TREE = "Braintree";
    public final static String TNG_WALLET = "TnGeWallet";
    public final static String EGHL = "eGHL";
    public final static String CASH = "cash";
    public final static String WALLET = "Wallet";
    public final static String MERCURY = "mercury";
    public final static String JETPAY = "jetpay";
    public final static String MOLPAY = "MOLPay";
    public final static String SENANGPAY = "Senangpay";
    public final static String PRE_PAID = "prepaid";
    public final static String GCASH = "GCash";

    /**
     * Non-static inner class, so each instance holds a reference to an enclosing PaymentGateway,
     * which is written out along with it when serialized.
     */
    public final class ZipCodeConfig implements Serializable {

        public final boolean enable;

        public final boolean getEnable() {
            return this.enable;
        }

        public ZipCodeConfig(boolean enable) {
            this.enable = enable;
        }
    }

    public String type;
    public String gateway;
    public boolean requireName;
    public boolean requireEmail;
    public boolean isActive;
    public double chargeExtraAmount;
    public String chargeExtraType;
    /**
     * Getter and setter hand over the list itself with no copy, so a change made by a caller also
     * changes this object.
     */
    public ArrayList<SupportedMethod> supportedMethods;


    /**
     * Set in the static block from Arrays.asList, so its size is fixed: add or remove throws
     * UnsupportedOperationException, though set still works.
     */
    public final static List<String> FLEET_BINCHECK;
    public final static PaymentGateway.Companion Companion;


    public final ArrayList<SupportedMethod> getSupportedMethods() {
        return supportedMethods;
    }

    public final void setSupportedMethods(ArrayList<SupportedMethod> v) {
        supportedMethods = v;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String v) {
        this.type = v;
    }

    public final String getGateway() {
        return this.gateway;
    }

    public final void setGateway(String v) {
        this.gateway = v;
    }


    public final boolean getRequireName() {
        return this.requireName;
    }

    public final void setRequireName(boolean v) {
        this.requireName = v;
    }

    public final boolean isActive() {
        return this.isActive;
    }

    public final void setActive(boolean v) {
        this.isActive = v;
    }

    public final boolean getRequireEmail() {
        return this.requireEmail;
    }

    public final void setRequireEmail(boolean v) {
        this.requireEmail = v;
    }

    public final double getChargeExtraAmount() {
        return this.chargeExtraAmount;
    }

    public final void setChargeExtraAmount(double v) {
        this.chargeExtraAmount = v;
    }

    public final String getChargeExtraType() {
        return this.chargeExtraType;
    }

    public final void setChargeExtraType(String v) {
        this.chargeExtraType = v;
    }

    /**
     * Null until setZipCode is called.
     */
    public PaymentGateway.ZipCodeConfig zipCode;

    /**
     * True only when a config exists and it is enabled; a null config counts as false.
     */
    public final boolean isZipCodeShow() {
        ZipCodeConfig config = this.zipCode;
        if (config != null) {
            if (config.getEnable()) {
                return true;
            }
        }

        return false;
    }

    public final void setZipCode(boolean isEnable) {
        // Replaces any earlier config with a new instance bound to this gateway.
        this.zipCode = new PaymentGateway.ZipCodeConfig(isEnable);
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
    static {
        List<String> binCheckGateways = Arrays.asList("avisbudget", "avisyepay", "avispayment");
        FLEET_BINCHECK = binCheckGateways;
        // Runs after FLEET_BINCHECK is assigned. The null marker only picks the delegating
        // constructor.
        Companion = new PaymentGateway.Companion((DefaultConstructorMarker)null);
    }
}
