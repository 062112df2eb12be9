/*
 * Holds a parsed verification reply. The outer result carries one VerificationDetails object,
 * which holds a set of primitive boolean flags, two boxed Boolean flags and an optional list of
 * BankInfo entries, each with a code and a name. Every field is public and also has a plain getter
 * and setter that read or write it directly, with no checks. Both nested types implement
 * Serializable, so a details object and the banks in its list can go through Java serialization
 * together.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class VerificationResult extends BaseResponse {

    /**
     * Null until set, either through setResponse or by a deserializer writing the public field.
     */
    public VerificationDetails response;

    public final VerificationDetails getResponse() {
        return this.response;
    }

    /**
     * Replaces the whole details object; null is accepted and then getResponse returns null.
     */
    public final void setResponse(VerificationDetails response) {
        this.response = response;
    }

    /**
     * Static, so that Gson builds it through its constructor and the field defaults hold.
     */
    public static final class VerificationDetails implements Serializable {
        /**
         * Primitive flags start as false, so any flag that is never written reads as false.
         */
        public boolean accountName;
        public boolean address;
        public boolean bankName;
        public boolean bankNumber;
        public boolean routingNumber;
        public boolean birthDay;
        public boolean city;
        public boolean email;
        public boolean ssn;
        public boolean verificationDocument;
        public boolean checkNumber;
        public boolean driverIc;
        public boolean phone;
        public boolean state;
        public boolean zipCode;
        /**
         * These four hide flags are separate fields from ssn, verificationDocument, checkNumber
         * and bankName, and setting one field of such a pair does not change the other.
         */
        public boolean hideSsn;
        public boolean hideVerificationDocument;
        public boolean hideCheckNumber;
        public boolean hideBankName;
        /**
         * No initializer, so it is null until set, and getBankInfo then returns null rather than
         * an empty list.
         */
        public ArrayList<BankInfo> bankInfo;

        /**
         * Boxed, unlike the flags above. The initializer gives false for a freshly constructed
         * object, but the setters accept null, so unboxing a getter's result can throw a
         * NullPointerException.
         */
        public Boolean legalToken = false;
        public Boolean additionalDocument = false;

        public final boolean getAccountName() {
            return this.accountName;
        }

        public final void setAccountName(boolean accountName) {
            this.accountName = accountName;
        }

        public final boolean getAddress() {
            return this.address;
        }

        public final void setAddress(boolean address) {
            this.address = address;
        }

        public final boolean getBankName() {
            return this.bankName;
        }

        public final void setBankName(boolean bankName) {
            this.bankName = bankName;
        }

        public final boolean getBankNumber() {
            return this.bankNumber;
        }

        public final void setBankNumber(boolean bankNumber) {
            this.bankNumber = bankNumber;
        }

        public final boolean getRoutingNumber() {
            return this.routingNumber;
        }

        public final void setRoutingNumber(boolean routingNumber) {
            this.routingNumber = routingNumber;
        }

        public final boolean getBirthDay() {
            return this.birthDay;
        }

        public final void setBirthDay(boolean birthDay) {
            this.birthDay = birthDay;
        }

        public final boolean getCity() {
            return this.city;
        }

        public final void setCity(boolean city) {
            this.city = city;
        }

        public final boolean getEmail() {
            return this.email;
        }

        public final void setEmail(boolean email) {
            this.email = email;
        }

        public final boolean getSsn() {
            return this.ssn;
        }

        public final void setSsn(boolean ssn) {
            this.ssn = ssn;
        }

        public final boolean getVerificationDocument() {
            return this.verificationDocument;
        }

        public final void setVerificationDocument(boolean verificationDocument) {
            this.verificationDocument = verificationDocument;
        }

        public final boolean getCheckNumber() {
            return this.checkNumber;
        }

        public final void setCheckNumber(boolean checkNumber) {
            this.checkNumber = checkNumber;
        }

        public final boolean getDriverIc() {
            return this.driverIc;
        }

        public final void setDriverIc(boolean driverIc) {
            this.driverIc = driverIc;
        }

        public final boolean getPhone() {
            return this.phone;
        }

        public final void setPhone(boolean phone) {
            this.phone = phone;
        }

        public final boolean getState() {
            return this.state;
        }

        public final void setState(boolean state) {
            this.state = state;
        }

        public final boolean getZipCode() {
            return this.zipCode;
        }

        public final void setZipCode(boolean zipCode) {
            this.zipCode = zipCode;
        }

        public final boolean getHideSsn() {
            return this.hideSsn;
        }

        public final void setHideSsn(boolean hideSsn) {
            this.hideSsn = hideSsn;
        }

        public final boolean getHideVerificationDocument() {
            return this.hideVerificationDocument;
        }

        public final void setHideVerificationDocument(boolean hideVerificationDocument) {
            this.hideVerificationDocument = hideVerificationDocument;
        }

        public final boolean getHideCheckNumber() {
            return this.hideCheckNumber;
        }

        public final void setHideCheckNumber(boolean hideCheckNumber) {
            this.hideCheckNumber = hideCheckNumber;
        }

        public final boolean getHideBankName() {
            return this.hideBankName;
        }

        public final void setHideBankName(boolean hideBankName) {
            this.hideBankName = hideBankName;
        }

        /**
         * Returns the stored list itself, so adding or removing entries through it changes this
         * object.
         */
        public final ArrayList<BankInfo> getBankInfo() {
            return this.bankInfo;
        }

        /**
         * Stores the caller's list without copying, so later changes the caller makes to that list
         * show up here.
         */
        public final void setBankInfo(ArrayList<BankInfo> bankInfo) {
            this.bankInfo = bankInfo;
        }

        public final Boolean getLegalToken() {
            return this.legalToken;
        }

        /**
         * Null is accepted and replaces the default false.
         */
        public final void setLegalToken(Boolean legalToken) {
            this.legalToken = legalToken;
        }

        public final Boolean getAdditionalDocument() {
            return this.additionalDocument;
        }

        public final void setAdditionalDocument(Boolean additionalDocument) {
            this.additionalDocument = additionalDocument;
        }
    }

    /**
     * One entry of bankInfo; both strings are null until set.
     */
    public static final class BankInfo implements Serializable {
        public String bankCode;
        public String bankName;

        public final String getBankCode() {
            return this.bankCode;
        }

        public final void setBankCode(String bankCode) {
            this.bankCode = bankCode;
        }

        public final String getBankName() {
            return this.bankName;
        }

        public final void setBankName(String bankName) {
            this.bankName = bankName;
        }
    }
}
