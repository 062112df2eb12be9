package unnamed;

import java.io.Serializable;

/** The e-wallet (GCash, MOLPay) and 3-D Secure steps of a payment: the page to open in ThirdPartyActivity. */
public final class TopUpGCash {

    private TopUpGCash() {
    }

    /** A payment page: its [url] (and [type]), or the [transactionId] of a payment still processing, or a [message]. */
    public static class GCashResponse implements Serializable {
        private String url;
        private String type;
        private String transactionId;
        private String message;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public void setTransactionId(String transactionId) {
            this.transactionId = transactionId;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
