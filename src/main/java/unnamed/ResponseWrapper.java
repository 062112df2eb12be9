package unnamed;

/**
 * Response that carries a single Book payload, which stays null until set.
 */
public final class ResponseWrapper extends BaseResponse {
    public Book response;

    public final Book getResponse() {
        return this.response;
    }

    public final void setResponse(Book response) {
        this.response = response;
    }
}
