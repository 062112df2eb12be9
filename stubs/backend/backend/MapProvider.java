// Stand-in for the dispatch server (test sources): the map-provider proxy (/api/mapProvider/...) in Google's formats.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fleet's map web services: reverse geocoding, place search and place details over the places the state knows
 * (the pick-ups and destinations of its bookings), answered as Google's JSON (status, results / predictions / result).
 * The app sends its fleet and the fleet's map-provider token as headers; others are denied.
 */
final class MapProvider {
    /** A place nearer than this (km) is the address of a position. */
    private static final double NEAR = 0.3;
    private final State state;

    MapProvider(Backend backend) {
        this.state = backend.state();
    }

    void register(RestApi api) {
        api.open("/api/mapProvider/geoCoding", r -> {
            if (!allowed(r)) return status("REQUEST_DENIED");
            String[] latLng = String.valueOf(r.param("latlng")).split(",");
            if (latLng.length != 2) return status("INVALID_REQUEST");
            double lat = Double.parseDouble(latLng[0].trim()), lng = Double.parseDouble(latLng[1].trim());
            State.Place nearest = null;
            for (State.Place p : places().values()) {
                double km = Intercity.km(lat, lng, p.lat, p.lng);
                if (km < NEAR && (nearest == null || km < Intercity.km(lat, lng, nearest.lat, nearest.lng))) nearest = p;
            }
            if (nearest == null) return status("ZERO_RESULTS");
            JsonObject o = status("OK");
            o.add("results", Json.array(java.util.List.of(place(nearest))));
            return o;
        });
        api.open("/api/mapProvider/place/autocomplete", r -> {
            if (!allowed(r)) return status("REQUEST_DENIED");
            String input = String.valueOf(r.param("input")).toLowerCase();
            JsonArray predictions = new JsonArray();
            for (State.Place p : places().values()) {
                if (p.address.toLowerCase().contains(input)) predictions.add(Json.of("place_id", p.address, "description", p.address));
            }
            JsonObject o = status(predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
            o.add("predictions", predictions);
            return o;
        });
        api.open("/api/mapProvider/place/details", r -> {
            if (!allowed(r)) return status("REQUEST_DENIED");
            State.Place p = places().get(r.param("placeid"));
            if (p == null) return status("NOT_FOUND");
            JsonObject o = status("OK");
            o.add("result", place(p));
            return o;
        });
        // The straight way from origin to destination ("lat,lng" each) at city speed (30 km/h).
        api.open("/api/mapProvider/directions", r -> {
            if (!allowed(r)) return status("REQUEST_DENIED");
            State.Place from = at(r.param("origin")), to = at(r.param("destination"));
            if (from == null || to == null) return status("INVALID_REQUEST");
            double metres = Intercity.km(from.lat, from.lng, to.lat, to.lng) * 1000;
            JsonObject leg = Json.of("distance", Json.of("value", metres), "duration", Json.of("value", (long) (metres / 30000 * 3600)));
            JsonObject bounds = Json.of("northeast", Json.of("lat", Math.max(from.lat, to.lat), "lng", Math.max(from.lng, to.lng)),
                    "southwest", Json.of("lat", Math.min(from.lat, to.lat), "lng", Math.min(from.lng, to.lng)));
            JsonArray routes = new JsonArray();
            routes.add(Json.of("legs", Json.array(java.util.List.of(leg)), "overview_polyline", Json.of("points", Wire.polyline(from, to)), "bounds", bounds));
            JsonObject o = status("OK");
            o.add("routes", routes);
            return o;
        });
    }

    /** A position given as "lat,lng", or null. */
    private static State.Place at(Object latLng) {
        String[] parts = String.valueOf(latLng).split(",");
        if (parts.length != 2) return null;
        return new State.Place("", Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
    }

    private boolean allowed(RestApi.Request r) {
        State.Fleet f = state.fleet(r.headers.get("fleetid"));
        return f != null && f.tokenMapProvider != null && f.tokenMapProvider.equals(r.headers.get("authorization"));
    }

    /** The known places by address (their place id). */
    private Map<String, State.Place> places() {
        Map<String, State.Place> out = new LinkedHashMap<>();
        synchronized (state) {
            for (State.Booking b : state.bookings.values()) {
                for (State.Place p : new State.Place[] {b.pickup, b.destination}) {
                    if (p != null && p.address != null && !p.address.isEmpty()) out.putIfAbsent(p.address, p);
                }
            }
        }
        return out;
    }

    private static JsonObject place(State.Place p) {
        String name = p.address.contains(",") ? p.address.substring(0, p.address.indexOf(',')) : p.address;
        return Json.of("place_id", p.address, "name", name, "formatted_address", p.address,
                "geometry", Json.of("location", Json.of("lat", p.lat, "lng", p.lng)));
    }

    private static JsonObject status(String status) {
        return Json.of("status", status);
    }
}
