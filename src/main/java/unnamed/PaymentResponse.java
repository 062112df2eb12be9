/*
 * Holds the result of a payment call as a data class mapped by Gson. The outer class extends
 * BaseResponse and carries one nested ResponseData. ResponseData holds balances, transfer and
 * top-up amounts, a ticket, a client secret, a message, a type and a URL read from the JSON key
 * "3ds_url". ResponseData is Serializable, and an instance initializer gives most of its fields
 * non-null defaults.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class PaymentResponse extends BaseResponse {

	public ResponseData response;

	public static final class ResponseData implements Serializable {

		public Boolean cache;
		public String clientSecret;
		public Double driverBalance;
		public Double maxTransfer;
		public String message;
		public Double paxBalance;
		public Booking ticket;
		public Double topupAmount;
		public String type;

		/**
		 * Gson maps this field to the key 3ds_url; a Java identifier cannot start with a digit.
		 */
		@SerializedName("3ds_url")
		public String url;

		{
			// ResponseData has an implicit no-arg constructor, so Gson runs these defaults before
			// filling the fields. Keys missing from the JSON keep empty strings, false or 0.0.
			// clientSecret, message and ticket have no default and stay null.
			url = "";
			type = "";
			cache = false;
			// (double) 0 is autoboxed to the Double 0.0.
			this.maxTransfer = (double) 0;
			this.topupAmount = (double) 0;
			this.driverBalance = (double) 0;
			this.paxBalance = (double) 0;
		}

		public final Boolean getCache() {
			return this.cache;
		}

		public final String getClientSecret() {
			return this.clientSecret;
		}

		public final Double getDriverBalance() {
			return this.driverBalance;
		}

		public final Double getMaxTransfer() {
			return this.maxTransfer;
		}

		public final String getMessage() {
			return this.message;
		}

		public final Double getPaxBalance() {
			return this.paxBalance;
		}

		public final Booking getTicket() {
			return this.ticket;
		}

		public final Double getTopupAmount() {
			return this.topupAmount;
		}

		public final String getType() {
			return this.type;
		}

		public final String getUrl() {
			return this.url;
		}

		public final void setCache(Boolean cache) {
			this.cache = cache;
		}

		public final void setClientSecret(String clientSecret) {
			this.clientSecret = clientSecret;
		}

		public final void setDriverBalance(Double driverBalance) {
			this.driverBalance = driverBalance;
		}

		public final void setMaxTransfer(Double maxTransfer) {
			this.maxTransfer = maxTransfer;
		}

		public final void setMessage(String message) {
			this.message = message;
		}

		public final void setPaxBalance(Double paxBalance) {
			this.paxBalance = paxBalance;
		}

		public final void setTicket(Booking ticket) {
			this.ticket = ticket;
		}

		public final void setTopupAmount(Double topupAmount) {
			this.topupAmount = topupAmount;
		}

		public final void setType(String type) {
			this.type = type;
		}

		public final void setUrl(String url) {
			this.url = url;
		}
	}

	public final ResponseData getResponse() {
		return this.response;
	}

	public final void setResponse(ResponseData response) {
		this.response = response;
	}
}
