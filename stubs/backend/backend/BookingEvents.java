// Stand-in for the dispatch server (test sources): the socket events of a job, moving a booking through its states.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every event takes bookId and acts on a booking of the signed-in driver. Replies carry returnCode: 1 done, 2 no such
 * booking, 3 not possible in the booking's state, 4 the booking is another driver's; with 1 most carry the booking
 * (Booking2 shape) or its receipt (Booking shape) under "response". The state steps are
 * offered/pending -> (accept) booked | (acceptPre, or accept of a reservation) confirmed -> (startTrip) booked ->
 * (arrive_booking) arrived -> (pickup) engaged -> (drop) droppedOff -> (complete) completed; noShow from arrived,
 * cancel/driver_cancel before engaged; deliveries go arrived -> (delivery_complete at the pickup) delivering -> (delivery_deliver)
 * delivered -> (delivery_complete) completed.
 */
final class BookingEvents {
    private final State state;

    BookingEvents(Backend backend) {
        this.state = backend.state();
    }

    Map<String, SocketApi.Handler> handlers() {
        Map<String, SocketApi.Handler> h = new LinkedHashMap<>();
        h.put("accept", c -> accept(c, false));
        h.put("acceptPre", c -> accept(c, true));
        h.put("deny", this::deny);
        h.put("received", c -> step(c, b -> {
            b.time.put("received", Backend.now());
            return SocketApi.ok();
        }, "offered", "pending", "confirmed", "booked"));
        h.put("startTrip", c -> move(c, "booked", "booked", "confirmed"));
        h.put("arrive_booking", c -> {
            Object r = move(c, "arrived", "booked");
            if (r instanceof JsonObject && ((JsonObject) r).get("returnCode").getAsInt() == 1) {
                ((JsonObject) r).addProperty("countdown", state.fleet(c.driver.fleetId).noShowSeconds);
            }
            return r;
        });
        h.put("noShowCountDown", c -> step(c, b -> {
            JsonObject o = SocketApi.ok();
            o.addProperty("countdown", noShowLeft(b));
            return o;
        }, "arrived"));
        h.put("noShow", c -> step(c, b -> {
            int left = noShowLeft(b);
            if (left > 0) return Json.of("returnCode", 3, "msg", "wait", "countdown", left);
            return change(b, "noShow");
        }, "arrived"));
        h.put("pickup", c -> step(c, b -> change(b, b.delivery ? "delivering" : "engaged"), "booked", "arrived"));
        h.put("updateBDestination", this::updateDestination);
        h.put("dropExtraDestination", c -> step(c, b -> {
            State.Place next = b.extraDestination.stream().filter(p -> !p.dropped).findFirst().orElse(null);
            if (next == null) return SocketApi.code(3, "no extra destination left");
            next.dropped = true;
            JsonObject o = withBooking(b);
            o.addProperty("remaining", b.extraDestination.stream().filter(p -> !p.dropped).count());
            return o;
        }, "engaged"));
        h.put("drop", c -> step(c, b -> {
            b.fare = Json.num(c.data, "fare", b.fare);
            b.tip = Json.num(c.data, "tip", b.tip);
            b.total = Json.num(c.data, "total", b.fare + b.tip);
            change(b, "droppedOff");
            return withReceipt(b);
        }, "engaged"));
        h.put("complete", c -> step(c, b -> complete(c, b), "droppedOff", "delivered"));
        h.put("cancel", this::cancel);
        h.put("driver_cancel", this::cancel);
        h.put("ticketDetail", c -> step(c, this::withReceipt));
        // A completed booking's receipt (bookId), or the booking report of a period (fromDate, toDate, paymentType), or the
        // referral earnings report (type referralEarning, from, to).
        h.put("sendMailApp", c -> c.bookId() == null && (c.data.has("fromDate") || c.data.has("type")) ? mail(c) : step(c, b -> mail(c), "completed"));
        h.put("request_change_payment_method", c -> step(c, b -> {
            b.paymentType = Json.integer(c.data, "paymentType", b.paymentType);
            return withBooking(b);
        }, "booked", "arrived", "engaged", "droppedOff"));
        h.put("delivery_collect", c -> step(c, b -> {
            b.time.put("collected", Backend.now());
            // At the pickup of a cash-on-pickup delivery the cash is taken with the goods: on to the recipients.
            return "arrived".equals(b.status) && b.cashOnPickUp ? change(b, "delivering") : withBooking(b);
        }, "arrived", "delivering", "engaged"));
        h.put("delivery_deliver", c -> step(c, b -> {
            addPhotos(b, c.data);
            // At a recipient's drop (order), or at every drop when none is named; delivered once no drop is left.
            int drops = (b.destination != null ? 1 : 0) + b.extraDestination.size();
            for (int i = 1; i <= drops; i++) if (!c.data.has("order") || c.data.get("order").getAsInt() == i) b.deliveredOrders.add(i);
            return b.deliveredOrders.size() < drops ? withBooking(b) : change(b, "delivered");
        }, "delivering", "engaged"));
        h.put("delivery_complete", c -> step(c, b -> {
            if (!"arrived".equals(b.status) && !"collecting".equals(b.status)) return complete(c, b);
            // At the pickup (the sender's, or the merchant's) the goods are taken, with their photos: on to the recipients.
            addPhotos(b, c.data);
            return change(b, "delivering");
        }, "arrived", "collecting", "delivered", "droppedOff"));
        h.put("cabHailing", this::cabHailing);
        h.put("getMyTrips", c -> {
            JsonArray reserved = new JsonArray();
            for (State.Booking b : state.bookingsOf(c.driver.userId, "confirmed")) reserved.add(Wire.booking(b));
            JsonArray trips = new JsonArray();
            for (State.Trip t : state.trips.values()) {
                if (c.driver.userId.equals(t.driverUserId) && Arrays.asList("pending", "confirmed", "started").contains(t.status)) {
                    trips.add(Intercity.trip(state, t));
                }
            }
            return Json.of("bookReservation", reserved, "intercityTrip", trips);
        });
        h.put("chat", this::chat);
        h.put("getFlightInfo", this::flightInfo);
        return h;
    }

    interface Action {
        Object on(State.Booking b);
    }

    /** Runs the action on the driver's booking when its status is one of those given (any status when none are). */
    private Object step(SocketApi.Call c, Action action, String... statuses) {
        State.Booking b = state.booking(c.bookId());
        if (b == null) return SocketApi.code(2, "no such booking");
        if (b.driverUserId != null && !b.driverUserId.equals(c.driver.userId)) return SocketApi.code(4, "another driver's booking");
        if (b.driverUserId == null && !"pending".equals(b.status)) return SocketApi.code(4, "not your booking");
        if (statuses.length > 0 && !Arrays.asList(statuses).contains(b.status)) {
            return Json.of("returnCode", 3, "msg", "booking is " + b.status, "status", b.status);
        }
        return action.on(b);
    }

    /** The photos a delivery step sends join the booking's, each once (their uploads added them already). */
    private static void addPhotos(State.Booking b, JsonObject data) {
        JsonElement photos = data.get("photos");
        if (photos == null || !photos.isJsonArray()) return;
        for (JsonElement p : photos.getAsJsonArray()) if (!b.deliveryPhotos.contains(p.getAsString())) b.deliveryPhotos.add(p.getAsString());
    }

    private Object mail(SocketApi.Call c) {
        String email = Json.str(c.data, "email", c.driver.email);
        if (email == null || !email.contains("@")) return SocketApi.code(0, "no e-mail address");
        state.mails.add(c.data);
        return Json.of("returnCode", 1, "email", email);
    }

    private Object move(SocketApi.Call c, String to, String... from) {
        return step(c, b -> change(b, to), from);
    }

    private JsonObject change(State.Booking b, String status) {
        b.status = status;
        b.time.put(status, Backend.now());
        return withBooking(b);
    }

    static JsonObject withBooking(State.Booking b) {
        JsonObject o = SocketApi.ok();
        o.addProperty("bookId", b.bookId);
        o.addProperty("status", b.status);
        o.add("response", Wire.booking(b));
        return o;
    }

    private JsonObject withReceipt(State.Booking b) {
        JsonObject o = SocketApi.ok();
        o.add("response", Wire.receipt(b));
        return o;
    }

    private Object accept(SocketApi.Call c, boolean pre) {
        State.Booking b = state.booking(c.bookId());
        if (b == null) return SocketApi.code(2, "no such booking");
        boolean offeredToMe = "offered".equals(b.status) && c.driver.userId.equals(b.driverUserId);
        boolean open = "pending".equals(b.status) && (b.driverUserId == null || c.driver.userId.equals(b.driverUserId));
        if (!offeredToMe && !open) return Json.of("returnCode", 3, "msg", "booking no longer available", "status", b.status);
        b.driverUserId = c.driver.userId;
        return change(b, pre || b.reservation ? "confirmed" : "booked");
    }

    private Object deny(SocketApi.Call c) {
        return step(c, b -> {
            b.driverUserId = null;
            b.status = "pending";
            b.time.put("denied", Backend.now());
            return SocketApi.ok();
        }, "offered");
    }

    private Object cancel(SocketApi.Call c) {
        return step(c, b -> {
            b.canceller = "driver";
            b.cancelReason = Json.str(c.data, "reason", Json.str(c.data, "reasonCancel", ""));
            return change(b, "canceled");
        }, "offered", "confirmed", "booked", "arrived");
    }

    private Object complete(SocketApi.Call c, State.Booking b) {
        b.fare = Json.num(c.data, "fare", b.fare);
        b.total = Json.num(c.data, "total", b.total > 0 ? b.total : b.fare + b.tip);
        b.paymentType = Json.integer(c.data, "paymentType", b.paymentType);
        return settle(state, b);
    }

    /** Completes a booking: the fleet's commission (cash) or the driver's share (other payments) booked, its receipt. */
    static JsonObject settle(State state, State.Booking b) {
        State.Fleet f = state.fleet(b.fleetId);
        double share = Math.round(b.total * f.commission * 100) / 100.0;
        if (b.paymentType == 1) {
            state.addTransaction(b.driverUserId, "deposit", "commission", -share, b.currencyISO, b.bookId, "Commission " + b.bookId);
        } else {
            state.addTransaction(b.driverUserId, "credit", "booking", b.total - share, b.currencyISO, b.bookId, "Fare " + b.bookId);
        }
        b.status = "completed";
        b.time.put("completed", Backend.now());
        JsonObject o = SocketApi.ok();
        o.add("response", Wire.receipt(b));
        return o;
    }

    /** Destination from destination {address, lat, lng} or flat address/lat/lng. */
    private Object updateDestination(SocketApi.Call c) {
        return step(c, b -> {
            if (!state.fleet(b.fleetId).editDestination) return SocketApi.code(3, "fleet does not allow it");
            JsonObject d = Json.nested(c.data, "destination");
            if (d == null) d = c.data;
            String address = Json.str(d, "address");
            if (address == null) return SocketApi.code(0, "no address");
            JsonArray geo = d.has("geo") && d.get("geo").isJsonArray() ? d.getAsJsonArray("geo") : null; // [lng, lat]
            b.destination = geo != null && geo.size() == 2 ? new State.Place(address, geo.get(1).getAsDouble(), geo.get(0).getAsDouble())
                    : new State.Place(address, Json.num(d, "lat", 0), Json.num(d, "lng", Json.num(d, "lon", 0)));
            return withBooking(b);
        }, "booked", "arrived", "engaged");
    }

    /** A street hail: a new booking of the driver with the passenger on board. Reply: the booking (Booking2 shape) with code 1. */
    private Object cabHailing(SocketApi.Call c) {
        State.Booking b = new State.Booking();
        b.bookId = state.nextId("");
        b.fleetId = c.driver.fleetId;
        b.driverUserId = c.driver.userId;
        b.psgFirstName = Json.str(c.data, "firstName", "Street");
        b.psgLastName = Json.str(c.data, "lastName", "Hail");
        b.psgPhone = Json.str(c.data, "phone", "");
        b.psgUserId = "psg-" + b.bookId;
        JsonObject from = Json.nested(c.data, "pickup");
        b.pickup = from != null ? new State.Place(Json.str(from, "address", ""), Json.num(from, "lat", c.driver.lat), Json.num(from, "lng", c.driver.lng))
                : new State.Place("Street hail", c.driver.lat, c.driver.lng);
        JsonObject to = Json.nested(c.data, "destination");
        if (to != null) b.destination = new State.Place(Json.str(to, "address", ""), Json.num(to, "lat", 0), Json.num(to, "lng", 0));
        State.Vehicle v = state.vehicles.get(c.driver.vehicleId);
        b.vehicleType = v == null ? null : v.vehicleType;
        b.currencyISO = state.fleet(c.driver.fleetId).currencyISO;
        b.pickUpTime = Backend.now();
        b.status = "engaged";
        b.time.put("engaged", b.pickUpTime);
        state.bookings.put(b.bookId, b);
        JsonObject o = Wire.booking(b);
        o.addProperty("code", 1);
        o.addProperty("returnCode", 1);
        return o;
    }

    /** A chat line from the driver: kept with the booking and answered as the stored Message. */
    private Object chat(SocketApi.Call c) {
        State.Booking b = state.booking(c.bookId());
        if (b == null || !c.driver.userId.equals(b.driverUserId)) return SocketApi.code(2, "no such booking");
        State.ChatMessage m = new State.ChatMessage();
        m.id = Json.str(c.data, "id", state.nextId("msg"));
        m.bookId = b.bookId;
        m.sender = c.driver.userId;
        m.isSender = true;
        m.message = Json.str(c.data, "message", Json.str(c.data, "body", ""));
        m.time = Backend.chatTime();
        state.messages.add(m);
        return Json.obj(m);
    }

    /** Flight status for the flight of a booking. Request: ident, departuretime (epoch s), faFlightID. */
    private Object flightInfo(SocketApi.Call c) {
        String ident = Json.str(c.data, "ident");
        if (ident == null || ident.isEmpty()) return SocketApi.code(2, "no flight");
        long departure = (long) Json.num(c.data, "departuretime", System.currentTimeMillis() / 1000);
        long now = System.currentTimeMillis() / 1000;
        long arrival = departure + 3 * 3600;
        String status = now < departure ? "Scheduled" : now < arrival ? "En Route" : "Arrived";
        return Json.of("returnCode", 1, "ident", ident, "faFlightID", Json.str(c.data, "faFlightID", ident),
                "departureTime", departure, "arrivalTime", arrival, "status", status);
    }

    private int noShowLeft(State.Booking b) {
        int wait = state.fleet(b.fleetId).noShowSeconds;
        long arrived = Backend.parseTime(b.time.get("arrived"));
        if (arrived == 0) return wait;
        long elapsed = (System.currentTimeMillis() - arrived) / 1000;
        return (int) Math.max(0, wait - elapsed);
    }
}
