/*
 * Runs a Socket.IO server in the JVM on a free local port and signs in through a
 * LocalRemoteRepository, whose RemoteDataSource wraps a SocketClient that posts to an Otto bus.
 * The server's login listener picks its reply by verifyCode. "hold" is never answered and only
 * releases the held latch. A null code, or the text "null", gets return code 2. Any other code
 * gets return code 1, with a driver record and a dispatch URL naming this server. "push" is also
 * followed by a duplicatedAccount event. store() reads the port that startServer sets, and
 * Collector records every ResponseData and SocketEvent posted on the bus.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.test.core.app.ApplicationProvider;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login exchange of the socket client against a Socket.IO server on 127.0.0.1 that this test runs itself
 * (a minimal peer for the client, not the stand-in backend): the reply reaches the caller after the store holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketLoginTest {
    private static SocketIOServer server;
    private static int port;
    /**
     * Released when the server receives a "hold" login; it is static and opens only once for the
     * whole class.
     */
    private static final CountDownLatch held = new CountDownLatch(1);

    @BeforeClass
    public static void startServer() throws Exception {
        // Binding port 0 lets the OS pick a free port; the probe is closed again so the Socket.IO
        // server can bind that number.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addEventListener("login", Map.class, (client, data, ack) -> {
            Map<String, Object> reply = new HashMap<>();
            Object code = data.get("verifyCode");
            if ("hold".equals(code)) { // a login this peer never answers
                held.countDown();
                return;
            }
            // The request's JSON null may reach the listener as null or be rendered as the text
            // "null", so both count as no code.
            if (code == null || "null".equals(String.valueOf(code))) {
                reply.put("returnCode", 2);
            } else {
                reply.put("returnCode", 1);
                Map<String, Object> driver = new HashMap<>();
                driver.put("userId", "drv-9");
                driver.put("firstName", "Bo");
                reply.put("driver", driver);
                // The dispatch URL names this same server; the first test reads it back as the
                // store's server key.
                reply.put("urlDispatch", "http://127.0.0.1:" + port);
            }
            // The ack goes out first and the push follows on the same connection.
            ack.sendAckData(reply);
            if (code != null && "push".equals(String.valueOf(code))) client.sendEvent("duplicatedAccount");
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    public static class Collector {
        final List<Object> events = new java.util.concurrent.CopyOnWriteArrayList<>(); // posted from the socket thread too

        @Subscribe
        public void onReply(ResponseData reply) {
            events.add(reply);
        }

        @Subscribe
        public void onSocket(SocketEvent event) {
            events.add(event);
        }
    }

    /**
     * One Gson and the given store serve both REST APIs and the data source; the socket client
     * posts on the given bus.
     */
    private LocalRemoteRepository repository(DriverPersistentStore store, Bus bus) {
        Gson gson = new Gson();
        RemoteDataSource remote = new RemoteDataSource(ApiRequests.menuApi(store, gson), ApiRequests.appApi(store, gson),
                gson, new SocketClient(bus), store);
        return new LocalRemoteRepository(store, remote);
    }

    /**
     * Turns the callback login into a blocking call: the latch opens on the first reply, and the
     * assertion fails if none comes within 20 seconds.
     */
    private ResponseData login(LocalRemoteRepository repository, JSONObject request) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<ResponseData> reply = new AtomicReference<>();
        repository.login(request, new ResponseData.Callback() {
            @Override
            public void onResponse(ResponseData data) {
                reply.set(data);
                done.countDown();
            }
        });
        assertTrue("login answered", done.await(20, TimeUnit.SECONDS));
        return reply.get();
    }

    /** A store pointed at this test's server. */
    private static DriverPersistentStore store() {
        DriverPersistentStore store = new DriverPersistentStore(ApplicationProvider.getApplicationContext());
        // Saves this test's server URL into the store's database; the remaining configuration
        // values are placeholders the tests do not read.
        DeviceDao.INSTANCE.saveServerConfig(store.getDatabase(), "http://127.0.0.1:" + port, "test", "demo", 0, false,
                "", "", "", "", "", "", "", "");
        return store;
    }

    private static JSONObject request(String verifyCode) throws Exception {
        JSONObject request = Balance2.buildRequest(ApplicationProvider.getApplicationContext(), false, "5550100", "US",
                null, null, "demo", "push-1", "dev-1");
        // org.json's put with a Java null would remove the key, so JSONObject.NULL is used to send
        // verifyCode as an explicit JSON null.
        return request.put("verifyCode", verifyCode == null ? JSONObject.NULL : verifyCode);
    }

    @Test
    public void loginCodesAndWhatASignedInReplyLeavesInTheStore() throws Exception {
        DriverPersistentStore store = store();
        // ThreadEnforcer.ANY lets the socket's thread post on the bus, which Otto's default
        // main-thread enforcer would refuse.
        Bus bus = new Bus(ThreadEnforcer.ANY);
        Collector collector = new Collector();
        bus.register(collector);
        LocalRemoteRepository repository = repository(store, bus);
        try {
            JSONObject request = request(null);
            // With no code the reply carries return code 2, and the store is left without driver
            // info.
            assertEquals(Integer.valueOf(2), login(repository, request).getReturnCode());
            assertNull("nothing stored before the code", store.getDriverInfo());

            // The same request object is reused, so only verifyCode differs between the three
            // logins.
            request.put("verifyCode", "1234");
            assertEquals(Integer.valueOf(1), login(repository, request).getReturnCode());
            assertEquals("drv-9", store.getDriverId());
            // The reply has no phone number, so the stored 5550100 comes from the request: the
            // store holds data from both.
            assertEquals("5550100", store.getDriverInfo().getPhoneFormat().getNumber());
            assertEquals("http://127.0.0.1:" + port, store.getServerKey());

            request.put("verifyCode", "push");
            login(repository, request);
            // Polls up to 100 times with 50 ms sleeps, about five seconds in all, idling the main
            // looper each round so bus posts queued there are delivered; three replies are
            // expected, one for each login above.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                boolean pushed = false;
                int posted = 0;
                for (Object e : collector.events) {
                    if (e instanceof SocketEvent && "duplicatedAccount".equals(((SocketEvent) e).getType())) pushed = true;
                    if (e instanceof ResponseData) posted++;
                }
                if (pushed && posted == 3) break; // the push and the last reply arrive in either order
                Thread.sleep(50);
            }
            // One last idle delivers anything still queued, and the counts are taken again, so a
            // loop that ran out shows up as a failed assertion.
            shadowOf(Looper.getMainLooper()).idle();
            int replies = 0;
            boolean pushed = false;
            for (Object e : collector.events) {
                if (e instanceof ResponseData) replies++;
                if (e instanceof SocketEvent && "duplicatedAccount".equals(((SocketEvent) e).getType())) pushed = true;
            }
            assertEquals("every login reply is posted on the bus", 3, replies);
            assertTrue("a server push arrives on the bus", pushed);
        } finally {
            // Closing in finally ends the socket even when an assertion fails.
            repository.disconnectSocket();
        }
    }

    /**
     * A login still waiting when its connection is closed (the driver's service ended, or the driver signed out)
     * answers nobody: its "no connection" at the wait's end would reach the next sign-in's screen, which takes every
     * login reply on the bus as its own and puts a connection error over its step.
     */
    @Test
    public void aLoginLeftWaitingByAClosedConnectionAnswersNobody() throws Exception {
        Bus bus = new Bus(ThreadEnforcer.ANY);
        Collector collector = new Collector();
        bus.register(collector);
        LocalRemoteRepository repository = repository(store(), bus);
        List<ResponseData> late = new java.util.concurrent.CopyOnWriteArrayList<>();
        try {
            repository.login(request("hold"), new ResponseData.Callback() {
                @Override
                public void onResponse(ResponseData data) {
                    late.add(data);
                }
            });
            // Waits until the server holds the login, so the disconnect below catches it still
            // waiting.
            assertTrue(held.await(10, TimeUnit.SECONDS));
            repository.disconnectSocket();
            assertEquals(Integer.valueOf(2), login(repository, request(null)).getReturnCode()); // the next sign-in
            // Sleeps past the client's ack timeout plus two seconds, so the held login's timeout
            // has had time to fire.
            Thread.sleep(SocketClient.ACK_TIMEOUT_MS + 2000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(java.util.Collections.emptyList(), late);
            // Exactly one reply on the bus: the second login's.
            assertEquals(1, collector.events.stream().filter(e -> e instanceof ResponseData).count());
        } finally {
            repository.disconnectSocket();
        }
    }
}
