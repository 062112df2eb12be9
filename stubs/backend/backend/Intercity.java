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
 * pickUpTime, seats, bookedSeats, bookings, estimate {fare, distance, duration}, currencyISO, from/to zone names}.
 */
final class Intercity {
    private final State state;

    Intercity(Backend backend) {
        this.state = backend.state();
    }

    /** A trip as the app's Trip reads it: status 0 open (requested, pending, confirmed), 1 started, 3 completed, 4 canceled. */
    static JsonObject trip(State state, State.Trip t) {
        JsonObject o = new JsonObject();
        o.addProperty("tripId", t.tripId);
        o.addProperty("tripType", t.tripType);
        o.addProperty("route", t.routeId);
        o.addProperty("routeNumber", t.routeNumber);
        o.addProperty("status", "started".equals(t.status) ? 1 : "completed".equals(t.status) ? 3 : "canceled".equals(t.status) ? 4 : 0);
        o.addProperty("driverId", t.driverUserId);
        o.addProperty("startTime", t.startTime);
        o.addProperty("pickupTime", t.startTime);
        o.addProperty("seats", t.seats);
        o.addProperty("bookedSeats", t.bookedSeats);
        o.addProperty("requiredSeats", t.requiredSeats);
        o.addProperty("availableSeats", Math.max(0, t.seats - t.bookedSeats));
        o.addProperty("currencyISO", t.currencyISO);
        o.add("estimate", Json.of("fare", t.fare));
        State.Route r = state.routes.get(t.routeId);
        if (r != null) {
            State.Zone from = state.zones.get(t.routeNumber == 1 ? r.fromZoneId : r.toZoneId);
            State.Zone to = state.zones.get(t.routeNumber == 1 ? r.toZoneId : r.fromZoneId);
            o.addProperty("routeFromZoneId", from.zoneId);
            o.addProperty("routeFromZoneName", from.zoneName);
            o.addProperty("routeToZoneId", to.zoneId);
            o.addProperty("routeToZoneName", to.zoneName);
            o.addProperty("timezone", from.timezone);
            o.add("estimate", Json.of("fare", t.fare, "distance", distance(state, r), "duration", r.durationMinutes, "durationUnit", "minute"));
        }
        JsonArray bookings = new JsonArray();
        for (String id : t.bookings) if (state.booking(id) != null) bookings.add(Wire.booking(state.booking(id)));
        o.add("bookings", bookings);
        return o;
    }

    /** The route's distance in its fleet's unit: miles to one decimal for a fleet counting in miles, else km. */
    static double distance(State state, State.Route r) {
        return "mi".equals(state.fleet(r.fleetId).unitDistance) ? Math.round(r.distanceKm / 0.1609344) / 10.0 : r.distanceKm;
    }

    private static JsonObject place(State.Zone z) {
        return Json.of("name", z.zoneName, "timezone", z.timezone);
    }

    /** A route in one direction (routeNumber 1 from its first zone to its second, 2 the reverse), as the app's RouteModel. */
    private JsonObject route(State.Route r, int number) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", r.routeId);
        o.addProperty("routeId", r.routeId);
        o.addProperty("routeNumber", number);
        o.add("firstLocation", place(state.zones.get(r.fromZoneId)));
        o.add("secondLocation", place(state.zones.get(r.toZoneId)));
        o.add("pricePerSeat", prices(r));
        o.addProperty("distance", distance(state, r));
        return o;
    }

    private static JsonArray prices(State.Route r) {
        JsonArray a = new JsonArray();
        a.add(Json.of("currencyISO", r.currencyISO, "value", r.pricePerSeat));
        return a;
    }

    /** One direction's setting: distance, duration, price per seat and the same departure times every weekday. */
    private JsonObject setting(State.Route r) {
        JsonArray days = new JsonArray();
        for (int day = 0; day < 7; day++) {
            JsonArray times = new JsonArray();
            for (String hm : r.departures) {
                times.add(Json.of("hour", Integer.parseInt(hm.substring(0, 2)), "minute", Integer.parseInt(hm.substring(3))));
            }
            days.add(Json.of("dayOfWeek", day, "times", times));
        }
        JsonObject o = Json.of("distance", distance(state, r), "duration", r.durationMinutes, "durationUnit", "minute");
        o.add("pricePerSeat", prices(r));
        o.add("schedules", days);
        return o;
    }

    private boolean hasRequested(State.Route r) {
        return hasRequested(r, 1) || hasRequested(r, 2);
    }

    private boolean hasRequested(State.Route r, int number) {
        for (State.Trip t : state.trips.values()) {
            if (t.routeId.equals(r.routeId) && t.routeNumber == number && "requested".equals(t.status)) return true;
        }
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
        // Each route's dot: a confirmed trip of the driver on it, or an open passenger request.
        api.authorised("/api/v3/intercity/route-notifications", r -> {
            JsonArray list = new JsonArray();
            for (State.Route route : state.routes.values()) {
                if (!route.fleetId.equals(r.driver.fleetId)) continue;
                for (int number = 1; number <= 2; number++) {
                    JsonObject o = route(route, number);
                    o.addProperty("check", hasScheduled(route, r.driver) || hasRequested(route));
                    list.add(o);
                }
            }
            return Json.of("returnCode", 200, "notifications", list);
        });
        // zoneId n (the app pages with it): the fleet's routes in direction n, 1 from their first zone, 2 back;
        // routeType "requested": only routes with open passenger requests in that direction.
        api.authorised("/api/v3/intercity/routes", r -> {
            int number = Json.integer(r.params, "zoneId", 1);
            boolean requestedOnly = "requested".equals(r.param("routeType"));
            JsonArray list = new JsonArray();
            for (State.Route route : state.routes.values()) {
                if (!route.fleetId.equals(r.driver.fleetId) || number < 1 || number > 2) continue;
                if (requestedOnly && !hasRequested(route, number)) continue;
                list.add(route(route, number));
            }
            return Json.of("returnCode", 200, "list", list);
        });
        // A route's detail in direction routeNumber: its zones, both directions' settings, and the free seats of the
        // driver's trips per departure day and time (in the departure zone's time).
        api.authorisedPrefix("/api/v3/intercity/routes", r -> {
            State.Route route = state.routes.get(r.tail);
            if (route == null) return new RestApi.Status(404, Json.of("error", "RouteNotFound"));
            int number = Json.integer(r.params, "routeNumber", 1);
            JsonObject o = route(route, number);
            o.add("routeOneSetting", setting(route));
            o.add("routeTwoSetting", setting(route));
            State.Zone from = state.zones.get(number == 1 ? route.fromZoneId : route.toZoneId);
            JsonObject departure = new JsonObject();
            for (State.Trip t : state.trips.values()) {
                if (!t.routeId.equals(route.routeId) || t.routeNumber != number || !r.driver.userId.equals(t.driverUserId)) continue;
                String[] dayTime = local(Backend.parseTime(t.startTime), from.timezone).split(" ");
                if (!departure.has(dayTime[0])) departure.add(dayTime[0], new JsonObject());
                departure.getAsJsonObject(dayTime[0]).addProperty(dayTime[1], (double) Math.max(0, t.seats - t.bookedSeats));
            }
            o.add("departure", departure);
            return RestPaths.ok(o);
        });
        api.authorised("/api/v3/intercity/search-routes", r -> {
            String from = String.valueOf(r.param("departure")).toLowerCase(Locale.US);
            String to = String.valueOf(r.param("arrival")).toLowerCase(Locale.US);
            JsonArray list = new JsonArray();
            for (State.Route route : state.routes.values()) {
                String a = state.zones.get(route.fromZoneId).zoneName.toLowerCase(Locale.US);
                String b = state.zones.get(route.toZoneId).zoneName.toLowerCase(Locale.US);
                if ((from.equals("null") || a.contains(from)) && (to.equals("null") || b.contains(to))) list.add(route(route, 1));
            }
            return RestPaths.ok(list);
        });
        // GET: trips passengers requested on a route in direction zoneId (page from 1, limit); POST: the driver offers one.
        api.authorised("/api/v3/intercity/trips", r -> {
            if ("POST".equalsIgnoreCase(r.method)) return offer(r);
            int number = Json.integer(r.params, "zoneId", 1);
            List<JsonObject> all = new ArrayList<>();
            for (State.Trip t : state.trips.values()) {
                if ("requested".equals(t.status) && t.routeNumber == number && t.routeId.equals(r.param("routeId"))) all.add(trip(state, t));
            }
            int limit = Math.max(1, Json.integer(r.params, "limit", 20));
            int first = (Math.max(1, Json.integer(r.params, "page", 1)) - 1) * limit;
            JsonArray list = new JsonArray();
            for (int i = first; i < Math.min(all.size(), first + limit); i++) list.add(all.get(i));
            return list;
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
        // geo: "lng,lat" (longitude first, as the preferred route's departure asks); the zone whose circle holds it.
        api.authorised("/api/v3/intercity/getzonebygeo", r -> {
            String geo = r.param("geo");
            String[] parts = geo == null ? new String[0] : geo.split(",");
            if (parts.length < 2) return RestPaths.fail(400, "geo is lng,lat");
            double lng = Double.parseDouble(parts[0].trim());
            double lat = Double.parseDouble(parts[1].trim());
            for (State.Zone z : state.zones.values()) {
                if (km(lat, lng, z.lat, z.lng) <= z.radiusKm) return Json.of("returnCode", 200, "zoneId", z.zoneId, "zoneName", z.zoneName);
            }
            return RestPaths.fail(404, "no zone here");
        });
    }

    /**
     * Request: routeId, routeNumber, date (yyyy-MM-dd) and time (HH:mm) in the departure zone's time, tripType, and for a
     * preferred trip its seats. Reply {code, trip}:
     * "Success", or "NotEnoughBalanceForAll" (offered, but the driver's credit is below the fleet's deposit); errors
     * answer 400 with the code as error.
     */
    private Object offer(RestApi.Request r) {
        State.Route route = state.routes.get(r.param("routeId"));
        if (route == null) return new RestApi.Status(400, Json.of("error", "RouteNotFound"));
        int number = Json.integer(r.params, "routeNumber", 1);
        State.Zone from = state.zones.get(number == 1 ? route.fromZoneId : route.toZoneId);
        long start;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            f.setLenient(false);
            f.setTimeZone(TimeZone.getTimeZone(from.timezone));
            start = f.parse(r.param("date") + " " + r.param("time")).getTime();
        } catch (ParseException | RuntimeException e) {
            return new RestApi.Status(400, Json.of("error", "DepartureTimeInvalid"));
        }
        if (start < System.currentTimeMillis()) return new RestApi.Status(400, Json.of("error", "DepartureDateInvalid"));
        for (State.Trip t : state.trips.values()) {
            if (r.driver.userId.equals(t.driverUserId) && !"canceled".equals(t.status)
                    && Math.abs(Backend.parseTime(t.startTime) - start) < 3_600_000L) {
                return new RestApi.Status(400, Json.of("error", "OverLapTrip"));
            }
        }
        State.Fleet fleet = state.fleet(r.driver.fleetId);
        boolean lowCredit = state.balance(state.creditWallet, r.driver.userId, fleet.currencyISO) < fleet.minimumDeposit;
        State.Trip t = new State.Trip();
        t.tripId = state.nextId("trip-");
        t.routeId = route.routeId;
        t.routeNumber = number;
        t.driverUserId = r.driver.userId;
        t.status = "pending";
        t.startTime = Backend.format(start);
        // A preferred trip carries the seats the driver offers; a scheduled one the route's.
        t.seats = Json.integer(r.params, "seats", route.seats);
        if (r.param("tripType") != null) t.tripType = r.param("tripType");
        t.currencyISO = route.currencyISO;
        state.trips.put(t.tripId, t);
        return Json.of("code", lowCredit ? "NotEnoughBalanceForAll" : "Success", "trip", trip(state, t));
    }

    /** "yyyy-MM-dd HH:mm" of {@code millis} in {@code timezone}. */
    private static String local(long millis, String timezone) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(timezone));
        return f.format(new java.util.Date(millis));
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
            // Overtime: a trip can be cancelled no later than an hour before it leaves.
            if (Backend.parseTime(t.startTime) - System.currentTimeMillis() < 3_600_000L) return Json.of("returnCode", 0, "code", 0, "msg", "overtime");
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
