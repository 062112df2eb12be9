/*
 * Starts a JDK HttpServer on a free local port before each test, with two endpoints. The token
 * endpoint records each request body and always returns the access token "fresh". The banner
 * endpoint records the Authorization header and answers 401 invalid_request unless the header is
 * "Bearer fresh" and alwaysReject is off. signedInStore saves a login reply and server settings
 * aimed at this server, and stores the token "stale", so the first banner call is rejected.
 * getBanners is a suspend function, run with runBlocking on the IO dispatcher; the server stops
 * after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import androidx.test.core.app.ApplicationProvider;
import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The REST client's token: the stored access token goes out with each call, and an "invalid_request" answer
 * makes the remote source fetch a new token once and repeat the call. The HTTP peer runs in this test on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {
    private HttpServer http;
    private String base;
    /**
     * Written from the server's handler threads and read by the test thread, which is why these
     * are copy-on-write lists and an atomic counter.
     */
    private final List<String> authorizations = new CopyOnWriteArrayList<>();
    private final List<String> tokenRequests = new CopyOnWriteArrayList<>();
    private final AtomicInteger bannerCalls = new AtomicInteger();
    /**
     * volatile, so a handler thread sees the value the test thread set.
     */
    private volatile boolean alwaysReject;

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // The length is the byte count after UTF-8 encoding, and the headers must go out before
        // the body is written.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Before
    public void start() throws IOException {
        // Port 0 lets the OS choose; base is built from the bound address once the server has
        // started.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/oauth/app/token", exchange -> {
            tokenRequests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(exchange, 200, "{\"access_token\":\"fresh\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
        });
        http.createContext("/api/v3/setting/get_banner_ads", exchange -> {
            bannerCalls.incrementAndGet();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // String.valueOf records a missing header as "null", so a call without a token still
            // shows up in the list.
            authorizations.add(String.valueOf(auth));
            if (alwaysReject || !"Bearer fresh".equals(auth)) {
                reply(exchange, 401, "{\"error\":\"invalid_request\"}");
            } else {
                reply(exchange, 200, "[{\"image\":\"http://img/1.png\",\"url\":\"http://promo\"}]");
            }
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @After
    public void stop() {
        http.stop(0);
    }

    private RemoteDataSource remote(DriverPersistentStore store) {
        Gson gson = new Gson();
        return new RemoteDataSource(ApiRequests.menuApi(store, gson), ApiRequests.appApi(store, gson), gson,
                new SocketClient(new Bus(ThreadEnforcer.ANY)), store);
    }

    private DriverPersistentStore signedInStore() {
        Context context = ApplicationProvider.getApplicationContext();
        DriverPersistentStore store = new DriverPersistentStore(context);
        // The reply's driver gives the device id and phone number that the token request must
        // carry; urlDispatch points at the local server.
        ResponseData reply = new Gson().fromJson("{\"returnCode\":1,\"urlDispatch\":\"" + base + "\","
                + "\"driver\":{\"userId\":\"u1\",\"fleetId\":\"demo\",\"imei\":\"dev-1\","
                + "\"phoneFormat\":{\"number\":\"5550100\",\"country\":\"US\"}}}", ResponseData.class);
        store.saveLoginReply(new org.json.JSONObject(), reply);
        // Puts this server's address into the configuration twice, with client id "cid", which the
        // token request later carries.
        DeviceDao.INSTANCE.saveServerConfig(store.getDatabase(), base, "test", "demo", 0, false, "", base, "cid", "csecret",
                "", "", "", "");
        // Stores the access token "stale", which the banner endpoint rejects, so the refresh path
        // is taken.
        store.addAddition("{\"access_token\":\"stale\",\"expires_in\":3600}");
        return store;
    }

    @Test
    public void invalidRequestRefreshesTheTokenAndRetriesOnce() throws Exception {
        DriverPersistentStore store = signedInStore();
        RemoteDataSource remote = remote(store);
        @SuppressWarnings("unchecked")
        List<Banner> banners = (List<Banner>) BuildersKt.runBlocking(Dispatchers.getIO(),
                (scope, continuation) -> remote.getBanners(continuation));
        assertEquals(1, banners.size());
        // Two banner calls and one token request: the first call went out with the stale token and
        // the retry with the fresh one.
        assertEquals(2, bannerCalls.get());
        assertEquals("Bearer stale", authorizations.get(0));
        assertEquals("Bearer fresh", authorizations.get(1));
        assertEquals(1, tokenRequests.size());
        String body = tokenRequests.get(0);
        // The refresh body is JSON with the device_token grant, the device id and phone from the
        // stored login reply, and the configured client id.
        assertTrue(body, body.contains("\"grant_type\":\"device_token\""));
        assertTrue(body, body.contains("\"device_token\":\"dev-1\""));
        assertTrue(body, body.contains("\"client_id\":\"cid\""));
        assertTrue(body, body.contains("\"number\":\"5550100\""));
        // The new token replaces the stale one in the store.
        assertEquals("fresh", store.getAccessToken());
    }

    @Test
    public void aSecondRejectionReachesTheCaller() throws Exception {
        // Every banner call is rejected, the retry included.
        alwaysReject = true;
        RemoteDataSource remote = remote(signedInStore());
        try {
            BuildersKt.runBlocking(Dispatchers.getIO(), (scope, continuation) -> remote.getBanners(continuation));
            fail("the retry's rejection is thrown");
        } catch (Exception thrown) {
            // the retry's own failure is not refreshed again: it reaches the caller as Retrofit threw it
            assertTrue(String.valueOf(thrown), thrown instanceof retrofit2.HttpException);
            retrofit2.HttpException e = (retrofit2.HttpException) thrown;
            assertEquals(401, e.code());
            // ApiException.from reads the error field out of the 401 response's body.
            assertEquals("invalid_request", ApiException.from(e).getError());
        }
        // Two calls: the first and its one retry, with nothing after the retry.
        assertEquals(2, bannerCalls.get());
    }
}
