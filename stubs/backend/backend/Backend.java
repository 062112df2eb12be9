// Stand-in for the dispatch server (test sources): starts and stops its socket (netty-socketio) and HTTP (JDK) sides.
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The dispatch server the app talks to, in-process: a Socket.IO side (named events with acknowledgements) and an HTTP side
 * (REST paths), both on 127.0.0.1, answering from {@link State}. Start it once per test class ({@link #stop()} takes
 * about 4 s):
 * <pre>
 *   Backend b = Backend.start();            // ports from -Dbackend.socketPort / -Dbackend.httpPort, 0 = any free port
 *   b.socketUrl(); b.httpUrl();             // what the app's server settings must point at
 *   b.lastOtp(Backend.DEMO_PHONE);          // the sign-in code last issued for a phone
 *   b.received("login");                    // what the app sent
 *   b.stop();
 * </pre>
 */
public final class Backend {
    public static final String DEMO_FLEET_ID = "demo";
    /** A fleet whose phone sign-in also asks for the password (no code step). */
    public static final String PASSWORD_FLEET_ID = "demopw";
    /** A fleet that exists but is inactive: login answers 12. */
    public static final String INACTIVE_FLEET_ID = "closed";
    public static final String DEMO_DRIVER_ID = "drv-demo-1";
    public static final String DEMO_PHONE = "5550100";
    public static final String DEMO_COUNTRY = "US";
    public static final String DEMO_COUNTRY_CODE = "+1";
    public static final String DEMO_USERNAME = "dana";
    public static final String DEMO_PASSWORD = "demo1234";
    public static final String PASSWORD_DRIVER_ID = "drv-pw-1";
    public static final String PASSWORD_DRIVER_PHONE = "5550101";
    public static final String PASSWORD_DRIVER_USERNAME = "pat";
    public static final String INACTIVE_FLEET_DRIVER_PHONE = "5550102";
    public static final String DEMO_VEHICLE_ID = "veh-demo-1";
    public static final String DEMO_PLATE = "DEMO-123";
    /** The demo driver's second vehicle (a van), for choosing another one. */
    public static final String DEMO_PLATE_2 = "DEMO-456";
    public static final String DEMO_VEHICLE_TYPE = "Sedan";
    public static final String DEMO_BOOK_OFFERED = "100001";
    public static final String DEMO_BOOK_RESERVED = "100002";
    public static final String DEMO_BOOK_COMPLETED = "100003";
    public static final String DEMO_BOOK_MARKET = "100004";
    public static final String DEMO_QUEUE_ID = "queue-1";
    /** Intercity: route New York - Philadelphia, with one trip passengers requested. */
    /** The menu server's demo shop menu (three items). */
    public static final String DEMO_MENU_ID = "menu-1";
    public static final String DEMO_ROUTE_ID = "route-1";
    public static final String DEMO_TRIP_REQUESTED = "trip-1";
    public static final String DEMO_REFERRAL_TOKEN = "ref-demo";
    public static final String DEMO_CLIENT_ID = "demo-client";
    public static final String DEMO_CLIENT_SECRET = "demo-secret";

    private final State state = new State();
    private SocketIOServer socket;
    private final HttpServer http;
    private final ExecutorService httpThreads;
    private final int socketPort;
    private final int httpPort;
    /** Socket session to the driver signed in on it, and back. */
    final Map<UUID, String> sessionDriver = new ConcurrentHashMap<>();
    final Map<String, SocketIOClient> driverClient = new ConcurrentHashMap<>();

    private Backend(int wantedSocketPort, int wantedHttpPort) {
        try {
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            http = HttpServer.create(new InetSocketAddress(loopback, wantedHttpPort), 0);
            httpPort = http.getAddress().getPort();
            socketPort = wantedSocketPort != 0 ? wantedSocketPort : freePort(loopback);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        state.seed();
        JsonObject server = new JsonObject();
        server.addProperty("name", "stand-in");
        server.addProperty("url", socketUrl());
        server.addProperty("url2", socketUrl());
        server.addProperty("urlDispatch", httpUrl());
        server.addProperty("urlreport", httpUrl());
        server.addProperty("urllocation", httpUrl());
        server.addProperty("menu_api", httpUrl());
        state.servers.add(server);

        socket = socketServer();
        http.createContext("/", new RestApi(this));
        http.createContext("/files/", this::serveImage);
        http.createContext("/wallet/", this::serveWalletPage);
        http.createContext("/signup/new", this::serveProfilePage);
        httpThreads = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(httpThreads);
    }

    /** The images the state names: a driver's uploaded avatar, a PNG drawn for each banner; 404 for other paths. */
    private void serveImage(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        boolean known;
        byte[] avatar;
        synchronized (state) {
            avatar = state.drivers.values().stream().filter(d -> path.equals(d.avatar)).map(d -> d.avatarImage).findFirst().orElse(null);
            known = avatar != null || state.banners.stream().anyMatch(b -> path.equals(b.image));
        }
        byte[] body = new byte[0];
        if (avatar != null) {
            body = avatar;
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else if (known) {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            body = png.toByteArray();
            ex.getResponseHeaders().set("Content-Type", "image/png");
        }
        ex.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
        try (java.io.OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The e-wallet's payment page of a top-up (/wallet/{id}): its Pay link (/wallet/{id}/pay) marks the payment paid and
     * sends the page back to the top-up's return address, on another host (localhost) as a wallet's return does.
     */
    private void serveWalletPage(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        State.WalletPayment p;
        synchronized (state) {
            p = parts.length > 2 ? state.walletPayments.get(parts[2]) : null;
            if (p != null && parts.length > 3 && "pay".equals(parts[3])) p.paid = true;
        }
        if (p == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        if (p.paid) {
            ex.getResponseHeaders().set("Location", "http://localhost:" + httpPort + "/wallet/return?payment=" + p.paymentId);
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        byte[] body = String.format(Locale.US, "<html><body><h1>%s</h1><p>%.2f %s</p><a id=\"pay\" href=\"/wallet/%s/pay\">Pay</a></body></html>",
                p.gateway, p.amount, p.currencyISO, p.paymentId).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (java.io.OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The complete-profile page of a driver (/signup/new/?userId=..., the app's server entry names it): the driver's
     * name and a form with the photo and the driver licence, sent to /signup/profile; the reply's message goes to the
     * app through its bridge (JSBridge.showMessageInNative). A completed profile shows as such; 404 for unknown drivers.
     */
    private void serveProfilePage(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
        String query = ex.getRequestURI().getQuery();
        State.Driver d;
        synchronized (state) {
            d = query == null || !query.startsWith("userId=") ? null : state.driver(query.substring(7));
        }
        if (d == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String form = d.profileCompleted ? "<p>Your profile is complete.</p>" : "<form id=\"profile\">"
                + "<input type=\"hidden\" name=\"userId\" value=\"" + d.userId + "\">"
                + "<p>Photo <input type=\"file\" name=\"photo\" accept=\"image/*\" required></p>"
                + "<p>Driver licence <input type=\"file\" name=\"licence\" accept=\"image/*\" required></p>"
                + "<button>Send</button></form><p id=\"error\"></p><script>"
                + "document.getElementById('profile').onsubmit = function (e) { e.preventDefault();"
                + " fetch('/signup/profile', {method: 'POST', body: new FormData(this)}).then(function (r) { return r.json(); })"
                + ".then(function (reply) { if (reply.returnCode === 200) JSBridge.showMessageInNative(reply.msg);"
                + " else document.getElementById('error').textContent = reply.msg; }); };</script>";
        byte[] body = ("<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body><h1>"
                + d.firstName + " " + d.lastName + "</h1>" + form + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (java.io.OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts on the ports of the system properties backend.socketPort and backend.httpPort (0 or unset: free ports). */
    public static Backend start() {
        return start(Integer.getInteger("backend.socketPort", 0), Integer.getInteger("backend.httpPort", 0));
    }

    public static Backend start(int socketPort, int httpPort) {
        Backend b = new Backend(socketPort, httpPort);
        b.socket.start();
        b.http.start();
        return b;
    }

    public void stop() {
        http.stop(0);
        httpThreads.shutdownNow();
        socket.stop();
    }

    /** A socket outage: the socket server stops (its clients drop) until {@link #socketBack()}; the state stays. */
    public void socketDown() {
        socket.stop();
    }

    public void socketBack() {
        socket = socketServer(); // a stopped Socket.IO server can't start again
        socket.start();
    }

    /** An HTTP outage: every REST request's connection is dropped unanswered until {@link #restBack()}; the state stays. */
    public void restDown() {
        restDown = true;
    }

    public void restBack() {
        restDown = false;
    }

    volatile boolean restDown;

    private SocketIOServer socketServer() {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort);
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer server = new SocketIOServer(config);
        server.setPipelineFactory(new SocketPortRest(httpPort));
        new SocketApi(this).register(server);
        return server;
    }

    public int socketPort() {
        return socketPort;
    }

    public int httpPort() {
        return httpPort;
    }

    /** The Socket.IO server URL (the app's stored server URL). */
    public String socketUrl() {
        return "http://127.0.0.1:" + socketPort;
    }

    /** The REST base URL: dispatch (baseUrl), report and menu servers all point here. */
    public String httpUrl() {
        return "http://127.0.0.1:" + httpPort;
    }

    public State state() {
        return state;
    }

    /** The 4-digit sign-in code last issued for a phone (digits, with or without the country code), or null. */
    public String lastOtp(String phone) {
        synchronized (state) {
            String digits = State.digits(phone);
            String code = state.otpCodes.get(digits);
            if (code != null) return code;
            for (Map.Entry<String, String> e : state.otpCodes.entrySet()) {
                if (digits.endsWith(e.getKey())) return e.getValue();
            }
            return null;
        }
    }

    /** Everything received so far, in order (socket events and HTTP paths). */
    public List<State.Received> received() {
        synchronized (state) {
            return new ArrayList<>(state.received);
        }
    }

    /** What was received under one socket event or HTTP path (e.g. "login", "/api/fleet/info"). */
    public List<State.Received> received(String name) {
        List<State.Received> out = new ArrayList<>();
        for (State.Received r : received()) if (r.name.equals(name)) out.add(r);
        return out;
    }

    public State.Booking booking(String bookId) {
        return state.booking(bookId);
    }

    public State.Driver driver(String userId) {
        return state.driver(userId);
    }

    public State.Queue queue(String queueId) {
        return state.queues.get(queueId);
    }

    /** Whether a driver is signed in on a connected socket (a socket leaves this map when it disconnects). */
    public boolean isOnline(String userId) {
        return driverClient.containsKey(userId);
    }

    /** Lets a device sign in again with verifyCode "1" (the launcher's auto-login) without a code step first. */
    public void trustDevice(String userId, String ime) {
        synchronized (state) {
            state.driver(userId).trustedDevices.add(ime);
        }
    }

    /** Forgets every issued access token, so the next authorised REST call answers 401 {"error":"invalid_request"}. */
    public void expireTokens() {
        synchronized (state) {
            state.accessTokens.clear();
        }
    }

    /** Pushes "reconnect" {returnCode 10, msg} (a server message) to a signed-in driver; false when not connected. */
    public boolean pushServerMessage(String userId, String msg) {
        return push(userId, "reconnect", Json.of("returnCode", 10, "msg", msg));
    }

    /** Marks a fleet as needing an app update: later logins answer 7, and its connected drivers get "reconnect" code 7. */
    public void requireUpdate(String fleetId) {
        State.Fleet f;
        synchronized (state) {
            f = state.fleet(fleetId);
            f.forceUpdate = true;
        }
        for (String userId : new ArrayList<>(driverClient.keySet())) {
            State.Driver d = state.driver(userId);
            if (d != null && fleetId.equals(d.fleetId)) push(userId, "reconnect", Wire.updateReply(f, 7));
        }
    }

    /** Pushes "doAnything" {code, msg} (ServerMessage) to a signed-in driver. */
    public boolean pushDoAnything(String userId, String code, String msg) {
        return push(userId, "doAnything", Json.of("code", code, "msg", msg));
    }

    // --- what the dispatcher and passengers do (tests and the start command drive these) ------------------------

    /** A new open booking of the demo fleet (status pending, no driver) from one place to another. */
    public State.Booking createBooking(String pickup, double lat, double lng, String destination, double dLat, double dLng, double fare) {
        synchronized (state) {
            State.Booking b = new State.Booking();
            b.bookId = state.nextId("");
            b.fleetId = DEMO_FLEET_ID;
            b.status = "pending";
            b.psgFirstName = "Pat";
            b.psgLastName = "Passenger";
            b.psgPhone = "+1555030" + b.bookId.substring(b.bookId.length() - 1);
            b.psgUserId = "psg-" + b.bookId;
            b.pickup = new State.Place(pickup, lat, lng);
            b.destination = new State.Place(destination, dLat, dLng);
            b.pickUpTime = now();
            b.fare = fare;
            b.vehicleType = DEMO_VEHICLE_TYPE;
            state.bookings.put(b.bookId, b);
            return b;
        }
    }

    /**
     * A new open delivery of the demo fleet (a reservation {@code inMinutes} ahead): the passenger sends from the pickup,
     * each {@code drops} entry is a recipient's name, address, latitude and longitude, delivered in that order.
     */
    public State.Booking createDelivery(String pickup, double lat, double lng, int inMinutes, double fare, Object[]... drops) {
        synchronized (state) {
            State.Booking b = createBooking(pickup, lat, lng, (String) drops[0][1], (Double) drops[0][2], (Double) drops[0][3], fare);
            b.delivery = true;
            b.reservation = true;
            b.pickUpTime = inMinutes(inMinutes);
            for (int i = 0; i < drops.length; i++) {
                b.recipients.add((String) drops[i][0]);
                if (i > 0) b.extraDestination.add(new State.Place((String) drops[i][1], (Double) drops[i][2], (Double) drops[i][3]));
            }
            return b;
        }
    }

    /** Offers an open booking to a driver (status offered) and pushes "rqJob" with the booking (Booking2 shape). */
    public boolean offerBooking(String bookId, String userId) {
        return offerBooking(bookId, userId, 30000);
    }

    /** An offer the driver has {@code answerMs} to answer (offerInterval, in ms). */
    public boolean offerBooking(String bookId, String userId, long answerMs) {
        JsonObject payload;
        synchronized (state) {
            State.Booking b = state.booking(bookId);
            if (b == null || !"pending".equals(b.status)) return false;
            b.status = "offered";
            b.driverUserId = userId;
            b.time.put("offered", now());
            payload = Wire.booking(b);
            payload.addProperty("offerInterval", String.valueOf(answerMs));
            // The fleet's wait after arriving before a no-show may be reported, in whole minutes.
            payload.add("durationInfo", Json.of("countdownNoshow", Math.max(0, state.fleet(b.fleetId).noShowSeconds) / 60));
        }
        return push(userId, "rqJob", payload);
    }

    /** Assigns a booking to a driver straight away (booked, or confirmed for a reservation) and pushes "assignedJob" ("newAssignedJob" for a delivery). */
    public boolean assignBooking(String bookId, String userId) {
        JsonObject payload;
        synchronized (state) {
            State.Booking b = state.booking(bookId);
            if (b == null) return false;
            b.driverUserId = userId;
            b.status = b.reservation ? "confirmed" : "booked";
            b.time.put(b.status, now());
            payload = Wire.booking(b);
        }
        return push(userId, payload.get("delivery").getAsBoolean() ? "newAssignedJob" : "assignedJob", payload);
    }

    /** The passenger cancels: the booking becomes canceled and its driver gets "cancel" {bookId, canceller} (CancelBooking.Info). */
    public boolean cancelByPassenger(String bookId) {
        String userId;
        synchronized (state) {
            State.Booking b = state.booking(bookId);
            if (b == null || "completed".equals(b.status) || "canceled".equals(b.status)) return false;
            b.status = "canceled";
            b.canceller = "passenger";
            b.time.put("canceled", now());
            userId = b.driverUserId;
        }
        return userId != null && push(userId, "cancel", Json.of("bookId", bookId, "canceller", "passenger"));
    }

    /** The operator puts a driver in a queue: the driver gets "force_enter_queue", the queue as a join answers it. */
    public boolean forceIntoQueue(String userId, String queueId) {
        JsonObject queue;
        synchronized (state) {
            State.Queue q = state.queues.get(queueId);
            State.Driver d = state.driver(userId);
            if (q == null || d == null) return false;
            if (!q.drivers.contains(userId)) q.drivers.add(userId);
            queue = DriverEvents.queue(q, d);
        }
        return push(userId, "force_enter_queue", queue);
    }

    /** The operator gives a driver's booking to another driver: its driver gets "assignedJobToAnother" {bookId}. */
    public boolean reassignBooking(String bookId, String toUserId) {
        String userId;
        synchronized (state) {
            State.Booking b = state.booking(bookId);
            if (b == null || b.driverUserId == null || state.driver(toUserId) == null) return false;
            userId = b.driverUserId;
            b.driverUserId = toUserId;
        }
        return push(userId, "assignedJobToAnother", Json.of("bookId", bookId));
    }

    /** Another driver accepts a booking offered to this one: it is theirs (booked), and the offered driver gets "accepted" {bookId}. */
    public boolean acceptedByAnother(String bookId, String otherUserId) {
        String userId;
        synchronized (state) {
            State.Booking b = state.booking(bookId);
            if (b == null || !"offered".equals(b.status) || state.driver(otherUserId) == null) return false;
            userId = b.driverUserId;
            b.driverUserId = otherUserId;
            b.status = "booked";
            b.time.put("booked", now());
        }
        return push(userId, "accepted", Json.of("bookId", bookId));
    }

    /** The operator closes a driver's booking with an incident: status "incident", its driver gets "incident" {bookId}. */
    public boolean reportIncident(String bookId) {
        String userId;
        synchronized (state) {
            State.Booking b = state.booking(bookId);
            if (b == null || b.driverUserId == null || "completed".equals(b.status) || "canceled".equals(b.status)) return false;
            b.status = "incident";
            b.time.put("incident", now());
            userId = b.driverUserId;
        }
        return push(userId, "incident", Json.of("bookId", bookId));
    }

    /**
     * The operator completes a dropped-off (or delivered) booking once its payment is settled: completed, and its
     * driver gets "complete" {ticket (the receipt), onShift}.
     */
    public boolean completeByOperator(String bookId) {
        JsonObject ticket;
        String userId;
        synchronized (state) {
            State.Booking b = state.booking(bookId);
            if (b == null || !("droppedOff".equals(b.status) || "delivered".equals(b.status))) return false;
            if (b.total <= 0) b.total = b.fare + b.tip;
            ticket = BookingEvents.settle(state, b).getAsJsonObject("response");
            userId = b.driverUserId;
        }
        return userId != null && push(userId, "complete", Json.of("ticket", ticket, "onShift", true));
    }

    /** The passenger writes in a booking's chat: kept with the booking and pushed to its driver as "chat". */
    public boolean passengerChat(String bookId, String text) {
        State.ChatMessage m = new State.ChatMessage();
        String userId;
        synchronized (state) {
            State.Booking b = state.booking(bookId);
            if (b == null) return false;
            m.id = state.nextId("msg");
            m.bookId = bookId;
            m.sender = b.psgUserId;
            m.message = text;
            m.time = chatTime();
            state.messages.add(m);
            userId = b.driverUserId;
        }
        return userId != null && push(userId, "chat", Json.of("bookId", bookId, "id", m.id, "body", text));
    }

    /** A new inbox item for a driver, pushed as "newInboxDrv". */
    public State.InboxItem sendInbox(String userId, String title, String content) {
        State.InboxItem i = new State.InboxItem();
        synchronized (state) {
            i.id = state.nextId("inbox");
            i.userId = userId;
            i.title = title;
            i.content = content;
            i.time = now();
            state.inbox.add(i);
        }
        push(userId, "newInboxDrv", RestPaths.inboxRow(i));
        return i;
    }

    /** A driver near a queue's area is asked whether to join it: "enter_queue" {queueId, name}; false without the queue. */
    public boolean askToJoinQueue(String userId, String queueId) {
        State.Queue q = state.queues.get(queueId);
        return q != null && push(userId, "enter_queue", Json.of("queueId", q.queueId, "name", q.name));
    }

    /** Removes a driver from their queue and pushes "kickOutQueue" {queueId}. */
    public boolean kickOutQueue(String userId) {
        String queueId = null;
        synchronized (state) {
            for (State.Queue q : state.queues.values()) if (q.drivers.remove(userId)) queueId = q.queueId;
        }
        return queueId != null && push(userId, "kickOutQueue", Json.of("queueId", queueId));
    }

    /**
     * The command centre settles a driver's top-up of the credit wallet: credited when approved; the driver gets
     * "topupSuccessful" {id (the transaction's), status success|failed, from "cc"}.
     */
    public boolean settleTopup(String userId, double amount, String currency, boolean approved) {
        String id;
        synchronized (state) {
            id = approved ? state.addTransaction(userId, "deposit", "topUp", amount, currency, null, "Top-up").transactionId
                    : state.nextId("tx");
        }
        return push(userId, "topupSuccessful", Json.of("id", id, "status", approved ? "success" : "failed", "from", "cc"));
    }

    /** The operator keeps a booking its driver would drop: the driver gets "continue" {bookId, status (the app's code)}. */
    public boolean keepBooking(String bookId) {
        State.Booking b;
        synchronized (state) {
            b = state.booking(bookId);
            if (b == null || b.driverUserId == null || Wire.statusCode(b.status) < 0) return false;
        }
        return push(b.driverUserId, "continue", Json.of("bookId", bookId, "status", Wire.statusCode(b.status)));
    }

    /** The operator edits a driver's booking, its note: the driver gets "editBooking" {bookId, dt {note}, editFrom "cc"}. */
    public boolean editNote(String bookId, String note) {
        State.Booking b;
        synchronized (state) {
            b = state.booking(bookId);
            if (b == null || b.driverUserId == null) return false;
            b.note = note;
        }
        return push(b.driverUserId, "editBooking", Json.of("bookId", bookId, "dt", Json.of("note", note), "editFrom", "cc"));
    }

    /** An event of a booking's flight: its driver gets "flightNotification" {bookId, eventcode, long_desc, airline}. */
    public boolean flightEvent(String bookId, String eventcode, String description) {
        State.Booking b;
        synchronized (state) {
            b = state.booking(bookId);
            if (b == null || b.driverUserId == null || b.flightNumber == null) return false;
        }
        return push(b.driverUserId, "flightNotification", Json.of("bookId", bookId, "eventcode", eventcode,
                "long_desc", description, "airline", b.airline));
    }

    /** The fleet activates a driver's account: the driver gets "activated" {}. */
    public boolean activateDriver(String userId) {
        synchronized (state) {
            State.Driver d = state.driver(userId);
            if (d == null) return false;
            d.isActive = true;
        }
        return push(userId, "activated", new JsonObject());
    }

    /** The operator gives a trip passengers requested to a driver: confirmed, and the driver gets "newAssignedTrip" {trip}. */
    public boolean assignTrip(String tripId, String userId) {
        JsonObject trip;
        synchronized (state) {
            State.Trip t = state.trips.get(tripId);
            if (t == null || !"requested".equals(t.status) || state.driver(userId) == null) return false;
            t.driverUserId = userId;
            t.status = "confirmed";
            trip = Intercity.trip(state, t);
        }
        return push(userId, "newAssignedTrip", Json.of("trip", trip));
    }

    /** The operator gives a driver's trip to another driver: its driver gets "assignedTripToAnother" {trip}. */
    public boolean reassignTrip(String tripId, String toUserId) {
        JsonObject trip;
        String userId;
        synchronized (state) {
            State.Trip t = state.trips.get(tripId);
            if (t == null || t.driverUserId == null || state.driver(toUserId) == null) return false;
            userId = t.driverUserId;
            t.driverUserId = toUserId;
            trip = Intercity.trip(state, t);
        }
        return push(userId, "assignedTripToAnother", Json.of("trip", trip));
    }

    /**
     * The operator cancels a driver's trip, or it times out: canceled, and its driver gets "cancelTripByOperator" or
     * "cancelTripByTimeout", the trip with finishedBy "operator" or "timeout".
     */
    public boolean cancelTrip(String tripId, boolean byTimeout) {
        JsonObject trip;
        String userId;
        synchronized (state) {
            State.Trip t = state.trips.get(tripId);
            if (t == null || t.driverUserId == null || "completed".equals(t.status) || "canceled".equals(t.status)) return false;
            t.status = "canceled";
            userId = t.driverUserId;
            trip = Intercity.trip(state, t);
        }
        trip.addProperty("finishedBy", byTimeout ? "timeout" : "operator");
        return push(userId, byTimeout ? "cancelTripByTimeout" : "cancelTripByOperator", trip);
    }

    /** The driver's profile is complete (its page's form was sent): the driver gets "completedProfile" {}. */
    public boolean completeProfile(String userId) {
        synchronized (state) {
            State.Driver d = state.driver(userId);
            if (d == null) return false;
            d.profileCompleted = true;
        }
        return push(userId, "completedProfile", new JsonObject());
    }

    /** A booking's passenger places a free call to its driver: "incomingCall" {name, callId, timestamp (ms, as text)}. */
    public boolean passengerCalls(String bookId) {
        State.Booking b;
        synchronized (state) {
            b = state.booking(bookId);
            if (b == null || b.driverUserId == null) return false;
        }
        String callId = "call-" + bookId + "-" + System.currentTimeMillis();
        return push(b.driverUserId, "incomingCall", Json.of("name", b.psgFirstName + " " + b.psgLastName, "callId", callId,
                "timestamp", String.valueOf(System.currentTimeMillis())));
    }

    /** A campaign message from the fleet's operator, pushed as "notify" {title, body, deeplink, campaignId}. */
    public boolean sendCampaign(String userId, String title, String body, String deeplink) {
        String campaignId;
        synchronized (state) {
            campaignId = state.nextId("campaign");
        }
        return push(userId, "notify", Json.of("title", title, "body", body, "deeplink", deeplink, "campaignId", campaignId));
    }

    /** While set, pushes go out through Firebase (to the device whatever its socket) instead of the socket. */
    public volatile boolean viaFirebase;
    private final List<String[]> firebase = new ArrayList<>();

    /** The pushes sent through Firebase since the last call, each {action, data as JSON text}, oldest first. */
    public List<String[]> takeFirebasePushes() {
        synchronized (firebase) {
            List<String[]> out = new ArrayList<>(firebase);
            firebase.clear();
            return out;
        }
    }

    /** Pushes any event to a signed-in driver; false when the driver has no open socket. */
    public boolean push(String userId, String event, JsonElement payload) {
        if (viaFirebase) {
            synchronized (firebase) {
                firebase.add(new String[] {event, payload.toString()});
            }
            return true;
        }
        SocketIOClient c = driverClient.get(userId);
        if (c == null) return false;
        c.sendEvent(event, Json.plain(payload));
        return true;
    }

    void record(String channel, String name, String userId, JsonElement data) {
        State.Received r = new State.Received();
        r.channel = channel;
        r.name = name;
        r.userId = userId;
        r.data = data;
        r.at = System.currentTimeMillis();
        synchronized (state) {
            state.received.add(r);
        }
    }

    /** A chat line's time as the app's Message reads it: epoch milliseconds, as text. */
    static String chatTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    static String now() {
        return inMinutes(0);
    }

    public static String inMinutes(int minutes) {
        return format(System.currentTimeMillis() + minutes * 60_000L);
    }

    /** Time stamps are ISO 8601 in UTC with milliseconds, as the app parses them ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"). */
    static String format(long millis) {
        return isoFormat().format(new Date(millis));
    }

    /** A time stamp of {@link #format}, or 0 when it is not one. */
    static long parseTime(String stamp) {
        try {
            return stamp == null ? 0 : isoFormat().parse(stamp).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static int freePort(InetAddress address) throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, address)) {
            s.setReuseAddress(true);
            return s.getLocalPort();
        }
    }

    /** The README's start command: runs until killed, printing the ports and the demo data. */
    public static void main(String[] args) throws InterruptedException {
        Backend b = start();
        System.out.println("Stand-in dispatch server");
        System.out.println("  socket (server url):          " + b.socketUrl());
        System.out.println("  http (dispatch/report/menu):  " + b.httpUrl());
        System.out.println("  fleet code:                   " + DEMO_FLEET_ID + " (password fleet " + PASSWORD_FLEET_ID
                + ", inactive fleet " + INACTIVE_FLEET_ID + ")");
        System.out.println("  driver:                       " + DEMO_COUNTRY_CODE + " " + DEMO_PHONE + " (" + DEMO_COUNTRY
                + "), user " + DEMO_USERNAME + ", password " + DEMO_PASSWORD);
        System.out.println("  vehicle:                      " + DEMO_PLATE + " " + DEMO_VEHICLE_TYPE);
        System.out.println("  bookings:                     " + DEMO_BOOK_OFFERED + " offered, " + DEMO_BOOK_RESERVED
                + " reserved, " + DEMO_BOOK_COMPLETED + " completed, " + DEMO_BOOK_MARKET + " open");
        System.out.println("  sign-in codes are printed below as they are issued");
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        Thread.currentThread().join();
    }
}
