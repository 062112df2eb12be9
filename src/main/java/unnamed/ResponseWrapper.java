/*
 * Wraps a single Booking2 response in a BaseResponse subclass, with a plain getter and setter.
 */
package unnamed;

public final class ResponseWrapper extends BaseResponse {
    public Booking2 response;

    public final Booking2 getResponse() {
        return this.response;
    }

    public final void setResponse(Booking2 response) {
        this.response = response;
    }
}
