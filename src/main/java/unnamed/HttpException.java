/*
 * Wraps an HTTP response in an unchecked exception whose message is "HTTP " followed by
 * response.b() and response.f(), and keeps both values and the response itself.
 */
package unnamed;

import java.util.Objects;

public class HttpException extends RuntimeException {
    public final int code;
    public final String message;
    /**
     * Transient, so Java serialization skips it and a deserialized copy holds null.
     */
    public final transient HttpResponse<?> response;

    public static String getMessage(HttpResponse<?> response) {
        Objects.requireNonNull(response, "response == null");
        return "HTTP " + response.b() + " " + response.f();
    }

    public HttpException(HttpResponse<?> response) {
        super(getMessage(response));
        this.code = response.b();
        this.message = response.f();
        this.response = response;
    }

    public int code() {
        return this.code;
    }

    public String message() {
        return this.message;
    }


    public HttpResponse<?> response() {
        return this.response;
    }
}
