/*
 * Holds a fleet's configuration as one object graph that Gson builds from JSON. Companion.parse
 * maps each JSON key onto the public field of the same name by reflection, and the static nested
 * classes model the sub-objects: VoIP, rounding, banners, face-mask checks, payment limits and so
 * on. Gson writes the fields directly and never calls the getters and setters, which serve callers
 * after parsing. setTransactionFee and the JsonObject overload of setDriverDeposit instead pull
 * flags out of raw JSON trees, and they take effect only when called explicitly. Field
 * initializers supply the defaults for absent keys, and FleetInfo and every nested class except
 * Companion implement Serializable.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * All fields are public and mutable, so parsed values can be read directly or through the
 * accessors. No name mapping is declared, so each JSON key must match its field name exactly,
 * including case. Keys with no matching field are ignored by Gson.
 */
public final  class FleetInfo implements Serializable {
    /**
     * Stays true when the JSON has no carHailing key. Gson builds the object through the implicit
     * no-argument constructor, so this initializer runs before the present keys are applied; an
     * explicit false overrides it.
     */
    public boolean carHailing = true;
    @Nullable
    public String fleetId;
    @Nullable
    public String logo;
    @Nullable
    public String name;
    @Nullable
    public String phone;
    /**
     * Like the other primitive flags without an initializer, this reads false when its key is
     * missing. It cannot tell "absent" apart from "false".
     */
    public boolean switchMap;
    public boolean driverSettlement;
    public boolean driverDeposit;
    public boolean enableTransactionFee;
    @Nullable
    public GeneralSetting generalSetting;
    /**
     * Any JSON number fits here, and an absent key leaves 0.0.
     */
    public double driverAppAlert;
    public boolean format24Hour;
    @Nullable
    public Passenger passenger;
    @Nullable
    public Referral referral;
    public boolean referralActive;
    @Nullable
    public String website;
    @Nullable
    public Rounding rounding;
    /**
     * Gson fills a List-typed field with an ArrayList. An absent key leaves null rather than an
     * empty list, so callers iterating these currency lists must check for null first.
     */
    @Nullable
    public List<Currency> currencies;
    /**
     * Holds the gateway list exactly as sent, in JSON order; no sorting or de-duplication happens
     * here.
     */
    @Nullable
    public List<PaymentGateway> paymentClearanceHouses;
    @Nullable
    public List<Currency> fleetCurrencies;
    @Nullable
    public List<Currency> currenciesCompleted;
    /**
     * A nested object, null when the key is absent. Unlike the primitive flags, absence of the
     * whole object is visible to callers.
     */
    @Nullable
    public CountDownState noShow;
    public boolean cashExcessFlow;
    public boolean stopDispatchCancelByDrv;
    @Nullable
    public Marketplace marketplace;
    @Nullable
    public List<LocalNotification> localNotifications;
    public boolean multiGateway;
    public boolean documentMenu;
    /**
     * An int, so a JSON fraction such as 1.5 makes the whole parse fail rather than being
     * truncated; a missing key gives 0.
     */
    public int googleAddress;
    /**
     * Starts as an empty string, so a payload without countryCode still leaves a non-null value
     * from the initializer.
     */
    @NotNull
    public String countryCode = "";
    /**
     * Plain int with 0 when absent; this class applies no range check.
     */
    public int maximumBookAhead;
    public boolean licensePlate;
    public boolean contactLessChange;
    @Nullable
    public Voip voip;
    @Nullable
    public About about;
    /** Bank withdrawals and whether drivers may edit their bank details (the More tab's banking row). */
    @Nullable
    public DriverSettings bankingSetting;
    /** The fleet's cash wallet (the More tab's wallet row). */
    @Nullable
    public CashWalletSetting cashWalletSetting;
    /**
     * These three balance lists are independent per-currency tables; nothing here checks that they
     * cover the same currencies.
     */
    @Nullable
    public List<Balance> warningByCurrencies;
    @Nullable
    public List<Balance> minimumByCurrencies;
    @Nullable
    public List<Balance> maxTransferByCurrencies;
    @Nullable
    public String googleApiKey;
    @Nullable
    public String publicKey;
    @Nullable
    public String publicKeyQUp;
    /**
     * forceOpen and forceOpenValue are separate fields that Gson fills independently. Nothing in
     * this class ties the int to the flag.
     */
    public int multipleOptions;
    public int forceOpenValue;
    public boolean forceOpen;
    @Nullable
    public String referralDomain;

    /**
     * Like carHailing, standInQueue and editAvatar default to true when their keys are missing,
     * whereas the other boolean flags default to false.
     */
    public boolean standInQueue = true;
    public boolean editAvatar = true;
    @Nullable
    public FounderFund founderFund;
    @Nullable
    public HeatMap heatMap;
    @Nullable
    public String accept;
    /**
     * Field names are used verbatim as keys, so this is filled only from an upper-case "SOS" key.
     * A lower-case "sos" would be ignored, and the accessors are getSOS and setSOS.
     */
    @Nullable
    public Sos SOS;
    @Nullable
    public String unitDistance;
    /**
     * intercity, transport and delivery share the Service type. A null value means the key was
     * absent, which differs from an object present with enable false.
     */
    @Nullable
    public Service intercity;
    @Nullable
    public Service transport;
    @Nullable
    public Service delivery;
    /**
     * Primitive flag: absent in the JSON means false.
     */
    public boolean drvCallPaxBookConfirmReservation;
    public boolean allowCreateBookingEstimateGtBalance;
    @Nullable
    public Arrive arrive;
    @Nullable
    public FaceMaskAuth faceMaskAuth;
    /**
     * Absent key gives false.
     */
    public boolean hardwareMeter;
    @Nullable
    public String maskedPhoneNumber;
    @Nullable
    public PaymentLimitation paymentLimitation;
    @Nullable
    public PlaybackSetting playbackSetting;
    /**
     * showEnterCard and showPromo, like the other plain booleans, read false when not sent.
     */
    public boolean showEnterCard;
    public boolean showPromo;

    // Reads the "enable" flag of the given driver deposit object.
    public final void setDriverDeposit(@NotNull JsonObject object) {
        // The object must carry an "enable" entry. JsonObject.get returns null for a missing key,
        // and calling getAsBoolean on that null fails before the field is touched.
        JsonElement element = object.get("enable");
        // Gson's getAsBoolean returns a JSON boolean as is and parses a string case-insensitively.
        // So true or "TRUE" give true, while "yes" gives false.
        driverDeposit = element.getAsBoolean();
    }

    /**
     * Plain overload for callers that already hold the boolean; Gson bypasses it and sets the
     * field during parsing.
     */
    public final void setDriverDeposit(boolean driverDeposit) {
        this.driverDeposit = driverDeposit;
    }

    public final boolean getDriverDeposit() {
        return this.driverDeposit;
    }

    /**
     * Direct setter; setTransactionFee is the variant that derives this flag from a JSON tree.
     */
    public final void setEnableTransactionFee(boolean enableTransactionFee) {
        this.enableTransactionFee = enableTransactionFee;
    }

    @NotNull
    public final String getCountryCode() {
        return countryCode;
    }

    /**
     * Annotated non-null to keep the field's initial empty-string contract; the setter itself
     * performs no check.
     */
    public final void setCountryCode(@NotNull String countryCode) {
        this.countryCode = countryCode;
    }

    @Nullable
    public final Sos getSOS() {
        return this.SOS;
    }

    public final void setSOS(@Nullable Sos sos) {
        this.SOS = sos;
    }

    // Enabled only when the object carries a "transactionFee" entry whose "enable" flag is true.
    public final void setTransactionFee(@NotNull JsonObject jsonObject) {
        // Starts false, so the call always overwrites enableTransactionFee, turning it off when
        // the entry is missing even if it was true before.
        boolean isEnable = false;
        // Only a present "transactionFee" key is read. For example, {} yields false and
        // {"transactionFee":{"enable":true}} yields true.
        if (jsonObject.has("transactionFee")) {
            // getAsJsonObject casts the entry, so a "transactionFee" that is not a JSON object, or
            // an object without "enable", makes the call fail instead of yielding false.
            JsonElement element = jsonObject.getAsJsonObject("transactionFee").get("enable");
            isEnable = element.getAsBoolean();
        }
        enableTransactionFee = isEnable;
    }


    @Nullable public final String getFleetId() {
        return this.fleetId;
    }

    public final void setFleetId(@Nullable String fleetId) {
        this.fleetId = fleetId;
    }

    public final boolean getCarHailing() {
        return this.carHailing;
    }

    public final void setCarHailing(boolean carHailing) {
        this.carHailing = carHailing;
    }

    @Nullable public final String getLogo() {
        return this.logo;
    }

    public final void setLogo(@Nullable String logo) {
        this.logo = logo;
    }

    @Nullable public final String getName() {
        return this.name;
    }

    public final void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable public final String getPhone() {
        return this.phone;
    }

    public final void setPhone(@Nullable String phone) {
        this.phone = phone;
    }

    public final boolean getSwitchMap() {
        return this.switchMap;
    }

    public final void setSwitchMap(boolean switchMap) {
        this.switchMap = switchMap;
    }

    public final boolean getDriverSettlement() {
        return this.driverSettlement;
    }

    public final void setDriverSettlement(boolean driverSettlement) {
        this.driverSettlement = driverSettlement;
    }


    @Nullable public final GeneralSetting getGeneralSetting() {
        return this.generalSetting;
    }

    public final void setGeneralSetting(@Nullable GeneralSetting generalSetting) {
        this.generalSetting = generalSetting;
    }

    public final double getDriverAppAlert() {
        return this.driverAppAlert;
    }

    public final void setDriverAppAlert(double driverAppAlert) {
        this.driverAppAlert = driverAppAlert;
    }

    public final boolean getFormat24Hour() {
        return this.format24Hour;
    }

    public final void setFormat24Hour(boolean format24Hour) {
        this.format24Hour = format24Hour;
    }

    @Nullable public final Passenger getPassenger() {
        return this.passenger;
    }

    public final void setPassenger(@Nullable Passenger passenger) {
        this.passenger = passenger;
    }

    @Nullable public final Referral getReferral() {
        return this.referral;
    }

    public final void setReferral(@Nullable Referral referral) {
        this.referral = referral;
    }


    /**
     * Its getter sits further down with the other Service accessors; both just swap the reference
     * without copying.
     */
    public final void setIntercity(@Nullable Service intercity) {
        this.intercity = intercity;
    }

    public final boolean getReferralActive() {
        return this.referralActive;
    }

    public final void setReferralActive(boolean referralActive) {
        this.referralActive = referralActive;
    }

    @Nullable public final String getWebsite() {
        return this.website;
    }

    public final void setWebsite(@Nullable String website) {
        this.website = website;
    }

    @Nullable public final Rounding getRounding() {
        return this.rounding;
    }

    public final void setRounding(@Nullable Rounding rounding) {
        this.rounding = rounding;
    }

    @Nullable public final List<Currency> getCurrencies() {
        return this.currencies;
    }

    public final void setCurrencies(@Nullable List<Currency> currencies) {
        this.currencies = currencies;
    }

    @Nullable public final List<PaymentGateway> getPaymentClearanceHouses() {
        return this.paymentClearanceHouses;
    }

    public final void setPaymentClearanceHouses(@Nullable List<PaymentGateway> paymentClearanceHouses) {
        this.paymentClearanceHouses = paymentClearanceHouses;
    }

    @Nullable public final List<Currency> getFleetCurrencies() {
        return this.fleetCurrencies;
    }

    public final void setFleetCurrencies(@Nullable List<Currency> fleetCurrencies) {
        this.fleetCurrencies = fleetCurrencies;
    }

    @Nullable public final List<Currency> getCurrenciesCompleted() {
        return this.currenciesCompleted;
    }

    public final void setCurrenciesCompleted(@Nullable List<Currency> currenciesCompleted) {
        this.currenciesCompleted = currenciesCompleted;
    }



    @Nullable public final String getUnitDistance() {
        return this.unitDistance;
    }

    public final void setUnitDistance(@Nullable String unitDistance) {
        this.unitDistance = unitDistance;
    }

    @Nullable public final CountDownState getNoShow() {
        return this.noShow;
    }

    public final void setNoShow(@Nullable CountDownState noShow) {
        this.noShow = noShow;
    }

    public final boolean getCashExcessFlow() {
        return this.cashExcessFlow;
    }

    public final void setCashExcessFlow(boolean cashExcessFlow) {
        this.cashExcessFlow = cashExcessFlow;
    }

    public final boolean getStopDispatchCancelByDrv() {
        return this.stopDispatchCancelByDrv;
    }

    public final void setStopDispatchCancelByDrv(boolean stopDispatchCancelByDrv) {
        this.stopDispatchCancelByDrv = stopDispatchCancelByDrv;
    }

    @Nullable public final Marketplace getMarketplace() {
        return this.marketplace;
    }

    public final void setMarketplace(@Nullable Marketplace marketplace) {
        this.marketplace = marketplace;
    }

    @Nullable public final List<LocalNotification> getLocalNotifications() {
        return this.localNotifications;
    }

    public final void setLocalNotifications(@Nullable List<LocalNotification> localNotifications) {
        this.localNotifications = localNotifications;
    }


    public final boolean getMultiGateway() {
        return this.multiGateway;
    }

    public final void setMultiGateway(boolean multiGateway) {
        this.multiGateway = multiGateway;
    }

    public final boolean getDocumentMenu() {
        return this.documentMenu;
    }

    public final void setDocumentMenu(boolean documentMenu) {
        this.documentMenu = documentMenu;
    }

    public final boolean getStandInQueue() {
        return this.standInQueue;
    }

    public final void setStandInQueue(boolean standInQueue) {
        this.standInQueue = standInQueue;
    }

    public final boolean getEditAvatar() {
        return this.editAvatar;
    }

    public final void setEditAvatar(boolean editAvatar) {
        this.editAvatar = editAvatar;
    }

    public final int getGoogleAddress() {
        return this.googleAddress;
    }

    public final void setGoogleAddress(int googleAddress) {
        this.googleAddress = googleAddress;
    }

    public final boolean getLicensePlate() {
        return this.licensePlate;
    }

    public final void setLicensePlate(boolean licensePlate) {
        this.licensePlate = licensePlate;
    }

    @Nullable
    public final Voip getVoip() {
        return voip;
    }

    public final void setVoip(@Nullable Voip voip) {
        this.voip = voip;
    }

    @Nullable public final About getAbout() {
        return this.about;
    }

    public final void setAbout(@Nullable About about) {
        this.about = about;
    }

    @Nullable public final List<Balance> getWarningByCurrencies() {
        return this.warningByCurrencies;
    }

    public final void setWarningByCurrencies(@Nullable List<Balance> warningByCurrencies) {
        this.warningByCurrencies = warningByCurrencies;
    }

    @Nullable public final List<Balance> getMinimumByCurrencies() {
        return this.minimumByCurrencies;
    }

    public final void setMinimumByCurrencies(@Nullable List<Balance> minimumByCurrencies) {
        this.minimumByCurrencies = minimumByCurrencies;
    }

    @Nullable public final List<Balance> getMaxTransferByCurrencies() {
        return this.maxTransferByCurrencies;
    }

    public final void setMaxTransferByCurrencies(@Nullable List<Balance> maxTransferByCurrencies) {
        this.maxTransferByCurrencies = maxTransferByCurrencies;
    }

    @Nullable public final String getGoogleApiKey() {
        return this.googleApiKey;
    }

    public final void setGoogleApiKey(@Nullable String googleApiKey) {
        this.googleApiKey = googleApiKey;
    }

    @Nullable public final String getPublicKey() {
        return this.publicKey;
    }

    public final void setPublicKey(@Nullable String publicKey) {
        this.publicKey = publicKey;
    }

    @Nullable public final String getPublicKeyQUp() {
        return this.publicKeyQUp;
    }

    public final void setPublicKeyQUp(@Nullable String publicKeyQUp) {
        this.publicKeyQUp = publicKeyQUp;
    }

    public final int getMultipleOptions() {
        return this.multipleOptions;
    }

    public final void setMultipleOptions(int multipleOptions) {
        this.multipleOptions = multipleOptions;
    }

    public final int getMaximumBookAhead() {
        return this.maximumBookAhead;
    }

    public final void setMaximumBookAhead(int maximumBookAhead) {
        this.maximumBookAhead = maximumBookAhead;
    }

    public final boolean getForceOpen() {
        return this.forceOpen;
    }

    public final void setForceOpen(boolean forceOpen) {
        this.forceOpen = forceOpen;
    }

    public final int getForceOpenValue() {
        return this.forceOpenValue;
    }

    public final void setForceOpenValue(int forceOpenValue) {
        this.forceOpenValue = forceOpenValue;
    }

    @Nullable
    public final String getReferralDomain() {
        return referralDomain;
    }

    public final void setReferralDomain(@Nullable String referralDomain) {
        this.referralDomain = referralDomain;
    }

    public final boolean getContactLessChange() {
        return this.contactLessChange;
    }

    public final void setContactLessChange(boolean contactLessChange) {
        this.contactLessChange = contactLessChange;
    }

    @Nullable public final FounderFund getFounderFund() {
        return this.founderFund;
    }

    public final void setFounderFund(@Nullable FounderFund founderFund) {
        this.founderFund = founderFund;
    }

    @Nullable
    public final HeatMap getHeatMap() {
        return this.heatMap;
    }

    public final void setHeatMap(@Nullable HeatMap heatMap) {
        this.heatMap = heatMap;
    }

    @Nullable public final String getAccept() {
        return this.accept;
    }

    public final void setAccept(@Nullable String accept) {
        this.accept = accept;
    }

    public final boolean getEnableTransactionFee() {
        return this.enableTransactionFee;
    }

    @Nullable public final Service getTransport() {
        return this.transport;
    }

    public final void setTransport(@Nullable Service transport) {
        this.transport = transport;
    }

    @Nullable public final Service getDelivery() {
        return this.delivery;
    }

    public final void setDelivery(@Nullable Service delivery) {
        this.delivery = delivery;
    }

    @Nullable public final Service getIntercity() {
        return this.intercity;
    }

    public final boolean getDrvCallPaxBookConfirmReservation() {
        return this.drvCallPaxBookConfirmReservation;
    }

    public final void setDrvCallPaxBookConfirmReservation(boolean drvCallPaxBookConfirmReservation) {
        this.drvCallPaxBookConfirmReservation = drvCallPaxBookConfirmReservation;
    }

    public final boolean getAllowCreateBookingEstimateGtBalance() {
        return this.allowCreateBookingEstimateGtBalance;
    }

    public final void setAllowCreateBookingEstimateGtBalance(boolean allowCreateBookingEstimateGtBalance) {
        this.allowCreateBookingEstimateGtBalance = allowCreateBookingEstimateGtBalance;
    }

    @Nullable public final Arrive getArrive() {
        return this.arrive;
    }

    public final void setArrive(@Nullable Arrive arrive) {
        this.arrive = arrive;
    }

    @Nullable public final FaceMaskAuth getFaceMaskAuth() {
        return this.faceMaskAuth;
    }

    public final void setFaceMaskAuth(@Nullable FaceMaskAuth faceMaskAuth) {
        this.faceMaskAuth = faceMaskAuth;
    }

    public final boolean getHardwareMeter() {
        return this.hardwareMeter;
    }

    public final void setHardwareMeter(boolean hardwareMeter) {
        this.hardwareMeter = hardwareMeter;
    }

    @Nullable public final String getMaskedPhoneNumber() {
        return this.maskedPhoneNumber;
    }

    public final void setMaskedPhoneNumber(@Nullable String maskedPhoneNumber) {
        this.maskedPhoneNumber = maskedPhoneNumber;
    }

    @Nullable public final PaymentLimitation getPaymentLimitation() {
        return this.paymentLimitation;
    }

    public final void setPaymentLimitation(@Nullable PaymentLimitation paymentLimitation) {
        this.paymentLimitation = paymentLimitation;
    }

    @Nullable public final PlaybackSetting getPlaybackSetting() {
        return this.playbackSetting;
    }

    public final void setPlaybackSetting(@Nullable PlaybackSetting playbackSetting) {
        this.playbackSetting = playbackSetting;
    }

    public final boolean getShowEnterCard() {
        return this.showEnterCard;
    }

    public final void setShowEnterCard(boolean showEnterCard) {
        this.showEnterCard = showEnterCard;
    }

    public final boolean getShowPromo() {
        return this.showPromo;
    }

    public final void setShowPromo(boolean showPromo) {
        this.showPromo = showPromo;
    }

    /**
     * Static holder that plays the role of a companion object. It keeps no state, and its only job
     * is turning a JSON string into a FleetInfo.
     */
    public static  final class Companion {
        @NotNull
        public final  FleetInfo parse(@NotNull String data){
            // A default Gson uses field names as keys unchanged and skips static fields, so the
            // Companion field below is never read from or written to JSON.
            var gson = new Gson();
           // Malformed JSON makes fromJson throw a JsonSyntaxException, and a value of the wrong
           // type does the same, for example an object where a boolean field is expected.
           return gson.fromJson(data,FleetInfo.class);
        }

        public Companion() {
        }

    }

    /**
     * Shared static instance, so callers write FleetInfo.Companion.parse(json). Being static, it
     * is excluded from Java serialization and from Gson.
     */
    public static  final Companion Companion = new Companion();

    /**
     * Two heat-map settings: whether it is enabled for the driver, and the refresh interval.
     */
    public static final class HeatMap implements Serializable {
        public boolean drv;
        /**
         * Boxed with an initializer: 60 remains when the key is absent, but an explicit JSON null
         * replaces it with null. Callers unboxing the getter's result must handle that case.
         */
        @Nullable
        public Integer intervalHeatmap= 60;

        public final boolean getDrv() {
            return this.drv;
        }

        public final void setDrv(boolean drv) {
            this.drv = drv;
        }

        @Nullable
        public final Integer getIntervalHeatmap() {
            return this.intervalHeatmap;
        }

        public final void setIntervalHeatmap(@Nullable Integer intervalHeatmap) {
            this.intervalHeatmap = intervalHeatmap;
        }
    }

    /**
     * VoIP settings: a master flag, optional transport switches, server details and the driver's
     * call permissions. GeneralSetting carries a second, independent instance of this type.
     */
    public static final class Voip implements Serializable {
        /**
         * Filled from the JSON key "isActive", not "active", because the field name is used
         * verbatim.
         */
        public boolean isActive;
        /**
         * The five enable switches are boxed with no initializer, so each is null when absent.
         * That gives three states, null, false and true, which callers must handle before
         * unboxing.
         */
        @Nullable
        public Boolean enableStun;
        @Nullable
        public Boolean enableIPv6;
        @Nullable
        public Boolean enableICE;
        @Nullable
        public Boolean enableTLS;
        @Nullable
        public Boolean enableTurn;
        /**
         * Stored as received; this class does not validate the server address or the TURN
         * credentials.
         */
        @Nullable
        public String stunServer;
        @Nullable
        public String turnUser;
        @Nullable
        public String turnPassword;
        @Nullable
        public String sipCC;
        public boolean forApp;
        /**
         * Null when the payload has no driver object; the call permissions then have no value at
         * all rather than defaulting to false.
         */
        @Nullable
        public DriverVoip driver;

        /**
         * The getter carries the field's own name, and the setter drops the prefix as setActive,
         * in the usual boolean-accessor style.
         */
        public final boolean isActive() {
            return this.isActive;
        }

        public final void setActive(boolean isActive) {
            this.isActive = isActive;
        }

        @Nullable
        public final Boolean getEnableStun() {
            return this.enableStun;
        }

        public final void setEnableStun(@Nullable Boolean enableStun) {
            this.enableStun = enableStun;
        }

        @Nullable
        public final Boolean getEnableIPv6() {
            return this.enableIPv6;
        }

        public final void setEnableIPv6(@Nullable Boolean enableIPv6) {
            this.enableIPv6 = enableIPv6;
        }

        @Nullable
        public final Boolean getEnableICE() {
            return this.enableICE;
        }

        public final void setEnableICE(@Nullable Boolean enableICE) {
            this.enableICE = enableICE;
        }

        @Nullable
        public final Boolean getEnableTLS() {
            return this.enableTLS;
        }

        public final void setEnableTLS(@Nullable Boolean enableTLS) {
            this.enableTLS = enableTLS;
        }

        @Nullable
        public final Boolean getEnableTurn() {
            return this.enableTurn;
        }

        public final void setEnableTurn(@Nullable Boolean enableTurn) {
            this.enableTurn = enableTurn;
        }

        @Nullable
        public final String getStunServer() {
            return this.stunServer;
        }

        public final void setStunServer(@Nullable String stunServer) {
            this.stunServer = stunServer;
        }

        @Nullable
        public final String getTurnUser() {
            return this.turnUser;
        }

        public final void setTurnUser(@Nullable String turnUser) {
            this.turnUser = turnUser;
        }

        @Nullable
        public final String getTurnPassword() {
            return this.turnPassword;
        }

        public final void setTurnPassword(@Nullable String turnPassword) {
            this.turnPassword = turnPassword;
        }

        @Nullable
        public final String getSipCC() {
            return this.sipCC;
        }

        public final void setSipCC(@Nullable String sipCC) {
            this.sipCC = sipCC;
        }

        public final boolean getForApp() {
            return this.forApp;
        }

        public final void setForApp(boolean forApp) {
            this.forApp = forApp;
        }

        @Nullable
        public final DriverVoip getDriver() {
            return this.driver;
        }

        public final void setDriver(@Nullable DriverVoip driver) {
            this.driver = driver;
        }

        /**
         * Three independent call permissions for the driver, each false when its key is missing.
         * Nothing here makes them exclusive, so several may be true at once.
         */
        public static final  class DriverVoip implements Serializable {
             public boolean callPassengerVoip;
             public boolean callPassengerMobile;
             public boolean callCCVoip;

             public final boolean getCallPassengerVoip() {
                 return this.callPassengerVoip;
             }

             public final void setCallPassengerVoip(boolean callPassengerVoip) {
                 this.callPassengerVoip = callPassengerVoip;
             }

             public final boolean getCallPassengerMobile() {
                 return this.callPassengerMobile;
             }

             public final void setCallPassengerMobile(boolean callPassengerMobile) {
                 this.callPassengerMobile = callPassengerMobile;
             }

             public final boolean getCallCCVoip() {
                 return this.callCCVoip;
             }

             public final void setCallCCVoip(boolean callCCVoip) {
                 this.callCCVoip = callCCVoip;
             }

             public DriverVoip() {
             }
        }
    }

    /**
     * Rounding switch plus one rule per currency. The list is a concrete ArrayList, which Gson
     * creates directly.
     */
    public static final class Rounding implements Serializable {
        public boolean enable;
        /**
         * Null when absent, and an empty array yields an empty list. Matching a rule to a currency
         * is left to callers through currencyISO.
         */
        @Nullable
        public ArrayList<CurrencyRule> roundingByCurrencies;

        public final boolean getEnable() {
            return this.enable;
        }

        public final void setEnable(boolean enable) {
            this.enable = enable;
        }

        @Nullable
        public final ArrayList<CurrencyRule> getRoundingByCurrencies() {
            return this.roundingByCurrencies;
        }

        public final void setRoundingByCurrencies(@Nullable ArrayList<CurrencyRule> roundingByCurrencies) {
            this.roundingByCurrencies = roundingByCurrencies;
        }
    }

    /**
     * One rounding rule. Keys missing from a rule keep the defaults below, so
     * {"currencyISO":"USD"} becomes mode "round" with digits 2.
     */
    public static final class CurrencyRule implements Serializable {
        @Nullable
        public String mode= "round";
        /**
         * Primitive with default 2, so a missing key keeps 2 while an explicit 0 is kept as 0.
         */
        public int digits= 2;
        @Nullable
        public String currencyISO;

        @Nullable
        public final String getMode() {
            return this.mode;
        }

        public final void setMode(@Nullable String  mode) {
            this.mode = mode;
        }

        public final int getDigits() {
            return this.digits;
        }

        public final void setDigits(int digits) {
            this.digits = digits;
        }

        @Nullable
        public final String getCurrencyISO() {
            return this.currencyISO;
        }

        public final void setCurrencyISO(@Nullable String currencyISO) {
            this.currencyISO = currencyISO;
        }

        /**
         * Explicit no-argument constructor; Gson calls it, which is why the field initializers
         * above take effect for every parsed rule.
         */
        public  CurrencyRule() {
        }
    }

    /**
     * General fleet options: working hours, sign-up link, a second Voip object, banner-ad settings
     * and intercity options for the driver app.
     */
    public static final class GeneralSetting implements Serializable {
        /**
         * Working-time bounds are kept as raw strings; no format is parsed or checked here.
         */
        @Nullable
        public String workingTimeFrom;
        @Nullable
        public String workingTimeTo;
        /**
         * Read from the key "isShowSignUpLink" verbatim; its accessors are isShowSignUpLink and
         * setShowSignUpLink.
         */
        public boolean isShowSignUpLink;
        /**
         * Separate from FleetInfo.voip; neither getter falls back to the other.
         */
        @Nullable
        public Voip voip;
        public boolean addBannerAds;
        /**
         * These three Booleans and the Integer below default to false or 0 when the key is absent.
         * An explicit null still stores null, so unboxing a getter result without a check can
         * throw a NullPointerException.
         */
        @Nullable
        public Boolean showTotalFareWithoutPromotionOnDriverApp=false;
        @Nullable
        public Boolean intercityShowRequestTabOnDriverApp=false;
        @Nullable
        public Boolean intercityShowPreferredTabOnDriverApp=false;
        @Nullable
        public Integer driverStartTripBeforeSetTime=0;
        /**
         * Double without a default, so it is null when absent.
         */
        @Nullable
        public Double intercityTripTimeRange;
        /** Banner pop-ups: shown at most this many times per start, and again only after the pause. */
        @Nullable
        public Integer stopDisplayBannerAfter;
        /**
         * Long, so large values fit; its unit comes from displayBannerAgainAfterType. For example,
         * 5 with "min" means five minutes, and 5 with any other type means five seconds.
         */
        @Nullable
        public Long displayBannerAgainAfter;
        /** "min" when the pause is in minutes, else seconds. */
        @Nullable
        public String displayBannerAgainAfterType;


        @Nullable
        public final Boolean getShowTotalFareWithoutPromotionOnDriverApp() {
            return this.showTotalFareWithoutPromotionOnDriverApp;
        }

        public final void setShowTotalFareWithoutPromotionOnDriverApp(@Nullable Boolean showTotalFareWithoutPromotionOnDriverApp) {
            this.showTotalFareWithoutPromotionOnDriverApp = showTotalFareWithoutPromotionOnDriverApp;
        }

        @Nullable
        public final Boolean getIntercityShowRequestTabOnDriverApp() {
            return this.intercityShowRequestTabOnDriverApp;
        }

        public final void setIntercityShowRequestTabOnDriverApp(@Nullable Boolean intercityShowRequestTabOnDriverApp) {
            this.intercityShowRequestTabOnDriverApp = intercityShowRequestTabOnDriverApp;
        }

        @Nullable
        public final Boolean getIntercityShowPreferredTabOnDriverApp() {
            return this.intercityShowPreferredTabOnDriverApp;
        }

        public final void setIntercityShowPreferredTabOnDriverApp(@Nullable Boolean intercityShowPreferredTabOnDriverApp) {
            this.intercityShowPreferredTabOnDriverApp = intercityShowPreferredTabOnDriverApp;
        }

        @Nullable
        public final Integer getDriverStartTripBeforeSetTime() {
            return this.driverStartTripBeforeSetTime;
        }

        public final void setDriverStartTripBeforeSetTime(@Nullable Integer driverStartTripBeforeSetTime) {
            this.driverStartTripBeforeSetTime = driverStartTripBeforeSetTime;
        }

        @Nullable
        public final Double getIntercityTripTimeRange() {
            return this.intercityTripTimeRange;
        }

        public final void setIntercityTripTimeRange(@Nullable Double intercityTripTimeRange) {
            this.intercityTripTimeRange = intercityTripTimeRange;
        }

        @Nullable
        public final String getWorkingTimeFrom() {
            return this.workingTimeFrom;
        }

        public final void setWorkingTimeFrom(@Nullable String workingTimeFrom) {
            this.workingTimeFrom = workingTimeFrom;
        }

        @Nullable
        public final String getWorkingTimeTo() {
            return this.workingTimeTo;
        }

        public final void setWorkingTimeTo(@Nullable String workingTimeTo) {
            this.workingTimeTo = workingTimeTo;
        }

        public final boolean isShowSignUpLink() {
            return this.isShowSignUpLink;
        }

        public final void setShowSignUpLink(boolean isShowSignUpLink) {
            this.isShowSignUpLink = isShowSignUpLink;
        }

        @Nullable
        public final Voip getVoip() {
            return this.voip;
        }

        public final void setVoip(@Nullable Voip voip) {
            this.voip = voip;
        }

        public final boolean getAddBannerAds() {
            return this.addBannerAds;
        }

        public final void setAddBannerAds(boolean addBannerAds) {
            this.addBannerAds = addBannerAds;
        }

        /**
         * No-argument constructor that Gson uses, so the defaults above apply whenever a key is
         * missing.
         */
        public  GeneralSetting() {
        }
    }

    /**
     * Marketplace switch and the name of the screen to open first, kept as a raw string.
     */
    public static final class Marketplace implements Serializable {
        public boolean enable;
        @Nullable
        public String defaultScreen;

        public final boolean getEnable() {
            return this.enable;
        }

        public final void setEnable(boolean enable) {
            this.enable = enable;
        }

        @Nullable
        public final String getDefaultScreen() {
            return this.defaultScreen;
        }

        public final void setDefaultScreen(@Nullable String defaultScreen) {
            this.defaultScreen = defaultScreen;
        }

        public  Marketplace() {
        }
    }

    /**
     * Wraps the driver-facing about content in a single nullable field.
     */
    public static final  class About implements Serializable {
        @Nullable
        public AboutDriver driver;

        @Nullable
        public final AboutDriver getDriver() {
            return this.driver;
        }

        public final void setDriver(@Nullable AboutDriver driver) {
            this.driver = driver;
        }

        /**
         * Declared without static, so each AboutDriver is tied to an enclosing About. Code outside
         * About must create one with about.new AboutDriver().
         */
        public final class AboutDriver implements Serializable {
            public boolean isDefaultContent;
            @Nullable
            public String contentFrom;
            @Nullable
            public String url;
            @Nullable
            public String htmlUrl;
            @Nullable
            public String site;
            @Nullable
            public String email;
            /**
             * A list of numbers rather than a single one; enablePhone is a separate flag that this
             * class does not link to the list being non-empty.
             */
            @Nullable
            public ArrayList<String> phone;
            public boolean enablePhone;
            /**
             * policy and termOfUse are plain strings stored as sent.
             */
            @Nullable
            public String policy;
            @Nullable
            public String termOfUse;

            public final boolean isDefaultContent() {
                return this.isDefaultContent;
            }

            public final void setDefaultContent(boolean isDefaultContent) {
                this.isDefaultContent = isDefaultContent;
            }

            @Nullable
            public final String getContentFrom() {
                return this.contentFrom;
            }

            public final void setContentFrom(@Nullable String contentFrom) {
                this.contentFrom = contentFrom;
            }

            @Nullable
            public final String getUrl() {
                return this.url;
            }

            public final void setUrl(@Nullable String url) {
                this.url = url;
            }

            @Nullable
            public final String getHtmlUrl() {
                return this.htmlUrl;
            }

            public final void setHtmlUrl(@Nullable String htmlUrl) {
                this.htmlUrl = htmlUrl;
            }

            @Nullable
            public final String getSite() {
                return this.site;
            }

            public final void setSite(@Nullable String site) {
                this.site = site;
            }

            @Nullable
            public final String getEmail() {
                return this.email;
            }

            public final void setEmail(@Nullable String email) {
                this.email = email;
            }

            @Nullable
            public final ArrayList<String> getPhone() {
                return this.phone;
            }

            public final void setPhone(@Nullable ArrayList<String> phone) {
                this.phone = phone;
            }

            public final boolean getEnablePhone() {
                return this.enablePhone;
            }

            public final void setEnablePhone(boolean enablePhone) {
                this.enablePhone = enablePhone;
            }

            @Nullable
            public final String getPolicy() {
                return this.policy;
            }

            public final void setPolicy(@Nullable String policy) {
                this.policy = policy;
            }

            @Nullable
            public final String getTermOfUse() {
                return this.termOfUse;
            }

            public final void setTermOfUse(@Nullable String termOfUse) {
                this.termOfUse = termOfUse;
            }

            public  AboutDriver() {
            }
        }
    }


    /**
     * Single enable flag shared by intercity, transport and delivery. A present object without
     * "enable" reads as false.
     */
    public static final class Service implements Serializable {
        public boolean enable;

        public final boolean getEnable() {
            return this.enable;
        }
        public final void setEnable(boolean enable) {
            this.enable = enable;
        }

        public  Service() {
        }
    }

    /**
     * SOS settings: whether the driver side is enabled and a default number, null when absent.
     */
    public static final class Sos implements Serializable {
        public boolean driver;
        @Nullable
        public String phoneDefault;

        public final boolean getDriver() {
            return this.driver;
        }

        public final void setDriver(boolean driver) {
            this.driver = driver;
        }

        @Nullable
        public final String getPhoneDefault() {
            return this.phoneDefault;
        }

        public final void setPhoneDefault(@Nullable String phoneDefault) {
            this.phoneDefault = phoneDefault;
        }

        public  Sos() {
        }
    }

    /**
     * Face-mask verification settings. The numeric fields are plain ints that read 0 when missing,
     * and the class applies no bounds.
     */
    public static final class FaceMaskAuth implements Serializable {
        public boolean enable;
        public int timeRangeToVerify;
        /**
         * Filled from keys "isTurnOnVerify", "isForce" and "isCustomized" exactly, while the
         * getters drop nothing and the setters drop the "is".
         */
        public boolean isTurnOnVerify;
        public boolean isForce;
        /**
         * Null when the payload omits it, in which case neither trigger below has a value.
         */
        @Nullable
        public NeedToVerify needToVerify;
        public int skipVerifyTimes;
        public boolean isCustomized;


        public final boolean getEnable() {
            return this.enable;
        }

        public final void setEnable(boolean enable) {
            this.enable = enable;
        }

        public final int getTimeRangeToVerify() {
            return this.timeRangeToVerify;
        }

        public final void setTimeRangeToVerify(int timeRangeToVerify) {
            this.timeRangeToVerify = timeRangeToVerify;
        }

        public final boolean isTurnOnVerify() {
            return this.isTurnOnVerify;
        }

        public final void setTurnOnVerify(boolean isTurnOnVerify) {
            this.isTurnOnVerify = isTurnOnVerify;
        }

        public final boolean isForce() {
            return this.isForce;
        }

        public final void setForce(boolean isForce) {
            this.isForce = isForce;
        }

        @Nullable
        public final NeedToVerify getNeedToVerify() {
            return this.needToVerify;
        }

        public final void setNeedToVerify(@Nullable NeedToVerify needToVerify) {
            this.needToVerify = needToVerify;
        }

        public final int getSkipVerifyTimes() {
            return this.skipVerifyTimes;
        }

        public final void setSkipVerifyTimes(int skipVerifyTimes) {
            this.skipVerifyTimes = skipVerifyTimes;
        }

        public final boolean isCustomized() {
            return this.isCustomized;
        }

        public final void setCustomized(boolean isCustomized) {
            this.isCustomized = isCustomized;
        }

        public  FaceMaskAuth() {
        }
    }

    /**
     * Two independent triggers, one for starting a reservation and one for opening the app; both
     * read false when absent.
     */
    public static final class NeedToVerify implements Serializable {
        public boolean startReservation;
        public boolean openApp;

        public final boolean getStartReservation() {
            return this.startReservation;
        }

        public final void setStartReservation(boolean startReservation) {
            this.startReservation = startReservation;
        }

        public final boolean getOpenApp() {
            return this.openApp;
        }

        public final void setOpenApp(boolean openApp) {
            this.openApp = openApp;
        }

        public  NeedToVerify() {
        }
    }

    /**
     * Banner-replay settings similar to the banner fields in GeneralSetting, but held as
     * primitives. Absent keys give 0 or false here rather than null.
     */
    public static final class PlaybackSetting implements Serializable {
        public boolean enable;
        public int displayBannerAgainAfter;
        public int stopDisplayBannerAfter;
        /**
         * The same unit selector as GeneralSetting.displayBannerAgainAfterType, and null when
         * missing.
         */
        @Nullable
        public String displayBannerAgainAfterType;

        public final boolean getEnable() {
            return this.enable;
        }

        public final void setEnable(boolean enable) {
            this.enable = enable;
        }

        public final int getDisplayBannerAgainAfter() {
            return this.displayBannerAgainAfter;
        }

        public final void setDisplayBannerAgainAfter(int displayBannerAgainAfter) {
            this.displayBannerAgainAfter = displayBannerAgainAfter;
        }

        public final int getStopDisplayBannerAfter() {
            return this.stopDisplayBannerAfter;
        }

        public final void setStopDisplayBannerAfter(int stopDisplayBannerAfter) {
            this.stopDisplayBannerAfter = stopDisplayBannerAfter;
        }

        @Nullable
        public final String getDisplayBannerAgainAfterType() {
            return this.displayBannerAgainAfterType;
        }

        public final void setDisplayBannerAgainAfterType(@Nullable String displayBannerAgainAfterType) {
            this.displayBannerAgainAfterType = displayBannerAgainAfterType;
        }

        public  PlaybackSetting() {
        }
    }

    /**
     * Payment limits per currency, gated by enable. The list stays null when absent and is not
     * checked against enable.
     */
    public static final class PaymentLimitation implements Serializable {
        public boolean enable;
        @Nullable
        public List<Balance> limitationByCurrencies;

        public final boolean getEnable() {
            return this.enable;
        }

        public final void setEnable(boolean enable) {
            this.enable = enable;
        }

        @Nullable
        public final List<Balance> getLimitationByCurrencies() {
            return this.limitationByCurrencies;
        }

        public final void setLimitationByCurrencies(@Nullable List<Balance> limitationByCurrencies) {
            this.limitationByCurrencies = limitationByCurrencies;
        }

        public  PaymentLimitation() {
        }
    }

    /**
     * Holds a single int, drvRating, which reads 0 when missing.
     */
    public static final class Passenger implements Serializable {
        public int drvRating;

        public final int getDrvRating() {
            return this.drvRating;
        }

        public final void setDrvRating(int drvRating) {
            this.drvRating = drvRating;
        }

        public  Passenger() {
        }
    }
}
