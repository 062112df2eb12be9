// Stand-in for the dispatch server (test sources): intercity zones, routes and trips (REST paths and socket events).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Drivers offer trips on a route (pending until a passenger books a seat, then confirmed), accept trips passengers
 * requested, start and cancel them. Trips come in the shape {tripId, routeId, routeNumber, status, startTime,
 * pickUpTime, seats, bookedSeats, bookings, estimate {fare}, currencyISO, from/to zone names}.
 */
final class Intercity {
    private final State state;

    Intercity(Backend backend) {
        this.state = backend.state();
    }

    static JsonObject trip(State state, State.Trip t) {
        JsonObject o = Json.obj(t);
        o.addProperty("pickUpTime", t.startTime);
        o.add("estimate", Json.of("fare", t.fare));
        State.Route r = state.routes.get(t.routeId);
        if (r != null) {
            o.addProperty("fromZone", state.zones.get(r.fromZoneId).zoneName);
            o.addProperty("toZone", state.zones.get(r.toZoneId).zoneName);
        }
        return o;
    }

    private JsonObject route(State.Route r) {
        JsonObject o = Json.obj(r);
        o.addProperty("fromZoneName", state.zones.get(r.fromZoneId).zoneName);
        o.addProperty("toZoneName", state.zones.get(r.toZoneId).zoneName);
        return o;
    }

    private boolean hasRequested(State.Route r) {
        for (State.Trip t : state.trips.values()) if (t.routeId.equals(r.routeId) && "requested".equals(t.status)) return true;
        return false;
    }

    private boolean hasScheduled(State.Route r, State.Driver d) {
        for (State.Trip t : state.trips.values()) {
            if (t.routeId.equals(r.routeId) && d.userId.equals(t.driverUserId) && "confirmed".equals(t.status)) return true;
        }
        return false;
    }

    void register(RestApi api) {
        // Dots on the main screen: confirmed trips of the driver with passengers, and open passenger requests.
        api.authorised("/api/v3/intercity/notifications", r -> {
            boolean scheduled = false;
            boolean requested = false;
            for (State.Route route : state.routes.values()) {
                if (!route.fleetId.equals(r.driver.fleetId)) continue;
                scheduled |= hasScheduled(route, r.driver);
                requested |= hasRequested(route);
            }
            return Json.of("returnCode", 200, "checkScheduled", scheduled, "checkRequested", requested);
        });
        api.authorised("/api/v3/intercity/route-notifications", r -> {
            JsonArray list = new JsonArray();
            for (State.Route route : state.routes.values()) {
                if (route.fleetId.equals(r.driver.fleetId)) {
                    list.add(Json.of("routeId", route.routeId, "checkScheduled", hasScheduled(route, r.driver), "checkRequested", hasRequested(route)));
                }
            }
            return Json.of("returnCode", 200, "list", list);
        });
        // routeType "requested": only routes with open passenger requests; zoneId: routes starting in that zone.
        api.authorised("/api/v3/intercity/routes", r -> {
            String zoneId = r.param("zoneId");
            boolean requestedOnly = "requested".equals(r.param("routeType"));
            List<JsonObject> list = new ArrayList<>();
            for (State.Route route : state.routes.values()) {
                if (!route.fleetId.equals(r.driver.fleetId)) continue;
                if (zoneId != null && !zoneId.isEmpty() && !"0".equals(zoneId) && !zoneId.equals(route.fromZoneId)) continue;
                if (requestedOnly && !hasRequested(route)) continue;
                list.add(route(route));
            }
            return RestPaths.page(r, list);
        });
        api.authorisedPrefix("/api/v3/intercity/routes", r -> {
            State.Route route = state.routes.get(r.tail);
            if (route == null) return RestPaths.fail(404, "route_not_found");
            JsonObject o = route(route);
            JsonArray mine = new JsonArray();
            for (State.Trip t : state.trips.values()) {
                if (t.routeId.equals(route.routeId) && r.driver.userId.equals(t.driverUserId)) mine.add(trip(state, t));
            }
            o.add("trips", mine);
            return RestPaths.ok(o);
        });
        api.authorised("/api/v3/intercity/search-routes", r -> {
            String from = String.valueOf(r.param("departure")).toLowerCase(Locale.US);
            String to = String.valueOf(r.param("arrival")).toLowerCase(Locale.US);
            JsonArray list = new JsonArray();
            for (State.Route route : state.routes.values()) {
                String a = state.zones.get(route.fromZoneId).zoneName.toLowerCase(Locale.US);
                String b = state.zones.get(route.toZoneId).zoneName.toLowerCase(Locale.US);
                if ((from.equals("null") || a.contains(from)) && (to.equals("null") || b.contains(to))) list.add(route(route));
            }
            return RestPaths.ok(list);
        });
        // GET: trips passengers requested on a route (routeId, zoneId, page, limit); POST: the driver offers a trip.
        api.authorised("/api/v3/intercity/trips", r -> {
            if ("POST".equalsIgnoreCase(r.method) || r.param("date") != null) return offer(r);
            List<JsonObject> list = new ArrayList<>();
            for (State.Trip t : state.trips.values()) {
                if ("requested".equals(t.status) && (r.param("routeId") == null || r.param("routeId").equals(t.routeId))) list.add(trip(state, t));
            }
            return RestPaths.page(r, list);
        });
        api.authorisedPrefix("/api/v3/intercity/trips", r -> {
            State.Trip t = state.trips.get(r.tail);
            if (t == null) return RestPaths.fail(404, "trip_not_found");
            return trip(state, t);
        });
        api.authorised("/api/v3/intercity/accept_trip", r -> {
            State.Trip t = state.trips.get(r.param("tripId"));
            if (t == null) return new RestApi.Status(404, Json.of("error", "trip_not_found"));
            if (!"requested".equals(t.status)) return new RestApi.Status(409, Json.of("error", "trip_taken", "status", t.status));
            t.driverUserId = r.driver.userId;
            t.status = "confirmed";
            return trip(state, t);
        });
        api.authorisedPrefix("/api/v3/intercity/finishedtrips", r -> {
            JsonArray list = new JsonArray();
            for (State.Trip t : state.trips.values()) {
                if (r.tail.equals(t.driverUserId) && ("completed".equals(t.status) || "canceled".equals(t.status))) list.add(trip(state, t));
            }
            return RestPaths.ok(list);
        });
        // geo: "lat,lng"; the zone whose circle holds it, else 2 with no zone.
        api.authorised("/api/v3/intercity/getzonebygeo", r -> {
            String geo = r.param("geo");
            String[] parts = geo == null ? new String[0] : geo.split(",");
            if (parts.length < 2) return RestPaths.fail(400, "geo is lat,lng");
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            for (State.Zone z : state.zones.values()) {
                if (km(lat, lng, z.lat, z.lng) <= z.radiusKm) return Json.of("returnCode", 200, "zoneId", z.zoneId, "zoneName", z.zoneName);
            }
            return RestPaths.fail(404, "no zone here");
        });
    }

    /** Request: routeId, routeNumber, date (yyyy-MM-dd), time (HH:mm), seats. Reply status "Success" or an error code name. */
    private Object offer(RestApi.Request r) {
        State.Route route = state.routes.get(r.param("routeId"));
        if (route == null) return Json.of("returnCode", 400, "status", "route_not_found");
        long start;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            start = f.parse(r.param("date") + " " + r.param("time")).getTime();
        } catch (ParseException | RuntimeException e) {
            return Json.of("returnCode", 400, "status", "departure_date_time_invalid");
        }
        if (start < System.currentTimeMillis()) return Json.of("returnCode", 400, "status", "departure_date_time_invalid");
        for (State.Trip t : state.trips.values()) {
            if (r.driver.userId.equals(t.driverUserId) && !"canceled".equals(t.status)
                    && Math.abs(Backend.parseTime(t.startTime) - start) < 3_600_000L) {
                return Json.of("returnCode", 400, "status", "over_lap_trip");
            }
        }
        int seats = Json.integer(r.params, "seats", route.seats);
        State.Fleet fleet = state.fleet(r.driver.fleetId);
        if (state.balance(state.creditWallet, r.driver.userId, fleet.currencyISO) < fleet.minimumDeposit) {
            return Json.of("returnCode", 400, "status", "NotEnoughBalanceForAll");
        }
        State.Trip t = new State.Trip();
        t.tripId = state.nextId("trip-");
        t.routeId = route.routeId;
        t.routeNumber = route.routeNumber;
        t.driverUserId = r.driver.userId;
        t.status = "pending";
        t.startTime = Backend.format(start);
        t.seats = seats;
        t.currencyISO = route.currencyISO;
        state.trips.put(t.tripId, t);
        return Json.of("returnCode", 200, "status", "Success", "response", trip(state, t));
    }

    Map<String, SocketApi.Handler> socketHandlers() {
        Map<String, SocketApi.Handler> h = new LinkedHashMap<>();
        h.put("startTripIntercity", c -> {
            State.Trip t = state.trips.get(Json.str(c.data, "tripId"));
            if (t == null || !c.driver.userId.equals(t.driverUserId)) return Json.of("returnCode", 2, "code", 2, "msg", "no such trip");
            if (!"confirmed".equals(t.status) && !"pending".equals(t.status)) return Json.of("returnCode", 3, "code", 3, "msg", "trip is " + t.status);
            t.status = "started";
            JsonObject o = SocketApi.ok();
            o.addProperty("code", 1);
            o.add("response", trip(state, t));
            return o;
        });
        h.put("cancelTripIntercity", c -> {
            State.Trip t = state.trips.get(Json.str(c.data, "tripId"));
            if (t == null || !c.driver.userId.equals(t.driverUserId)) return Json.of("returnCode", 2, "code", 2, "msg", "no such trip");
            if ("started".equals(t.status) || "completed".equals(t.status)) return Json.of("returnCode", 3, "code", 3, "msg", "trip is " + t.status);
            t.status = "canceled";
            JsonObject o = SocketApi.ok();
            o.addProperty("code", 1);
            o.add("response", trip(state, t));
            return o;
        });
        return h;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
