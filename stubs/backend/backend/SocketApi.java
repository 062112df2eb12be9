// Stand-in for the dispatch server (test sources): the socket events (netty-socketio), each answered from the state.
package backend;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

/**
 * One listener per event the app's RemoteDataSource emits. Every event is recorded ({@link Backend#received}), handled
 * under the state's lock, and answered through the acknowledgement when the client asked for one. Events other than
 * login and refer_user act for the driver signed in on that socket; without one they answer {returnCode: 401}.
 */
final class SocketApi {
    interface Handler {
        Object handle(Call call);
    }

    /** One received event: its payload (an object, an array or a string) and the driver signed in on the socket. */
    static final class Call {
        final SocketIOClient client;
        final JsonElement raw;
        final JsonObject data;
        final State.Driver driver;

        Call(SocketIOClient client, JsonElement raw, State.Driver driver) {
            this.client = client;
            this.raw = raw;
            this.data = raw != null && raw.isJsonObject() ? raw.getAsJsonObject() : new JsonObject();
            this.driver = driver;
        }

        String bookId() {
            String id = Json.str(data, "bookId");
            return id != null ? id : Json.str(data, "bookingId");
        }
    }

    private final Backend backend;
    private final State state;
    private final SecureRandom random = new SecureRandom();

    SocketApi(Backend backend) {
        this.backend = backend;
        this.state = backend.state();
    }

    void register(SocketIOServer server) {
        server.addDisconnectListener(client -> {
            String userId = backend.sessionDriver.remove(client.getSessionId());
            if (userId != null) backend.driverClient.remove(userId, client);
        });
        open(server, "login", this::login);
        open(server, "refer_user", this::referUser);
        on(server, "updateDeviceToken", c -> {
            c.driver.deviceToken = Json.str(c.data, "deviceToken", c.driver.deviceToken);
            return ok();
        });
        on(server, "getTokenMapProvider", c -> {
            JsonObject o = ok();
            o.addProperty("tokenMapProvider", state.fleet(c.driver.fleetId).tokenMapProvider);
            return o;
        });
        on(server, "changePassword", this::changePassword);
        on(server, "logout", c -> {
            c.driver.bookIn = 0;
            backend.sessionDriver.remove(c.client.getSessionId());
            backend.driverClient.remove(c.driver.userId, c.client);
            return ok();
        });
        new BookingEvents(backend).handlers().forEach((event, handler) -> on(server, event, handler));
        new DriverEvents(backend).handlers().forEach((event, handler) -> on(server, event, handler));
        new Intercity(backend).socketHandlers().forEach((event, handler) -> on(server, event, handler));
    }

    /** An event any socket may send. */
    private void open(SocketIOServer server, String event, Handler handler) {
        listen(server, event, handler, false);
    }

    /** An event of a signed-in driver. */
    private void on(SocketIOServer server, String event, Handler handler) {
        listen(server, event, handler, true);
    }

    private void listen(SocketIOServer server, String event, Handler handler, boolean signedIn) {
        server.addEventListener(event, Object.class, (client, data, ack) -> {
            JsonElement raw = Json.tree(data);
            String userId = backend.sessionDriver.get(client.getSessionId());
            backend.record("socket", event, userId, raw);
            Object reply;
            synchronized (state) {
                State.Driver driver = state.driver(userId);
                if (signedIn && driver == null) {
                    reply = Json.of("returnCode", 401, "msg", "not signed in");
                } else {
                    try {
                        reply = handler.handle(new Call(client, raw, driver));
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        reply = Json.of("returnCode", 500, "msg", String.valueOf(e));
                    }
                }
            }
            if (ack.isAckRequested()) {
                ack.sendAckData(reply instanceof JsonElement ? Json.plain((JsonElement) reply) : reply);
            }
        });
    }

    static JsonObject ok() {
        return Json.of("returnCode", 1);
    }

    static JsonObject code(int returnCode, String msg) {
        return Json.of("returnCode", returnCode, "msg", msg);
    }

    /**
     * The sign-in exchange. Request: fleetId, phone {number, country} (or username/userName), password, verifyCode
     * (null: send a code; "1": auto-login of a device signed in before; else the 4-digit code), ime (device id),
     * regId (push token). Reply returnCode: 1 signed in (with driver, vehicle, fleetInfo, token, servers), 2 code
     * sent, 3 wrong code, 4 unknown driver, 7 update required, 8 driver inactive, 9 password needed, 11 wrong
     * password, 12 fleet inactive or unknown.
     */
    private Object login(Call c) {
        JsonObject req = c.data;
        State.Fleet fleet = state.fleet(Json.str(req, "fleetId"));
        if (fleet == null || !fleet.isActive) return code(12, "fleet inactive");
        if (fleet.forceUpdate) return Wire.updateReply(fleet, 7);
        String password = Json.str(req, "password", "");
        String verifyCode = Json.str(req, "verifyCode", "");
        String ime = Json.str(req, "ime", Json.str(req, "imei", ""));
        String username = Json.str(req, "username", Json.str(req, "userName"));
        JsonObject phone = Json.nested(req, "phone");
        State.Driver d;
        if (fleet.regBy == 1 || (phone == null && username != null)) {
            d = username == null ? null : state.driverByUsername(fleet.fleetId, username);
            if (d == null) return code(4, "not registered");
            if (!d.isActive) return code(8, "driver inactive");
            if (!password.equals(d.password)) return code(11, "wrong password");
        } else {
            String number = phone == null ? null : Json.str(phone, "number");
            String country = phone == null ? null : Json.str(phone, "country");
            d = state.driverByPhone(fleet.fleetId, number, country);
            if (d == null) return code(4, "not registered");
            if (!d.isActive) return code(8, "driver inactive");
            boolean autoLogin = "1".equals(verifyCode);
            if (fleet.isPassword) {
                if (password.isEmpty()) return code(9, "password required");
                if (!password.equals(d.password)) return code(11, "wrong password");
            } else if (autoLogin) {
                if (!d.trustedDevices.contains(ime)) return code(3, "device not signed in before");
            } else if (fleet.isSmsVerifyDriver) {
                if (verifyCode.isEmpty()) {
                    String otp = String.format("%04d", random.nextInt(10000));
                    state.otpCodes.put(d.phone, otp);
                    System.out.println("[backend] sign-in code for " + d.countryCode + " " + d.phone + ": " + otp);
                    return code(2, "code sent");
                }
                if (!verifyCode.equals(state.otpCodes.get(d.phone))) return code(3, "wrong code");
                state.otpCodes.remove(d.phone);
            }
        }
        if (!ime.isEmpty()) {
            d.imei = ime;
            d.trustedDevices.add(ime);
        }
        String regId = Json.str(req, "regId");
        if (regId != null && !regId.isEmpty()) d.deviceToken = regId;
        bind(c.client, d);
        JsonObject reply = Wire.updateReply(fleet, 1);
        reply.addProperty("msg", "signed in");
        JsonObject driver = Wire.driver(d);
        driver.addProperty("currencyISO", fleet.currencyISO);
        driver.addProperty("currencySymbol", fleet.currencySymbol);
        // A fleet with free calls gives the driver a SIP account: the user id, a password issued at this sign-in
        if (fleet.voip) driver.add("voipAccount", Json.of("username", d.userId, "password", state.nextId("sip-"), "domain",
                java.net.URI.create(backend.socketUrl()).getHost()));
        reply.add("driver", driver);
        State.Vehicle v = state.vehicles.get(d.vehicleId);
        if (v != null) reply.add("vehicle", Wire.vehicle(v));
        JsonArray vehicles = new JsonArray();
        for (String id : d.vehicleIds) if (state.vehicles.containsKey(id)) vehicles.add(Wire.vehicle(state.vehicles.get(id)));
        reply.add("vehicles", vehicles);
        reply.add("operation", Wire.operation(state, d));
        reply.add("referralInfo", Wire.referralInfo(state, d));
        reply.add("referral", Wire.referral(state, d));
        // The fleet's vehicle types; the demo fleet runs intercity trips with each.
        JsonArray types = new JsonArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (State.Vehicle t : state.vehicles.values()) {
            if (t.fleetId.equals(fleet.fleetId) && seen.add(t.vehicleType)) {
                types.add(Json.of("ty", t.vehicleType, "intercity", true, "maxPassengers", t.maxPassengers, "travelMode", "driving",
                        "ch", fleet.streetHailTypes.contains(t.vehicleType)));
            }
        }
        reply.add("vehicleTypes", types);
        reply.add("fleetInfo", Wire.fleetInfo(fleet));
        reply.add("token", issueToken(state, d));
        reply.add("servers", Wire.servers(backend));
        // What the app keeps of the reply (its ResponseData): the REST, report and menu servers, map token, currencies.
        reply.addProperty("urlDispatch", backend.httpUrl());
        reply.addProperty("urlReport", backend.httpUrl());
        reply.addProperty("urlMenu", backend.httpUrl());
        reply.addProperty("tokenMapProvider", fleet.tokenMapProvider);
        reply.addProperty("maxDispatchDistance", fleet.maxDispatchDistance);
        reply.add("currencies", reply.getAsJsonObject("fleetInfo").get("currencies").deepCopy());
        return reply;
    }

    /** Binds the socket to the driver; another socket already signed in as that driver gets "duplicatedAccount". */
    private void bind(SocketIOClient client, State.Driver d) {
        SocketIOClient old = backend.driverClient.put(d.userId, client);
        backend.sessionDriver.put(client.getSessionId(), d.userId);
        if (old != null && !old.getSessionId().equals(client.getSessionId())) {
            backend.sessionDriver.remove(old.getSessionId());
            old.sendEvent("duplicatedAccount", Json.plain(code(3, "signed in on another device")));
        }
    }

    static JsonObject issueToken(State state, State.Driver d) {
        String access = state.nextId("at-") + "-" + Long.toHexString(System.nanoTime());
        String refresh = state.nextId("rt-") + "-" + Long.toHexString(System.nanoTime());
        state.accessTokens.put(access, d.userId);
        state.refreshTokens.put(refresh, d.userId);
        return Wire.token(access, refresh);
    }

    /** Install-referrer look-up. Request: referralToken (and the login fields). Reply: returnCode 1 with info, number, country; 0 unknown. */
    private Object referUser(Call c) {
        String token = Json.str(c.data, "referralToken");
        String[] phone = token == null ? null : state.referralTokens.get(token);
        if (phone == null) return code(0, "unknown referral");
        JsonObject o = ok();
        State.Driver d = state.driverByPhone(null, phone[0], phone[1]);
        // The app's ReferUserResponse reads info as text: the invited driver's name, or the token for a new phone.
        o.addProperty("info", d == null ? token : d.firstName + " " + d.lastName);
        o.addProperty("number", phone[0]);
        o.addProperty("country", phone[1]);
        return o;
    }

    /** Request: oldPassword (or currentPassword), newPassword (or password). Reply: 1 changed, 11 wrong old password, 0 new one too short. */
    private Object changePassword(Call c) {
        String old = Json.str(c.data, "oldPassword", Json.str(c.data, "currentPassword"));
        String fresh = Json.str(c.data, "newPassword", Json.str(c.data, "password", ""));
        if (old != null && c.driver.password != null && !old.equals(c.driver.password)) return code(11, "wrong password");
        if (fresh.length() < 4) return code(0, "password too short");
        c.driver.password = fresh;
        return ok();
    }
}
