/*
 * Holds a bank account and its owner's personal and contact details for a payout or verification
 * flow, as public mutable Strings with read-only getters. Equality and hashing both rest on
 * bankNumber alone. Two objects with the same bank number are therefore interchangeable as set
 * members or map keys even when every other field differs. Two objects whose bank numbers are both
 * null are also equal, because Intrinsics.areEqual treats null against null as a match.
 */
package unnamed;

import java.io.Serializable;
import kotlin.jvm.internal.Intrinsics;

public final class AccountDetails implements Serializable {
    /**
     * Fields are assigned directly, since the class has no setters, and any of them may be null.
     */
    public String token;
    public String accountName;
    public String bankNumber;
    public String bankName;
    public String routingNumber;
    public String firstName;
    public String lastName;
    public String birthDay;
    public String address;
    public String city;
    public String zipCode;
    public String state;
    public String ssn;
    public String checkNumber;
    public String verificationDocument;
    public String additionalDocument;
    public String driverIc;
    public String legalToken;
    public String phone;
    public String email;

    @Override
    public boolean equals(Object other) {
        // Instances of other classes never match. For two AccountDetails only their bankNumber
        // values are compared, so the other fields take no part in equals.
        return other instanceof AccountDetails &&
                Intrinsics.areEqual(bankNumber, (((AccountDetails) other).bankNumber));
    }

    public final String getAccountName() {
        return this.accountName;
    }

    public final String getAdditionalDocument() {
        return this.additionalDocument;
    }

    public final String getAddress() {
        return this.address;
    }

    public final String getBankName() {
        return this.bankName;
    }

    /**
     * This is the only field that equals and hashCode read. Changing it on an object already
     * stored in a HashSet, or used as a HashMap key, leaves that entry under its old hash, so
     * lookups stop finding it.
     */
    public final String getBankNumber() {
        return this.bankNumber;
    }

    public final String getBirthDay() {
        return this.birthDay;
    }

    public final String getCheckNumber() {
        return this.checkNumber;
    }

    public final String getCity() {
        return this.city;
    }

    public final String getDriverIc() {
        return this.driverIc;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getLegalToken() {
        return this.legalToken;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final String getRoutingNumber() {
        return this.routingNumber;
    }

    public final String getSsn() {
        return this.ssn;
    }

    public final String getState() {
        return this.state;
    }

    public final String getToken() {
        return this.token;
    }

    public final String getVerificationDocument() {
        return this.verificationDocument;
    }

    public final String getZipCode() {
        return this.zipCode;
    }

    @Override
    public int hashCode() {
        // Only bankNumber, as in equals, so that equal objects hash alike.
        return this.bankNumber != null ? this.bankNumber.hashCode() : 0;
    }
}
