package unnamed;

import java.io.IOException;

/**
 * Receives an HttpCall's outcome: a response, or an I/O failure.
 */
public interface ResponseCallback {
    void onResponse(HttpCall call, HttpResponse response) throws IOException;

    void onFailure(HttpCall call, IOException e);
}
