/*
 * Stores and reads a fleet's configuration in an SQLCipher database: a FleetInfo table read as one
 * settings row, plus PaymentMethod, Currencies and CurrenciesFleet tables. saveFleetInfo is the
 * bulk writer. It updates the settings row, inserts one when the table is empty, then replaces
 * every row of the three child tables. Getters run one query, read the first row, close the cursor
 * and fall back to null, false, 0, an empty string or a fixed number. Nested settings are kept as
 * Gson JSON and decoded on each read. Flags are stored either as "true"/"false" text or as 1/0
 * integers, so each reader must match the encoding its writer uses.
 */
package unnamed;

import kotlin.Pair;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Shared through INSTANCE and holds no fields, so every method works only on the database handle
 * or cursor passed in and keeps no cached copy of the settings between calls.
 */
public final class FleetInfoStore {
    public static final FleetInfoStore INSTANCE = new FleetInfoStore();

    /**
     * Returns googleAddress from the first FleetInfo row, or 0 when the table has no row.
     * saveFleetInfo and updateFleetFlags write this column as an integer.
     */
    public final int getGoogleAddress(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT googleAddress FROM FleetInfo", null);
        int result = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return result;
    }

    /**
     * Decodes the generalSetting JSON and returns its intercityShowPreferredTabOnDriverApp flag.
     * The getter returns a nullable Boolean, so a missing row, empty text, a JSON null or an
     * absent field all end in false.
     */
    public final boolean isIntercityShowPreferredTabOnDriverApp(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        FleetInfo.GeneralSetting generalSetting = null;
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String data = cursor.getString(0);
            // Empty or NULL text is skipped before Gson, leaving generalSetting null so the result
            // below falls back to false.
            if (!TextUtils.isEmpty(data)) {
                generalSetting = (FleetInfo.GeneralSetting) new Gson().fromJson(data, FleetInfo.GeneralSetting.class);
            }
        }
        cursor.close();
        Boolean showPreferred;
        return (generalSetting == null || (showPreferred = generalSetting.getIntercityShowPreferredTabOnDriverApp()) == null)
                ? false : showPreferred.booleanValue();
    }

    /**
     * Returns the decrypted googleKey, or null when there is no row or the stored text is empty or
     * NULL. saveFleetInfo writes this column from getGoogleApiKey() as given.
     */
    public final String getGoogleKey(SQLiteDatabase db) {
        String information;
        Intrinsics.checkNotNullParameter(db, "db");
        String googleApiKey = null;
        Cursor cursor = db.rawQuery("SELECT googleKey FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String s = cursor.getString(0);
            if (!TextUtils.isEmpty(s)) {
                // The stored key is encrypted; the decryption key is built from a stored prefix and a fixed suffix.
                String settingsKey = SettingsKeyProvider.INSTANCE.getKeyPrefix(db);
                Intrinsics.checkNotNullExpressionValue(s, "key");
                // Throws a NullPointerException when SettingsKeyProvider has no prefix stored, so
                // decryption is never tried with a key that lacks the prefix.
                Intrinsics.checkNotNull(settingsKey);
                // The key passed here must be exactly the one the stored value was encrypted with;
                // changing the concatenation makes previously saved keys undecryptable.
                information = DeviceUtil.decryptAes(s, settingsKey + "KEY_SUFFIX");
            } else {
                information = null;
            }
        } else {
            information = null;
        }
        googleApiKey = information;
        cursor.close();
        return googleApiKey;
    }

    /**
     * Same decoding path as the preferred-tab check, returning intercityShowRequestTabOnDriverApp;
     * a missing row, empty text or a null field gives false.
     */
    public final boolean isIntercityShowRequestTabOnDriverApp(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        FleetInfo.GeneralSetting generalSetting = null;
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String data = cursor.getString(0);
            if (!TextUtils.isEmpty(data)) {
                generalSetting = (FleetInfo.GeneralSetting) new Gson().fromJson(data, FleetInfo.GeneralSetting.class);
            }
        }
        cursor.close();
        Boolean showRequest;
        return (generalSetting == null || (showRequest = generalSetting.getIntercityShowRequestTabOnDriverApp()) == null)
                ? false : showRequest.booleanValue();
    }

    /**
     * Returns the heat map interval, starting from a default of 60 that is kept when the row, the
     * JSON text or the intervalHeatmap field is missing. For example, an empty heatMap column
     * returns 60, while a decoded interval of 30 returns 30.
     */
    public final int getHeatMapInterval(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT heatMap FROM FleetInfo", null);
        int intervalHeatmap = 60;
        if (cursor.moveToFirst()) {
            String data = cursor.getString(0);
            if (!TextUtils.isEmpty(data)) {
                FleetInfo.HeatMap heatMap = (FleetInfo.HeatMap) new Gson().fromJson(data, FleetInfo.HeatMap.class);
                // Gson returns null for the JSON text null, so the decoded object is checked
                // before its interval is read.
                if (heatMap != null) {
                    Integer it = heatMap.getIntervalHeatmap();
                    if (it != null) {
                        intervalHeatmap = it.intValue();
                    }
                }
            }
        }
        cursor.close();
        return intervalHeatmap;
    }

    /**
     * Overwrites these ten columns in every FleetInfo row by update only, so on an empty table
     * nothing is written and no row is created. Boolean parameters become "true"/"false" text,
     * while the Integer parameters are stored as given and a null one sets the column to SQL NULL.
     */
    public final void updateFleetFlags(
            SQLiteDatabase db,
            Boolean carHailing,
            Boolean licensePlate,
            Boolean standInQueue,
            Boolean hardwareMeter,
            Integer multipleOptions,
            Integer aValue,
            Boolean aIsLimited,
            Integer googleAddress,
            Boolean format24Hour,
            Boolean showEnterCard) {
        Intrinsics.checkNotNullParameter(db, "db");
        ContentValues values = new ContentValues();
        // areEqual against Boolean.TRUE maps both false and null to "false", which the text-flag
        // readers such as isLicensePlate and isStandInQueue then read as false.
        values.put("carHailing", Intrinsics.areEqual(carHailing, Boolean.TRUE) ? "true" : "false");
        values.put("licensePlate", Intrinsics.areEqual(licensePlate, Boolean.TRUE) ? "true" : "false");
        values.put("standInQueue", Intrinsics.areEqual(standInQueue, Boolean.TRUE) ? "true" : "false");
        values.put("hardwareMeter", Intrinsics.areEqual(hardwareMeter, Boolean.TRUE) ? "true" : "false");
        values.put("format24Hour", Intrinsics.areEqual(format24Hour, Boolean.TRUE) ? "true" : "false");
        values.put("multipleOptions", multipleOptions);
        values.put("A_isLimited", Intrinsics.areEqual(aIsLimited, Boolean.TRUE) ? "true" : "false");
        values.put("A_value", aValue);
        values.put("googleAddress", googleAddress);
        values.put("showEnterCard", Intrinsics.areEqual(showEnterCard, Boolean.TRUE) ? "true" : "false");
        // A null where-clause applies the update to all rows of the table.
        db.update("FleetInfo", values, null, null);
    }

    /**
     * Decodes paymentLimit and returns the value of the entry whose currencyISO matches
     * currencyIso, ignoring case, or 0.0 when no entry matches or nothing is stored. The loop does
     * not stop at a match, so with duplicate currencies the last one wins: entries USD 50 then usd
     * 80, looked up with "usd", give 80.
     */
    public final double getPaymentLimitForCurrency(SQLiteDatabase db, String currencyIso) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT paymentLimit FROM FleetInfo", null);
        double limitForCurrency = 0.0;
        if (cursor.moveToFirst()) {
            String data = cursor.getString(0);
            // There is no empty-text check here; Gson returns null for a null string, and a null
            // limitation then falls through to the 0.0 default.
            FleetInfo.PaymentLimitation limitation =
                    (FleetInfo.PaymentLimitation) new Gson().fromJson(data, FleetInfo.PaymentLimitation.class);
            List<Balance> byCurrencies = limitation != null ? limitation.getLimitationByCurrencies() : null;
            if (byCurrencies != null) {
                for (Balance item : byCurrencies) {
                    if (StringsKt.equals(currencyIso, item.getCurrencyISO(), true)) {
                        limitForCurrency = item.getValue();
                    }
                }
            }
        }
        cursor.close();
        return limitForCurrency;
    }

    /**
     * Stores the referral code info as JSON in referralInfoModel by update only, so an empty table
     * gets nothing. saveReferralInfoModel writes the same column but also inserts a row when none
     * exists.
     */
    public final void updateReferralInfo(SQLiteDatabase db, ReferralCodeInfo response) {
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(response, "response");
        ContentValues values = new ContentValues();
        values.put("referralInfoModel", new Gson().toJson(response));
        db.update("FleetInfo", values, null, null);
    }

    /**
     * Lists every PaymentMethod row with P_isActive = 1, built by readPaymentMethod in cursor
     * order. Returns null rather than an empty list when no row matches, so callers must check for
     * null.
     */
    public final List<PaymentGateway> getActivePaymentMethods(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        List<PaymentGateway> data = null;
        Cursor cursor = db.rawQuery("SELECT * FROM PaymentMethod WHERE P_isActive = 1", null);
        if (cursor.moveToFirst()) {
            data = new ArrayList<>();
            // moveToFirst already placed the cursor on the first row, so each pass reads the
            // current row and then advances, stopping once the cursor moves past the last row.
            while (true) {
                Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                if (cursor.isAfterLast()) {
                    break;
                }
                data.add(readPaymentMethod(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return data;
    }

    /**
     * Parses warningByCurrencies with Balance.parseList; a missing row or a SQL NULL value gives
     * null. saveFleetInfo leaves this column untouched when its list is null.
     */
    public final List<Balance> getWarningByCurrencies(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        List<Balance> warningLimit = null;
        Cursor cursor = db.rawQuery("SELECT warningByCurrencies FROM FleetInfo", null);
        // The isNull test keeps a NULL value away from parseList; empty text is not filtered here
        // and is passed to parseList as is.
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            String data = cursor.getString(0);
            Balance.Companion companion = Balance.Companion;
            Intrinsics.checkNotNullExpressionValue(data, "data");
            warningLimit = companion.parseList(data);
        }
        cursor.close();
        return warningLimit;
    }

    /**
     * Returns the parsed localNotify list, or null when there is no row or the stored text is
     * empty or NULL.
     */
    public final ArrayList<LocalNotification> getLocalNotifications(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT localNotify FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String data = cursor.getString(0);
            if (!TextUtils.isEmpty(data)) {
                // The cursor is closed before the early return so the parse result can be returned
                // directly without leaving the cursor open.
                cursor.close();
                return LocalNotification.Companion.parseList(data);
            }
        }
        cursor.close();
        return null;
    }

    /**
     * Returns maskedPhoneNumber from the first row, or null when the table has no row.
     */
    public final String getMaskedPhoneNumber(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT maskedPhoneNumber FROM FleetInfo", null);
        String result = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return result;
    }

    /**
     * Reads maximumBookAhead as a long, 0 when there is no row; saveFleetInfo writes the column
     * from an int.
     */
    public final long getMaximumBookAhead(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT maximumBookAhead FROM FleetInfo", null);
        long result = cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        cursor.close();
        return result;
    }

    /**
     * Decodes the noShow JSON into a CountDownState, the same class saveFleetInfo serialises from
     * getNoShow; null when there is no row or the text is empty.
     */
    public final CountDownState getNoShowSetting(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        CountDownState result = null;
        Cursor data = db.rawQuery("SELECT noShow FROM FleetInfo", null);
        String d;
        if (data.moveToFirst() && !TextUtils.isEmpty(d = data.getString(0))) {
            result = (CountDownState) new Gson().fromJson(d, CountDownState.class);
        }
        data.close();
        return result;
    }

    /**
     * Builds a PaymentGateway from the cursor's current row without moving the cursor, so callers
     * must position it first. Columns are found by name, so the query has to select all of them,
     * which both callers do with SELECT *. Integer columns become booleans by > 0, matching the
     * 1/0 that toContentValues writes.
     */
    public final PaymentGateway readPaymentMethod(Cursor cursor) {
        PaymentGateway paymentMethod = new PaymentGateway();
        paymentMethod.setType(cursor.getString(cursor.getColumnIndex("P_type")));
        paymentMethod.setGateway(cursor.getString(cursor.getColumnIndex("P_gateway")));
        paymentMethod.setActive(cursor.getInt(cursor.getColumnIndex("P_isActive")) > 0);
        paymentMethod.setRequireEmail(cursor.getInt(cursor.getColumnIndex("p_require_email")) > 0);
        // p_zipCode is written from isZipCodeShow in toContentValues and comes back through
        // setZipCode.
        paymentMethod.setZipCode(cursor.getInt(cursor.getColumnIndex("p_zipCode")) > 0);
        paymentMethod.setRequireName(cursor.getInt(cursor.getColumnIndex("p_require_name")) > 0);
        paymentMethod.setChargeExtraType(cursor.getString(cursor.getColumnIndex("chargeExtraType")));
        paymentMethod.setChargeExtraAmount(cursor.getDouble(cursor.getColumnIndex("chargeExtraAmount")));
        // SupportedMethodsToken carries the full ArrayList<SupportedMethod> type; with a plain
        // class literal the element type would be erased and Gson could not build SupportedMethod
        // items.
        paymentMethod.setSupportedMethods(new Gson().fromJson(
                cursor.getString(cursor.getColumnIndex("p_support_methods")), new SupportedMethodsToken().getType()));
        return paymentMethod;
    }

    /**
     * Returns the first PaymentMethod row whose P_type equals methodType, or null when none
     * matches. The type is bound as a query argument rather than placed in the SQL text.
     */
    public final PaymentGateway getPaymentMethodByType(SQLiteDatabase db, String methodType) {
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(methodType, "p_TYPE");
        Cursor cursor = db.rawQuery("SELECT * FROM PaymentMethod WHERE P_type = ?", new String[]{methodType});
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
        PaymentGateway paymentMethod = readPaymentMethod(cursor);
        cursor.close();
        return paymentMethod;
    }

    /**
     * Flattens a PaymentGateway into PaymentMethod columns. Booleans become 1/0 and the supported
     * methods become JSON, the forms readPaymentMethod decodes, so the two methods must change
     * together when a column is added or renamed.
     */
    public final ContentValues toContentValues(PaymentGateway paymentMethod) {
        ContentValues values = new ContentValues();
        values.put("P_type", paymentMethod.getType());
        values.put("P_isActive", Integer.valueOf(paymentMethod.isActive() ? 1 : 0));
        values.put("p_zipCode", Integer.valueOf(paymentMethod.isZipCodeShow() ? 1 : 0));
        values.put("p_require_email", Integer.valueOf(paymentMethod.getRequireEmail() ? 1 : 0));
        values.put("p_require_name", Integer.valueOf(paymentMethod.getRequireName() ? 1 : 0));
        values.put("P_gateway", paymentMethod.getGateway());
        values.put("chargeExtraType", paymentMethod.getChargeExtraType());
        values.put("chargeExtraAmount", Double.valueOf(paymentMethod.getChargeExtraAmount()));
        values.put("p_support_methods", new Gson().toJson(paymentMethod.getSupportedMethods()));
        return values;
    }

    /**
     * Returns phone from the first row, or null when the table has no row.
     */
    public final String getPhone(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT phone FROM FleetInfo", null);
        String result = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return result;
    }

    /**
     * Reads the licensePlate text flag; only the exact text "true" counts, so "false", NULL or any
     * other value gives false, as does a missing row.
     */
    public final boolean isLicensePlate(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT licensePlate FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(cursor.getColumnIndex("licensePlate"))) : false;
        cursor.close();
        return result;
    }

    /**
     * Returns the decoded playback setting only when its enable flag is set, so a non-null result
     * always means enabled. Disabled, empty or missing settings all return null.
     */
    public final FleetInfo.PlaybackSetting getPlaybackSetting(SQLiteDatabase db) {
        FleetInfo.PlaybackSetting result = null;
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT playbackSetting FROM FleetInfo", null);
        String s;
        if (cursor.moveToFirst() && !TextUtils.isEmpty(s = cursor.getString(0))) {
            result = (FleetInfo.PlaybackSetting) new Gson().fromJson(s, FleetInfo.PlaybackSetting.class);
        }
        cursor.close();
        if (result == null || !result.getEnable()) {
            return null;
        }
        return result;
    }

    /**
     * Returns intercityTripTimeRange from generalSetting, or null when the setting is not stored
     * or the field itself is null.
     */
    public final Double getIntercityTripTimeRange(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        FleetInfo.GeneralSetting generalSetting = null;
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        String data;
        if (cursor.moveToFirst() && !TextUtils.isEmpty(data = cursor.getString(0))) {
            generalSetting = (FleetInfo.GeneralSetting) new Gson().fromJson(data, FleetInfo.GeneralSetting.class);
        }
        cursor.close();
        return generalSetting != null ? generalSetting.getIntercityTripTimeRange() : null;
    }

    /**
     * Selects staticKeyQUp when quote is true, otherwise staticKey; saveFleetInfo fills them from
     * getPublicKeyQUp and getPublicKey. The column name is chosen from two fixed literals, so no
     * caller text reaches the SQL.
     */
    public final String getStaticKey(SQLiteDatabase db, boolean quote) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT " + (quote ? "staticKeyQUp" : "staticKey") + " FROM FleetInfo", null);
        String result = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return result;
    }

    /**
     * Decodes referralModel, written by saveReferralModel, into a UserSession; null when there is
     * no row or the text is empty.
     */
    public final UserSession getReferralModel(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        UserSession model = null;
        Cursor cursor = db.rawQuery("SELECT referralModel FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String data = cursor.getString(0);
            if (!TextUtils.isEmpty(data)) {
                model = (UserSession) new Gson().fromJson(data, UserSession.class);
            }
        }
        cursor.close();
        return model;
    }

    /**
     * Returns referralDomain from the first row, or null when the table has no row.
     */
    public final String getReferralDomain(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT referralDomain FROM FleetInfo", null);
        String result = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return result;
    }

    /**
     * Decodes referralInfoModel, written by updateReferralInfo or saveReferralInfoModel, into a
     * ReferralCodeInfo; null when there is no row or the text is empty.
     */
    public final ReferralCodeInfo getReferralInfoModel(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        ReferralCodeInfo infoModel = null;
        Cursor cursor = db.rawQuery("SELECT referralInfoModel FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String data = cursor.getString(0);
            if (!TextUtils.isEmpty(data)) {
                infoModel = (ReferralCodeInfo) new Gson().fromJson(data, ReferralCodeInfo.class);
            }
        }
        cursor.close();
        return infoModel;
    }

    /**
     * Returns the rounding rule for currencyIso only when rounding is enabled. Returns null when
     * rounding is disabled, the rule list is null, no rule matches or nothing is stored. Unlike
     * the payment-limit lookup, the match here is exact and case-sensitive, and the first matching
     * rule is returned.
     */
    public final FleetInfo.CurrencyRule getRoundingForCurrency(SQLiteDatabase db, String currencyIso) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT rounding FROM FleetInfo", null);
        FleetInfo.CurrencyRule currencyRounding = null;
        if (cursor.moveToFirst()) {
            String data = cursor.getString(0);
            if (!TextUtils.isEmpty(data)) {
                FleetInfo.Rounding rounding = (FleetInfo.Rounding) new Gson().fromJson(data, FleetInfo.Rounding.class);
                if (rounding.getEnable()) {
                    List<FleetInfo.CurrencyRule> roundingByCurrencies = rounding.getRoundingByCurrencies();
                    if (roundingByCurrencies != null) {
                        // Linear search: obj is set to null when the iterator runs out, so a list
                        // with no matching currency yields null.
                        Iterator<FleetInfo.CurrencyRule> it = roundingByCurrencies.iterator();
                        Object obj;
                        while (true) {
                            if (!it.hasNext()) {
                                obj = null;
                                break;
                            } else {
                                obj = it.next();
                                if (Intrinsics.areEqual(((FleetInfo.CurrencyRule) obj).getCurrencyISO(), currencyIso)) {
                                    break;
                                }
                            }
                        }
                        currencyRounding = (FleetInfo.CurrencyRule) obj;
                    }
                }
            }
        }
        cursor.close();
        return currencyRounding;
    }

    /**
     * Returns the default SOS phone only when the SOS setting is enabled for drivers. In every
     * other case, including no row, empty text or a null phone, it returns an empty string, never
     * null.
     */
    public final String getSosDefaultPhone(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT SOSDefault FROM FleetInfo", null);
        String result = "";
        if (cursor.moveToFirst()) {
            String data = cursor.getString(0);
            if (!TextUtils.isEmpty(data)) {
                FleetInfo.Sos sos = (FleetInfo.Sos) new Gson().fromJson(data, FleetInfo.Sos.class);
                // Throws when Gson decodes the stored text to null, as it does for the JSON text
                // null.
                Intrinsics.checkNotNullExpressionValue(sos, "Gson().fromJson(data, Fl\u2026o.SOSDefault::class.java)");
                if (sos.getDriver()) {
                    String phoneDefault = sos.getPhoneDefault();
                    result = phoneDefault == null ? "" : phoneDefault;
                }
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Reads the standInQueue text flag; only the exact text "true" gives true, and a missing row
     * gives false.
     */
    public final boolean isStandInQueue(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT standInQueue FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return result;
    }

    /**
     * Returns unitDistance, or an empty string when there is no row. A SQL NULL value makes the
     * not-null check below throw instead of returning null.
     */
    public final String getUnitDistance(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT unitDistance FROM FleetInfo", null);
        String result = cursor.moveToFirst() ? cursor.getString(0) : "";
        Intrinsics.checkNotNullExpressionValue(result, "cursor.getString(0)");
        cursor.close();
        return result;
    }

    /**
     * Returns UrlFounderFund, written by saveFounderFundUrl, or null when the table has no row.
     */
    public final String getFounderFundUrl(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT UrlFounderFund FROM FleetInfo", null);
        String result = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return result;
    }

    /**
     * Returns sipCC from the voip setting, or null when voip is not stored, the text is empty or
     * the field is null.
     */
    public final String getVoipSipCC(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        FleetInfo.Voip voip = null;
        Cursor dataCursor = db.rawQuery("SELECT voip FROM FleetInfo", null);
        String data;
        if (dataCursor.moveToFirst() && !TextUtils.isEmpty(data = dataCursor.getString(0))) {
            voip = (FleetInfo.Voip) new Gson().fromJson(data, FleetInfo.Voip.class);
        }
        dataCursor.close();
        return voip != null ? voip.getSipCC() : null;
    }

    /**
     * Writes aboutSetting JSON by update only; a null about is ignored, and an empty table is left
     * without a row.
     */
    public final void saveAboutSetting(SQLiteDatabase db, FleetInfo.About about) {
        Intrinsics.checkNotNullParameter(db, "db");
        if (about != null) {
            ContentValues values = new ContentValues();
            values.put("aboutSetting", new Gson().toJson(about));
            db.update("FleetInfo", values, null, null);
        }
    }

    /**
     * Returns the pair (workingTimeFrom, workingTimeTo) from generalSetting. Both are null when
     * the setting is missing, and each can also be null on its own.
     */
    public final Pair<String, String> getWorkingTimeRange(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        FleetInfo.GeneralSetting generalSetting = null;
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        String data;
        if (cursor.moveToFirst() && !TextUtils.isEmpty(data = cursor.getString(0))) {
            generalSetting = (FleetInfo.GeneralSetting) new Gson().fromJson(data, FleetInfo.GeneralSetting.class);
        }
        cursor.close();
        return new Pair<>(
                generalSetting != null ? generalSetting.getWorkingTimeFrom() : null,
                generalSetting != null ? generalSetting.getWorkingTimeTo() : null);
    }

    /**
     * Stores the banking settings as JSON in banking_setting. When no row exists it inserts one,
     * and that new row holds only this column until other savers fill the rest.
     */
    public final void saveBankingSetting(SQLiteDatabase db, DriverSettings model) {
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(model, "model");
        ContentValues values = new ContentValues();
        values.put("banking_setting", new Gson().toJson(model));
        // update returns the number of rows changed, so 0 means the table was empty and a row has
        // to be inserted.
        if (db.update("FleetInfo", values, null, null) == 0) {
            db.insert("FleetInfo", null, values);
        }
    }

    /**
     * Reads the format24Hour text flag, written by saveFleetInfo and updateFleetFlags; only "true"
     * gives true.
     */
    public final boolean isFormat24Hour(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT format24Hour FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return result;
    }

    /**
     * Stores the cash wallet settings as JSON in cash_wallet_setting, inserting a row when the
     * table is empty; getCashWalletSetting reads the same column back.
     */
    public final void saveCashWalletSetting(SQLiteDatabase db, CashWalletSetting model) {
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(model, "model");
        ContentValues values = new ContentValues();
        values.put("cash_wallet_setting", new Gson().toJson(model));
        if (db.update("FleetInfo", values, null, null) == 0) {
            db.insert("FleetInfo", null, values);
        }
    }

    /**
     * True only when generalSetting decodes to an object whose addBannerAds flag is set; a missing
     * row or empty text gives false.
     */
    public final boolean isAddBannerAdsEnabled(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        FleetInfo.GeneralSetting generalSetting = null;
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String data = cursor.getString(0);
            if (!TextUtils.isEmpty(data)) {
                generalSetting = (FleetInfo.GeneralSetting) new Gson().fromJson(data, FleetInfo.GeneralSetting.class);
            }
        }
        cursor.close();
        return generalSetting != null && generalSetting.getAddBannerAds();
    }

    /**
     * Writes the whole fleet configuration; a null fleetInfo writes nothing at all. Scalar columns
     * are always set, while nested objects are written as JSON only when non-null. Absent nested
     * objects are skipped, so their columns keep the values of an earlier save rather than being
     * cleared.
     */
    public final void saveFleetInfo(SQLiteDatabase db, FleetInfo fleetInfo) {
        Intrinsics.checkNotNullParameter(db, "db");
        if (fleetInfo == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("fleetId", fleetInfo.getFleetId());
        values.put("unitDistance", fleetInfo.getUnitDistance());
        values.put("name", fleetInfo.getName());
        values.put("phone", fleetInfo.getPhone());
        values.put("driverAppAlert", Double.valueOf(fleetInfo.getDriverAppAlert()));
        values.put("maskedPhoneNumber", fleetInfo.getMaskedPhoneNumber());
        values.put("staticKey", fleetInfo.getPublicKey());
        values.put("staticKeyQUp", fleetInfo.getPublicKeyQUp());
        values.put("googleAddress", Integer.valueOf(fleetInfo.getGoogleAddress()));
        values.put("referralDomain", fleetInfo.getReferralDomain());
        values.put("logo", fleetInfo.getLogo());
        values.put("website", fleetInfo.getWebsite());
        values.put("multipleOptions", Integer.valueOf(fleetInfo.getMultipleOptions()));
        values.put("accept", fleetInfo.getAccept());
        // arrive is read once and reused for A_isLimited below; when it is null, both A_ columns
        // keep their previous values.
        Arrive arrive = fleetInfo.getArrive();
        if (arrive != null) {
            values.put("A_value", Integer.valueOf(arrive.getValue()));
        }
        values.put("forceOpenValue", Integer.valueOf(fleetInfo.getForceOpenValue()));
        values.put("googleKey", fleetInfo.getGoogleApiKey());
        // Text flags such as this one store "true"/"false" and are read back by string comparison.
        // contactLessChange and allowCreateBookingEstimateGtBalance below store 1/0 and are read
        // with getInt > 0.
        values.put("referralActive", fleetInfo.getReferralActive() ? "true" : "false");
        values.put("cashExcessFlow", fleetInfo.getCashExcessFlow() ? "true" : "false");
        values.put("contactLessChange", Integer.valueOf(fleetInfo.getContactLessChange() ? 1 : 0));
        values.put("allowCreateBookingEstimateGtBalance", Integer.valueOf(fleetInfo.getAllowCreateBookingEstimateGtBalance() ? 1 : 0));
        values.put("carHailing", fleetInfo.getCarHailing() ? "true" : "false");
        values.put("standInQueue", fleetInfo.getStandInQueue() ? "true" : "false");
        values.put("hardwareMeter", fleetInfo.getHardwareMeter() ? "true" : "false");
        values.put("licensePlate", fleetInfo.getLicensePlate() ? "true" : "false");
        values.put("editAvatar", fleetInfo.getEditAvatar() ? "true" : "false");
        if (arrive != null) {
            values.put("A_isLimited", arrive.isLimited() ? "true" : "false");
        }
        values.put("format24Hour", fleetInfo.getFormat24Hour() ? "true" : "false");
        values.put("showEnterCard", fleetInfo.getShowEnterCard() ? "true" : "false");
        values.put("driverSettlement", fleetInfo.getDriverSettlement() ? "true" : "false");
        values.put("enableTransactionFee", fleetInfo.getEnableTransactionFee() ? "true" : "false");
        // The enableDriverDeduc column is filled from getDriverDeposit, and isEnableDriverDeduc
        // reads it back.
        values.put("enableDriverDeduc", fleetInfo.getDriverDeposit() ? "true" : "false");
        values.put("switchMap", fleetInfo.getSwitchMap() ? "true" : "false");
        values.put("showPromo", fleetInfo.getShowPromo() ? "true" : "false");
        values.put("documentMenu", fleetInfo.getDocumentMenu() ? "true" : "false");
        values.put("multiGateway", fleetInfo.getMultiGateway() ? "true" : "false");
        values.put("forceOpen", fleetInfo.getForceOpen() ? "true" : "false");
        // The cancelWOD column is filled from getStopDispatchCancelByDrv and is read by
        // isCancelWOD.
        values.put("cancelWOD", fleetInfo.getStopDispatchCancelByDrv() ? "true" : "false");
        values.put("maximumBookAhead", Integer.valueOf(fleetInfo.getMaximumBookAhead()));
        values.put("drvCallPaxBookConfirmReservation", fleetInfo.getDrvCallPaxBookConfirmReservation() ? "true" : "false");
        FleetInfo.Passenger passenger = fleetInfo.getPassenger();
        if (passenger != null) {
            // drvRating is read by isRatingEnabled, which treats only the value 1 as enabled.
            values.put("drvRating", Integer.valueOf(passenger.getDrvRating()));
        }
        // Each nested object from here on is stored as Gson JSON and decoded by the getter for
        // that column using the same class, so renaming a field changes what older stored text
        // decodes to.
        if (fleetInfo.getAbout() != null) {
            values.put("aboutSetting", new Gson().toJson(fleetInfo.getAbout()));
        }
        if (fleetInfo.getSOS() != null) {
            values.put("SOSDefault", new Gson().toJson(fleetInfo.getSOS()));
        }
        if (fleetInfo.getHeatMap() != null) {
            values.put("heatMap", new Gson().toJson(fleetInfo.getHeatMap()));
        }
        if (fleetInfo.getNoShow() != null) {
            values.put("noShow", new Gson().toJson(fleetInfo.getNoShow()));
        }
        if (fleetInfo.getPaymentLimitation() != null) {
            values.put("paymentLimit", new Gson().toJson(fleetInfo.getPaymentLimitation()));
        }
        if (fleetInfo.getMinimumByCurrencies() != null) {
            values.put("minimumByCurrencies", new Gson().toJson(fleetInfo.getMinimumByCurrencies()));
        }
        if (fleetInfo.getWarningByCurrencies() != null) {
            values.put("warningByCurrencies", new Gson().toJson(fleetInfo.getWarningByCurrencies()));
        }
        if (fleetInfo.getMaxTransferByCurrencies() != null) {
            values.put("maxTransferByCurrencies", new Gson().toJson(fleetInfo.getMaxTransferByCurrencies()));
        }
        if (fleetInfo.getGeneralSetting() != null) {
            values.put("generalSetting", new Gson().toJson(fleetInfo.getGeneralSetting()));
        }
        if (fleetInfo.getFaceMaskAuth() != null) {
            values.put("faceMaskAuth", new Gson().toJson(fleetInfo.getFaceMaskAuth()));
        }
        if (fleetInfo.getVoip() != null) {
            values.put("voip", new Gson().toJson(fleetInfo.getVoip()));
        }
        if (fleetInfo.getRounding() != null) {
            values.put("rounding", new Gson().toJson(fleetInfo.getRounding()));
        }
        if (fleetInfo.getLocalNotifications() != null) {
            values.put("localNotify", new Gson().toJson(fleetInfo.getLocalNotifications()));
        }
        if (fleetInfo.getReferral() != null) {
            Referral referral = fleetInfo.getReferral();
            Intrinsics.checkNotNull(referral);
            // Enable flags from here to the intercity block are stored as 1/0 integers;
            // isMarketplaceFleet, isDeliveryFleet, isTransportActive and isIntercityActive accept
            // only exactly 1.
            values.put("referralEnable", Integer.valueOf(referral.getEnable() ? 1 : 0));
        }
        if (fleetInfo.getMarketplace() != null) {
            FleetInfo.Marketplace marketplace = fleetInfo.getMarketplace();
            Intrinsics.checkNotNull(marketplace);
            values.put("marketplace_fleet", Integer.valueOf(marketplace.getEnable() ? 1 : 0));
        }
        if (fleetInfo.getDelivery() != null) {
            FleetInfo.Service delivery = fleetInfo.getDelivery();
            Intrinsics.checkNotNull(delivery);
            values.put("delivery_fleet", Integer.valueOf(delivery.getEnable() ? 1 : 0));
        }
        if (fleetInfo.getTransport() != null) {
            FleetInfo.Service transport = fleetInfo.getTransport();
            Intrinsics.checkNotNull(transport);
            values.put("transportActive", Integer.valueOf(transport.getEnable() ? 1 : 0));
        }
        if (fleetInfo.getIntercity() != null) {
            FleetInfo.Service intercity = fleetInfo.getIntercity();
            Intrinsics.checkNotNull(intercity);
            values.put("intercityActive", Integer.valueOf(intercity.getEnable() ? 1 : 0));
        }
        // A second marketplace check sets default_screen; a null default screen is stored as an
        // empty string, so getDefaultScreen reads text rather than NULL.
        if (fleetInfo.getMarketplace() != null) {
            FleetInfo.Marketplace marketplace = fleetInfo.getMarketplace();
            Intrinsics.checkNotNull(marketplace);
            String defaultScreen = marketplace.getDefaultScreen();
            if (defaultScreen == null) {
                defaultScreen = "";
            }
            values.put("default_screen", defaultScreen);
        }
        if (fleetInfo.getFounderFund() != null) {
            values.put("founderFundSetting", new Gson().toJson(fleetInfo.getFounderFund()));
        }
        if (fleetInfo.getPlaybackSetting() != null) {
            values.put("playbackSetting", new Gson().toJson(fleetInfo.getPlaybackSetting()));
        }
        // The settings row is written before the child tables; on an empty table a fresh row
        // holding these values is inserted.
        if (db.update("FleetInfo", values, null, null) == 0) {
            db.insert("FleetInfo", null, values);
        }
        // The where-clause "1" matches every row, so the whole PaymentMethod table is cleared
        // before the new list is inserted; a null or empty list leaves it empty.
        db.delete("PaymentMethod", "1", null);
        List<PaymentGateway> paymentClearanceHouses = fleetInfo.getPaymentClearanceHouses();
        if (paymentClearanceHouses != null && !paymentClearanceHouses.isEmpty()) {
            for (PaymentGateway item : paymentClearanceHouses) {
                // toContentValues produces the column layout that readPaymentMethod reads back.
                ContentValues paymentValues = toContentValues(item);
                db.insert("PaymentMethod", null, paymentValues);
            }
        }
        // Currencies and CurrenciesFleet are likewise cleared and refilled from their own lists,
        // each table using its own column names.
        db.delete("Currencies", "1", null);
        List<Currency> currencies = fleetInfo.getCurrencies();
        if (currencies != null) {
            for (Currency item : currencies) {
                ContentValues currencyValues = new ContentValues();
                currencyValues.put("C_symbol", item.getSymbol());
                currencyValues.put("C_iso", item.getIso());
                db.insert("Currencies", null, currencyValues);
            }
        }
        db.delete("CurrenciesFleet", "1", null);
        List<Currency> fleetCurrencies = fleetInfo.getFleetCurrencies();
        if (fleetCurrencies != null) {
            for (Currency item : fleetCurrencies) {
                ContentValues currencyValues = new ContentValues();
                currencyValues.put("C_symbol_fleet", item.getSymbol());
                currencyValues.put("C_iso_fleet", item.getIso());
                db.insert("CurrenciesFleet", null, currencyValues);
            }
        }
    }

    /**
     * Reads the cashExcessFlow text flag; only "true" gives true.
     */
    public final boolean isCashExcessFlow(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT cashExcessFlow FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return result;
    }

    /**
     * Stores maxDispatchDistance, creating the row when none exists; getMaxDispatchDistance reads
     * it back as a Double.
     */
    public final void saveMaxDispatchDistance(SQLiteDatabase db, double distance) {
        Intrinsics.checkNotNullParameter(db, "db");
        ContentValues values = new ContentValues();
        values.put("maxDispatchDistance", Double.valueOf(distance));
        if (db.update("FleetInfo", values, null, null) == 0) {
            db.insert("FleetInfo", null, values);
        }
    }

    /**
     * contactLessChange is stored as 1/0, so any positive integer counts as enabled here.
     */
    public final boolean isContactLessChange(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT contactLessChange FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return result;
    }

    /**
     * Replaces the whole PaymentMethod table with the given list, in list order; a null list
     * leaves the table empty.
     */
    public final void savePaymentMethods(SQLiteDatabase db, List<PaymentGateway> paymentMethods) {
        Intrinsics.checkNotNullParameter(db, "db");
        db.delete("PaymentMethod", "1", null);
        if (paymentMethods != null) {
            for (PaymentGateway item : paymentMethods) {
                ContentValues values = toContentValues(item);
                db.insert("PaymentMethod", null, values);
            }
        }
    }

    /**
     * True only when delivery_fleet holds exactly 1, the value saveFleetInfo writes when delivery
     * is enabled.
     */
    public final boolean isDeliveryFleet(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT delivery_fleet FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() && cursor.getInt(0) == 1;
        cursor.close();
        return result;
    }

    /**
     * Stores the referral model as JSON in referralModel, inserting a row when the table is empty.
     */
    public final void saveReferralModel(SQLiteDatabase db, UserSession response) {
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(response, "response");
        ContentValues values = new ContentValues();
        values.put("referralModel", new Gson().toJson(response));
        if (db.update("FleetInfo", values, null, null) == 0) {
            db.insert("FleetInfo", null, values);
        }
    }

    /**
     * True when heatMap decodes to an object whose drv flag is set; a missing row or empty text
     * gives false.
     */
    public final boolean isHeatMapDrv(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT heatMap FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            String data = cursor.getString(0);
            if (!TextUtils.isEmpty(data)) {
                FleetInfo.HeatMap heatMap = (FleetInfo.HeatMap) new Gson().fromJson(data, FleetInfo.HeatMap.class);
                result = heatMap != null ? heatMap.getDrv() : false;
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Stores referralInfoModel JSON, inserting a row when the table is empty, unlike
     * updateReferralInfo, which only updates.
     */
    public final void saveReferralInfoModel(SQLiteDatabase db, ReferralCodeInfo response) {
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(response, "response");
        ContentValues values = new ContentValues();
        values.put("referralInfoModel", new Gson().toJson(response));
        if (db.update("FleetInfo", values, null, null) == 0) {
            db.insert("FleetInfo", null, values);
        }
    }

    /**
     * True only when intercityActive holds exactly 1.
     */
    public final boolean isIntercityActive(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT intercityActive FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() && cursor.getInt(0) == 1;
        cursor.close();
        return result;
    }

    /**
     * Stores the SMS marketing settings as JSON in SMSMarketing, inserting a row when the table is
     * empty.
     */
    public final void saveSmsMarketing(SQLiteDatabase db, SmsMarketingSetting response) {
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(response, "response");
        ContentValues values = new ContentValues();
        values.put("SMSMarketing", new Gson().toJson(response));
        if (db.update("FleetInfo", values, null, null) == 0) {
            db.insert("FleetInfo", null, values);
        }
    }

    /**
     * True only when marketplace_fleet holds exactly 1.
     */
    public final boolean isMarketplaceFleet(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT marketplace_fleet FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() && cursor.getInt(0) == 1;
        cursor.close();
        return result;
    }

    /**
     * Stores the founder fund URL, which must not be null, inserting a row when the table is
     * empty.
     */
    public final void saveFounderFundUrl(SQLiteDatabase db, String url) {
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(url, "url");
        ContentValues values = new ContentValues();
        values.put("UrlFounderFund", url);
        if (db.update("FleetInfo", values, null, null) == 0) {
            db.insert("FleetInfo", null, values);
        }
    }

    /**
     * Reads the multiGateway text flag; only "true" gives true.
     */
    public final boolean isMultiGateway(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT multiGateway FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return result;
    }

    /**
     * Whether drivers rate passengers: the drvRating flag (1) of the fleet's passenger setting.
     */
    public final boolean isRatingEnabled(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT drvRating FROM FleetInfo", null);
        // saveFleetInfo writes drvRating only when the fleet has a passenger setting, so otherwise
        // the column keeps whatever value it held before.
        boolean enabled = cursor.moveToFirst() && cursor.getInt(0) == 1;
        cursor.close();
        return enabled;
    }

    /**
     * allowCreateBookingEstimateGtBalance is stored as 1/0; any positive value counts as allowed.
     */
    public final boolean isAllowCreateBookingEstimateGtBalance(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT allowCreateBookingEstimateGtBalance FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return result;
    }

    /**
     * Returns the enable flag of the paymentLimit setting; a missing row or empty text gives
     * false.
     */
    public final boolean isPaymentLimitEnabled(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT paymentLimit FROM FleetInfo", null);
        boolean enable = false;
        if (cursor.moveToFirst()) {
            String data = cursor.getString(0);
            if (!TextUtils.isEmpty(data)) {
                FleetInfo.PaymentLimitation limitation = (FleetInfo.PaymentLimitation) new Gson().fromJson(data,
                        FleetInfo.PaymentLimitation.class);
                enable = limitation.getEnable();
            }
        }
        cursor.close();
        return enable;
    }

    /**
     * Decodes aboutSetting, written by saveFleetInfo or saveAboutSetting; null when there is no
     * row or the text is empty.
     */
    public final FleetInfo.About getAboutSetting(SQLiteDatabase db) {
        FleetInfo.About result = null;
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT aboutSetting FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String s = cursor.getString(0);
            if (!TextUtils.isEmpty(s)) {
                result = (FleetInfo.About) new Gson().fromJson(s, FleetInfo.About.class);
            }
        }
        cursor.close();
        return result;
    }

    /**
     * No stored voip data gives false. When forApp is false the result is true whatever the driver
     * part says. When forApp is true the result is the driver's callPassengerMobile flag, false
     * when the driver part is null; for example, forApp true with callPassengerMobile false
     * returns false.
     */
    public final boolean isVoipPassengerMobileEnabled(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT voip FROM FleetInfo", null);
        FleetInfo.Voip voipInfo = null;
        if (cursor.moveToFirst()) {
            String data = cursor.getString(0);
            if (!TextUtils.isEmpty(data)) {
                voipInfo = (FleetInfo.Voip) new Gson().fromJson(data, FleetInfo.Voip.class);
            }
        }
        cursor.close();
        if (voipInfo != null) {
            if (voipInfo.getForApp()) {
                FleetInfo.Voip.DriverVoip driver = voipInfo.getDriver();
                if (driver == null ? false : driver.getCallPassengerMobile()) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns accept from the first row, or null when the table has no row.
     */
    public final String getAccept(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT accept FROM FleetInfo", null);
        String result = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return result;
    }

    /**
     * True when SOSDefault decodes to an object whose driver flag is set; getSosDefaultPhone
     * applies the same test before returning a phone.
     */
    public final boolean isSosDriverEnabled(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT SOSDefault FROM FleetInfo", null);
        boolean driver = false;
        if (cursor.moveToFirst()) {
            String data = cursor.getString(0);
            if (!TextUtils.isEmpty(data)) {
                FleetInfo.Sos sos = (FleetInfo.Sos) new Gson().fromJson(data, FleetInfo.Sos.class);
                driver = sos != null ? sos.getDriver() : false;
            }
        }
        cursor.close();
        return driver;
    }

    /**
     * Reads the editAvatar text flag; only "true" gives true.
     */
    public final boolean isEditAvatar(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT editAvatar FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual(cursor.getString(0), "true") : false;
        cursor.close();
        return result;
    }

    /**
     * Returns showTotalFareWithoutPromotionOnDriverApp from generalSetting, a nullable Boolean, so
     * a null field or missing setting gives false.
     */
    public final boolean isShowTotalFareWithoutPromotionOnDriverApp(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        FleetInfo.GeneralSetting generalSetting = null;
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String data = cursor.getString(0);
            if (!TextUtils.isEmpty(data)) {
                generalSetting = (FleetInfo.GeneralSetting) new Gson().fromJson(data, FleetInfo.GeneralSetting.class);
            }
        }
        cursor.close();
        Boolean showTotalFareWithoutPromotion;
        return (generalSetting == null || (showTotalFareWithoutPromotion =
                generalSetting.getShowTotalFareWithoutPromotionOnDriverApp()) == null)
                ? false : showTotalFareWithoutPromotion.booleanValue();
    }

    /**
     * Decodes banking_setting into DriverSettings; null when there is no row or the text is empty.
     */
    public final DriverSettings getBankingSetting(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        DriverSettings model = null;
        Cursor cursor = db.rawQuery("SELECT banking_setting FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String data = cursor.getString(0);
            if (!TextUtils.isEmpty(data)) {
                model = (DriverSettings) new Gson().fromJson(data, DriverSettings.class);
            }
        }
        cursor.close();
        return model;
    }

    /**
     * Examines only the first row of the active-method query: true when that row's type is exactly
     * "cash" and it is active, false in every other case, including no active rows.
     */
    public final boolean isCashPaymentActive(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT * FROM PaymentMethod WHERE P_isActive = 1", null);
        if (cursor.moveToFirst()) {
            Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
            PaymentGateway paymentMethod = readPaymentMethod(cursor);
            cursor.close();
            if (Intrinsics.areEqual(paymentMethod.getType(), "cash")) {
                return paymentMethod.isActive();
            }
            return false;
        }
        cursor.close();
        return false;
    }

    /**
     * Reads the drvCallPaxBookConfirmReservation text flag; only "true" gives true.
     */
    public final boolean isDrvCallPaxBookConfirmReservation(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT drvCallPaxBookConfirmReservation FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return result;
    }

    /**
     * Reads the documentMenu text flag; only "true" gives true.
     */
    public final boolean isDocumentMenu(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT documentMenu FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return result;
    }

    /**
     * Reads the cancelWOD text flag, filled by saveFleetInfo from getStopDispatchCancelByDrv.
     */
    public final boolean isCancelWOD(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT cancelWOD FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return result;
    }

    /**
     * Reads the enableDriverDeduc text flag, filled by saveFleetInfo from getDriverDeposit.
     */
    public final boolean isEnableDriverDeduc(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT enableDriverDeduc FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return result;
    }

    /**
     * Decodes cash_wallet_setting into CashWalletSetting; null when there is no row or the text is
     * empty.
     */
    public final CashWalletSetting getCashWalletSetting(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        CashWalletSetting model = null;
        Cursor cursor = db.rawQuery("SELECT cash_wallet_setting FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String data = cursor.getString(0);
            if (!TextUtils.isEmpty(data)) {
                model = (CashWalletSetting) new Gson().fromJson(data, CashWalletSetting.class);
            }
        }
        cursor.close();
        return model;
    }

    /**
     * Reads the driverSettlement text flag; only "true" gives true.
     */
    public final boolean isDriverSettlement(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT driverSettlement FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return result;
    }

    /**
     * Reads every CurrenciesFleet row into Currency objects in cursor order, using the columns
     * saveFleetInfo inserts; returns null rather than an empty list when the table is empty.
     */
    public final List<Currency> getFleetCurrencies(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        List<Currency> data = null;
        Cursor cursor = db.rawQuery("SELECT C_iso_fleet,C_symbol_fleet FROM CurrenciesFleet", null);
        if (cursor.moveToFirst()) {
            ArrayList<Currency> arrayList = new ArrayList<>();
            while (true) {
                Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                if (cursor.isAfterLast()) {
                    break;
                }
                Currency currency = new Currency();
                currency.setIso(cursor.getString(cursor.getColumnIndex("C_iso_fleet")));
                currency.setSymbol(cursor.getString(cursor.getColumnIndex("C_symbol_fleet")));
                arrayList.add(currency);
                cursor.moveToNext();
            }
            data = arrayList;
        }
        cursor.close();
        return data;
    }

    /**
     * Reads the enableTransactionFee text flag; only "true" gives true.
     */
    public final boolean isEnableTransactionFee(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT enableTransactionFee FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return result;
    }

    /**
     * Returns default_screen, or an empty string when there is no row; a SQL NULL makes the
     * not-null check below throw.
     */
    public final String getDefaultScreen(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT default_screen FROM FleetInfo", null);
        String result = cursor.moveToFirst() ? cursor.getString(0) : "";
        Intrinsics.checkNotNullExpressionValue(result, "cursor.getString(0)");
        cursor.close();
        return result;
    }

    /**
     * Reads the switchMap text flag; only "true" gives true.
     */
    public final boolean isSwitchMap(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT switchMap FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return result;
    }

    /**
     * saveFleetInfo writes driverAppAlert from a double, and it is read back here with getInt; 0
     * when there is no row.
     */
    public final int getDriverAppAlert(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT driverAppAlert FROM FleetInfo", null);
        int result = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return result;
    }

    /**
     * True only when transportActive holds exactly 1.
     */
    public final boolean isTransportActive(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT transportActive FROM FleetInfo", null);
        boolean result = cursor.moveToFirst() && cursor.getInt(0) == 1;
        cursor.close();
        return result;
    }

    /**
     * Decodes faceMaskAuth, written by saveFleetInfo or saveFaceMaskAuth; null when there is no
     * row or the text is empty.
     */
    public final FleetInfo.FaceMaskAuth getFaceMaskAuth(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        FleetInfo.FaceMaskAuth faceMaskAuth = null;
        Cursor cursor = db.rawQuery("SELECT faceMaskAuth FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String data = cursor.getString(0);
            if (!TextUtils.isEmpty(data)) {
                faceMaskAuth = (FleetInfo.FaceMaskAuth) new Gson().fromJson(data, FleetInfo.FaceMaskAuth.class);
            }
        }
        cursor.close();
        return faceMaskAuth;
    }

    /**
     * True only when voip decodes, its isActive flag is set and the driver part allows CC voip
     * calls; for example, an active voip with a null driver part returns false.
     */
    public final boolean isVoipCallCCEnabled(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT voip FROM FleetInfo", null);
        FleetInfo.Voip voipInfo = null;
        if (cursor.moveToFirst()) {
            String data = cursor.getString(0);
            if (!TextUtils.isEmpty(data)) {
                voipInfo = (FleetInfo.Voip) new Gson().fromJson(data, FleetInfo.Voip.class);
            }
        }
        cursor.close();
        if (voipInfo == null) {
            return false;
        }
        if (!voipInfo.isActive()) {
            return false;
        }
        FleetInfo.Voip.DriverVoip driver = voipInfo.getDriver();
        if (driver == null ? false : driver.getCallCCVoip()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the fleet name, or an empty string when there is no row; a SQL NULL makes the
     * not-null check below throw.
     */
    public final String getName(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT name FROM FleetInfo", null);
        String result = cursor.moveToFirst() ? cursor.getString(0) : "";
        Intrinsics.checkNotNullExpressionValue(result, "cursor.getString(0)");
        cursor.close();
        return result;
    }

    /**
     * Unlike isVoipCallCCEnabled, this gate uses forApp rather than isActive, then requires the
     * driver's callPassengerVoip flag; a null driver part gives false.
     */
    public final boolean isVoipCallPassengerEnabled(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        FleetInfo.Voip voipInfo = null;
        Cursor cursor = db.rawQuery("SELECT voip FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String data = cursor.getString(0);
            if (!TextUtils.isEmpty(data)) {
                voipInfo = (FleetInfo.Voip) new Gson().fromJson(data, FleetInfo.Voip.class);
            }
        }
        cursor.close();
        if (voipInfo == null) {
            return false;
        }
        if (!voipInfo.getForApp()) {
            return false;
        }
        FleetInfo.Voip.DriverVoip driver = voipInfo.getDriver();
        if (driver == null ? false : driver.getCallPassengerVoip()) {
            return true;
        }
        return false;
    }

    /**
     * Returns a two-element array with website at index 0 and logo at index 1; both stay null when
     * there is no row.
     */
    public final String[] getWebsiteAndLogo(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        String[] result = new String[2];
        Cursor cursor = db.rawQuery("select website,logo from FleetInfo", null);
        if (cursor.moveToFirst()) {
            result[0] = cursor.getString(0);
            result[1] = cursor.getString(1);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns maxDispatchDistance, or null when the table has no row.
     */
    public final Double getMaxDispatchDistance(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT maxDispatchDistance FROM FleetInfo", null);
        Double result = cursor.moveToFirst() ? Double.valueOf(cursor.getDouble(0)) : null;
        cursor.close();
        return result;
    }

    /**
     * Returns forceOpenValue only when forceOpen holds the text "true"; otherwise, or when there
     * is no row, it returns -1.
     */
    public final int getForceOpenValue(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT forceOpenValue FROM FleetInfo WHERE forceOpen=?", new String[]{"true"});
        int result = cursor.moveToFirst() ? cursor.getInt(0) : -1;
        cursor.close();
        return result;
    }

    /**
     * Parses maxTransferByCurrencies with Balance.parseList; a missing row or SQL NULL gives null,
     * the same rule as getWarningByCurrencies.
     */
    public final List<Balance> getMaxTransferByCurrencies(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        List<Balance> maxTransfer = null;
        Cursor cursor = db.rawQuery("SELECT maxTransferByCurrencies FROM FleetInfo", null);
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            String data = cursor.getString(0);
            Balance.Companion companion = Balance.Companion;
            Intrinsics.checkNotNullExpressionValue(data, "data");
            maxTransfer = companion.parseList(data);
        }
        cursor.close();
        return maxTransfer;
    }

    /**
     * Decodes the full generalSetting object; null when there is no row or the text is empty.
     */
    public final FleetInfo.GeneralSetting getGeneralSetting(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        FleetInfo.GeneralSetting result = null;
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        String d;
        if (cursor.moveToFirst() && !TextUtils.isEmpty(d = cursor.getString(0))) {
            result = (FleetInfo.GeneralSetting) new Gson().fromJson(d, FleetInfo.GeneralSetting.class);
        }
        cursor.close();
        return result;
    }

    /**
     * Writes faceMaskAuth JSON by update only, so an empty table is left without a row.
     */
    public final void saveFaceMaskAuth(SQLiteDatabase db, FleetInfo.FaceMaskAuth faceMaskAuth) {
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(faceMaskAuth, "faceMaskAuth");
        ContentValues values = new ContentValues();
        values.put("faceMaskAuth", new Gson().toJson(faceMaskAuth));
        db.update("FleetInfo", values, null, null);
    }
}
