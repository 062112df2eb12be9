/*
 * Response wrapper extending BaseResponse that carries one Booking payload.
 */
package unnamed;

public final class ResponseHolder extends BaseResponse {
    public Booking response;

    public final Booking getResponse() {
        return this.response;
    }
}
