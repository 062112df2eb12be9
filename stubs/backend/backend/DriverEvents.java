// Stand-in for the dispatch server (test sources): the socket events of the driver's duty, vehicle, queues, wallet and papers.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Events about the signed-in driver rather than one booking; each reads or changes that driver's part of the state.
 * Duty, vehicle and queue events answer returnCode 1 on success; the payment and profile ones (editProfile, cards,
 * topupDriverBalance) answer 200 with "response", as the app's screens read them.
 */
final class DriverEvents {
    private static final String[] ACTIVE = {"booked", "arrived", "engaged", "droppedOff", "delivering", "delivered"};

    private final State state;

    DriverEvents(Backend backend) {
        this.state = backend.state();
    }

    Map<String, SocketApi.Handler> handlers() {
        Map<String, SocketApi.Handler> h = new LinkedHashMap<>();
        // Reply is an Int: 1 on duty; refused: 2 the driver's shift is over, 3 no vehicle (licence plate) chosen.
        h.put("bookIn", c -> {
            if (c.driver.shiftEnd > 0 && System.currentTimeMillis() > c.driver.shiftEnd) return 2;
            if (c.driver.vehicleId == null) return 3;
            c.driver.bookIn = 1;
            return 1;
        });
        // Reply is an Int: 1 off duty, 0 refused (a job is under way).
        h.put("bookOff", c -> {
            if (!state.bookingsOf(c.driver.userId, ACTIVE).isEmpty()) return 0;
            c.driver.bookIn = 0;
            for (State.Queue q : state.queues.values()) q.drivers.remove(c.driver.userId);
            return 1;
        });
        h.put("setVehicle", this::setVehicle);
        h.put("getCars", c -> {
            JsonArray cars = new JsonArray();
            for (String id : c.driver.vehicleIds) {
                JsonObject v = Wire.vehicle(state.vehicles.get(id));
                v.addProperty("selected", id.equals(c.driver.vehicleId));
                cars.add(v);
            }
            return cars;
        });
        h.put("getFleetInfo", c -> {
            State.Fleet f = state.fleet(c.driver.fleetId);
            JsonObject o = Wire.fleetInfo(f);
            o.addProperty("returnCode", 1);
            o.addProperty("editDestination", f.editDestination);
            o.addProperty("pobTimer", false);
            return o;
        });
        h.put("getListQueue", c -> {
            JsonArray list = new JsonArray();
            for (State.Queue q : state.queues.values()) if (q.fleetId.equals(c.driver.fleetId)) list.add(queue(q, c.driver));
            return list;
        });
        h.put("joinQueue", this::joinQueue);
        h.put("leaveQueue", c -> {
            State.Queue q = queueOf(c.driver);
            if (q == null) return SocketApi.code(3, "not in a queue");
            q.drivers.remove(c.driver.userId);
            return Json.of("returnCode", 1, "queueId", q.queueId);
        });
        h.put("getPosition", c -> {
            // The text "position/total" the app reads ("0/0": in no queue).
            State.Queue q = queueOf(c.driver);
            return q == null ? "0/0" : (q.drivers.indexOf(c.driver.userId) + 1) + "/" + q.drivers.size();
        });
        h.put("f1", this::locations);
        h.put("sos", c -> {
            State.Report r = report(c.driver, c.bookId(), "sos", "lat " + Json.num(c.data, "lat", c.driver.lat) + " lng "
                    + Json.num(c.data, "lng", c.driver.lng));
            return Json.of("returnCode", 1, "reportId", r.reportId);
        });
        h.put("getSOSPhoneNumber", c -> Json.of("returnCode", 1, "SOSPhoneNumber", state.fleet(c.driver.fleetId).sosNumber));
        h.put("editProfile", c -> {
            State.Driver d = c.driver;
            d.firstName = Json.str(c.data, "firstName", d.firstName);
            d.lastName = Json.str(c.data, "lastName", d.lastName);
            d.email = Json.str(c.data, "email", d.email);
            String avatar = Json.str(c.data, "avatar");
            if (avatar != null) { // a Base64 picture, kept and served as an image on the dispatch server
                d.avatarImage = java.util.Base64.getMimeDecoder().decode(avatar);
                d.avatar = "/files/avatar-" + d.userId + "-" + Integer.toHexString(java.util.Arrays.hashCode(d.avatarImage)) + ".png";
            }
            return RestPaths.ok(Wire.driver(d));
        });
        h.put("get_documents", c -> {
            JsonArray list = new JsonArray();
            for (State.Document d : state.documents) if (d.userId.equals(c.driver.userId)) list.add(Json.obj(d));
            return list;
        });
        h.put("checkDriverBalance", c -> {
            State.Fleet f = state.fleet(c.driver.fleetId);
            double balance = state.balance(state.creditWallet, c.driver.userId, f.currencyISO);
            // As the app's deposit warning reads it: code true when the balance covers a job, else the deposit needed.
            JsonArray needed = new JsonArray();
            needed.add(Json.of("currencyISO", f.currencyISO, "value", f.minimumDeposit));
            return Json.of("returnCode", 1, "code", balance >= f.minimumDeposit, "zoneCurrencyISO", f.currencyISO,
                    "driverDeposit", Json.of("valueByCurrencies", needed));
        });
        h.put("topupDriverBalance", this::topUp);
        h.put("createCreditToken", this::addCard);
        // The driver's saved cards (as the app's Card: _id, localToken, cardMask ...) and the zone's card gateway.
        h.put("getListCard", c -> {
            JsonArray list = new JsonArray();
            for (State.Card card : state.cards) {
                if (!card.userId.equals(c.driver.userId)) continue;
                list.add(Json.of("_id", card.cardId, "localToken", card.cardId, "type", 0, "gateway", card.gateway,
                        "cardMask", card.cardMask, "cardType", card.cardType));
            }
            JsonObject o = RestPaths.done();
            o.add("data", list);
            o.add("payment", Wire.cardGateway());
            o.add("paymentClearanceHouses", Wire.paymentGateways(state.fleet(c.driver.fleetId)));
            o.add("stripe", Json.of("publicKey", "pk_test_demo", "publicKeyQUp", "pk_test_demo"));
            o.addProperty("zoneId", Json.str(c.data, "zoneId", ""));
            return o;
        });
        h.put("deleteListCreditToken", c -> {
            String id = Json.str(c.data, "cardId", Json.str(c.data, "localToken"));
            boolean removed = state.cards.removeIf(card -> card.userId.equals(c.driver.userId) && card.cardId.equals(id));
            return removed ? RestPaths.done() : RestPaths.fail(404, "no such card");
        });
        h.put("readInbox", c -> {
            String id = Json.str(c.data, "id", Json.str(c.data, "_id"));
            for (State.InboxItem i : state.inbox) if (i.id.equals(id) && i.userId.equals(c.driver.userId)) i.read = true;
            return SocketApi.ok();
        });
        h.put("deleteListInbox", c -> {
            JsonElement ids = c.data.has("listInbox") ? c.data.get("listInbox") : c.data.get("ids");
            int removed = 0;
            if (ids != null && ids.isJsonArray()) {
                for (JsonElement id : ids.getAsJsonArray()) {
                    Iterator<State.InboxItem> it = state.inbox.iterator();
                    while (it.hasNext()) {
                        State.InboxItem i = it.next();
                        if (i.userId.equals(c.driver.userId) && i.id.equals(id.getAsString())) {
                            it.remove();
                            removed++;
                        }
                    }
                }
            }
            return Json.of("returnCode", 1, "deleted", removed);
        });
        return h;
    }

    /** Request: the vehicle id as a string, or a JSON string/object with vehicleId or plateNumber. */
    private Object setVehicle(SocketApi.Call c) {
        String id = c.raw != null && c.raw.isJsonPrimitive() ? c.raw.getAsString() : null;
        JsonObject data = c.data;
        if (id != null && id.trim().startsWith("{")) data = Json.obj(id);
        if (data.size() > 0) id = Json.str(data, "vehicleId", Json.str(data, "plateNumber"));
        State.Vehicle chosen = null;
        for (String own : c.driver.vehicleIds) {
            State.Vehicle v = state.vehicles.get(own);
            if (v != null && (own.equals(id) || v.plateNumber.equalsIgnoreCase(String.valueOf(id)))) chosen = v;
        }
        if (chosen == null) return SocketApi.code(2, "not one of your vehicles");
        for (State.Driver other : state.drivers.values()) {
            if (other != c.driver && chosen.vehicleId.equals(other.vehicleId) && other.bookIn == 1) return SocketApi.code(3, "vehicle in use");
        }
        c.driver.vehicleId = chosen.vehicleId;
        JsonObject o = SocketApi.ok();
        o.add("response", Wire.vehicle(chosen));
        return o;
    }

    private State.Queue queueOf(State.Driver d) {
        for (State.Queue q : state.queues.values()) if (q.drivers.contains(d.userId)) return q;
        return null;
    }

    /** A queue as ForceQueueModel/QueueItem read it: queueInfo {queueId, name, range}, position as text ("0" outside). */
    static JsonObject queue(State.Queue q, State.Driver d) {
        int position = q.drivers.indexOf(d.userId) + 1;
        JsonObject info = Json.of("queueId", q.queueId, "name", q.name, "zoneId", q.zoneId, "zoneName", q.zoneName, "range", q.range);
        return Json.of("returnCode", 1, "queueId", q.queueId, "name", q.name, "zoneId", q.zoneId, "zoneName", q.zoneName,
                "total", q.drivers.size(), "position", String.valueOf(position), "joined", position > 0, "queueInfo", info);
    }

    /** Request: queueId (or none: the fleet's first queue). Needs the driver on duty. */
    private Object joinQueue(SocketApi.Call c) {
        if (c.driver.bookIn != 1) return SocketApi.code(3, "not on duty");
        String id = Json.str(c.data, "queueId");
        State.Queue q = id != null ? state.queues.get(id) : null;
        if (q == null) {
            for (State.Queue each : state.queues.values()) if (each.fleetId.equals(c.driver.fleetId) && id == null) {
                q = each;
                break;
            }
        }
        if (q == null) return SocketApi.code(2, "no such queue");
        State.Queue current = queueOf(c.driver);
        if (current != null && current != q) current.drivers.remove(c.driver.userId);
        if (!q.drivers.contains(c.driver.userId)) q.drivers.add(c.driver.userId);
        return queue(q, c.driver);
    }

    /**
     * "f1": the app's fix [lat, lng, tripId...], or a batch of positions [{lat, lng|lon, ...} | {geo: [lng, lat]}]; the
     * (last) position becomes the driver's place.
     */
    private Object locations(SocketApi.Call c) {
        JsonArray batch = c.raw != null && c.raw.isJsonArray() ? c.raw.getAsJsonArray() : new JsonArray();
        if (batch.size() >= 2 && batch.get(0).isJsonPrimitive() && batch.get(0).getAsJsonPrimitive().isNumber()) {
            c.driver.lat = batch.get(0).getAsDouble();
            c.driver.lng = batch.get(1).getAsDouble();
            return Json.of("returnCode", 1, "count", 1);
        }
        if (c.raw != null && c.raw.isJsonObject()) batch.add(c.raw);
        for (JsonElement e : batch) {
            if (!e.isJsonObject()) continue;
            JsonObject p = e.getAsJsonObject();
            if (p.has("geo") && p.get("geo").isJsonArray() && p.getAsJsonArray("geo").size() >= 2) {
                c.driver.lng = p.getAsJsonArray("geo").get(0).getAsDouble();
                c.driver.lat = p.getAsJsonArray("geo").get(1).getAsDouble();
            } else if (p.has("lat")) {
                c.driver.lat = Json.num(p, "lat", c.driver.lat);
                c.driver.lng = Json.num(p, "lng", Json.num(p, "lon", c.driver.lng));
            }
        }
        return Json.of("returnCode", 1, "count", batch.size());
    }

    /** Request: amount, currencyISO, cardId (one of the driver's cards). Reply: the new deposit balance. */
    private Object topUp(SocketApi.Call c) {
        double amount = Json.num(c.data, "amount", 0);
        if (amount <= 0) return RestPaths.fail(400, "amount must be positive");
        String cardId = Json.str(c.data, "cardId", Json.str(c.data, "localToken"));
        boolean hasCard = false;
        for (State.Card card : state.cards) hasCard |= card.userId.equals(c.driver.userId) && (cardId == null || card.cardId.equals(cardId));
        if (!hasCard) return RestPaths.fail(404, "no card");
        String currency = Json.str(c.data, "currencyISO", state.fleet(c.driver.fleetId).currencyISO);
        // A Stripe card needs the driver's confirmation in the app first (113 with the payment's client secret).
        for (State.Card card : state.cards) {
            if (card.cardId.equals(cardId) && "stripe".equalsIgnoreCase(card.gateway)) {
                return Json.of("returnCode", 113, "clientSecret", "pi_" + state.nextId("pay") + "_secret");
            }
        }
        State.Transaction t = state.addTransaction(c.driver.userId, "deposit", "topUp", amount, currency, null, last4(cardId));
        return RestPaths.ok(Json.of("transactionId", t.transactionId, "balance",
                state.balance(state.creditWallet, c.driver.userId, currency), "currencyISO", currency));
    }

    /** The last digits of a card of the stand-in's (what a card top-up's history row shows); "" for no such card. */
    private String last4(String cardId) {
        for (State.Card card : state.cards) {
            if (card.cardId.equals(cardId)) return card.cardMask.substring(card.cardMask.length() - 4);
        }
        return "";
    }

    /** Request: cardNumber (or cardMask), cardType. The card is kept masked. */
    private Object addCard(SocketApi.Call c) {
        String number = State.digits(Json.str(c.data, "cardNumber", Json.str(c.data, "cardMask", "")));
        if (number.length() < 4) return RestPaths.fail(400, "card number missing");
        State.Card card = new State.Card();
        card.cardId = state.nextId("card");
        card.userId = c.driver.userId;
        card.cardMask = "XXXX XXXX XXXX " + number.substring(number.length() - 4);
        card.cardType = Json.str(c.data, "cardType", "Visa");
        state.cards.add(card);
        return RestPaths.ok(Json.obj(card));
    }

    State.Report report(State.Driver d, String bookId, String kind, String note) {
        State.Report r = new State.Report();
        r.reportId = state.nextId("report");
        r.userId = d.userId;
        r.bookId = bookId;
        r.kind = kind;
        r.note = note;
        r.time = Backend.now();
        state.reports.add(r);
        return r;
    }
}
