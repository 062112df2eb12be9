/*
 * Receives an OkHttp call's response, or the IOException when it fails.
 */
package unnamed;

import java.io.IOException;

public interface ResponseCallback {
    void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException;

    void onFailure(okhttp3.Call call, IOException e);
}
