/*
 * Turns a directions-style JSON reply into one DirectionsRoute. The nested deserializer first
 * copies the optional status, then sums the distance and duration values of every leg of each
 * entry in "routes" and remembers the index of the best entry. It then re-reads that entry for its
 * overview polyline points and its southwest and northeast corners. The outer class is a plain
 * holder that the deserializer fills through setters in that order. Any exception during the parse
 * is printed and swallowed, and the partly filled route is still returned.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;

public final class DirectionsRoute extends ApiError {

    /**
     * Encoded points string copied unchanged from the chosen route's overview_polyline.points;
     * null if parsing stopped before that step.
     */
    public String overview_polyline;
    /**
     * Sum of the chosen route's leg distance values; stays 0.0 when parsing fails before the
     * totals are stored.
     */
    public double distance;
    /**
     * Sum of the chosen route's leg duration values, each truncated to a whole number before
     * adding, e.g. legs of 90.7 and 30.9 give 90 + 30 = 120.
     */
    public long duration;

    /**
     * Built from the chosen route's southwest and northeast corners; null unless parsing got
     * through all four coordinates.
     */
    public LatLngBounds bounds;

    public final String getOverview_polyline() {
        return this.overview_polyline;
    }

    public final void setOverview_polyline(String overview_polyline) {
        this.overview_polyline = overview_polyline;
    }

    public final double getDistance() {
        return this.distance;
    }

    public final void setDistance(double distance) {
        this.distance = distance;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final LatLngBounds getBounds() {
        return this.bounds;
    }

    public final void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    /** Picks the route with the shortest total distance (ties broken by duration). */
    public static final class DirectionsRouteDeserializer implements JsonDeserializer<DirectionsRoute> {

        /**
         * Walks every route once, then looks up the winner again by index. The parameter null
         * checks run before the try block, so a null argument throws to the caller rather than
         * producing an empty route.
         */
        @Override
        public DirectionsRoute deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Intrinsics.checkNotNullParameter(json, "json");
            Intrinsics.checkNotNullParameter(typeOfT, "typeOfT");
            Intrinsics.checkNotNullParameter(context, "context");
            DirectionsRoute route = new DirectionsRoute();
            LatLngBounds bounds = null;
            try {
                JsonObject jsonObject = json.getAsJsonObject();
                // Status is optional; when the key is absent, setStatus is never called and the
                // inherited value stays as constructed.
                if (jsonObject.has("status")) {
                    JsonElement status = jsonObject.get("status");
                    Intrinsics.checkNotNullExpressionValue(status, "jsonObject.get(\"status\")");
                    route.setStatus(status.getAsString());
                }

                // A missing "routes" key gives null here, and the next check turns that into an
                // exception that the catch swallows, so distance and duration stay 0.
                JsonArray routes = jsonObject.getAsJsonArray("routes");
                Intrinsics.checkNotNullExpressionValue(routes, "routes");
                Iterator it = routes.iterator();

                // Starting at the largest values makes the first route always win the first
                // comparison; firstIt counts alongside the iterator, so shortestElement is the
                // winner's array index.
                double shortestDistance = Double.MAX_VALUE;
                long shortestDuration = Long.MAX_VALUE;
                int shortestElement = 0;
                for (int firstIt = 0; it.hasNext(); ++firstIt) {
                    JsonElement element = (JsonElement) it.next();

                    Intrinsics.checkNotNullExpressionValue(element, "route");
                    JsonObject routeObj = element.getAsJsonObject();
                    JsonArray legs = routeObj.getAsJsonArray("legs");
                    Intrinsics.checkNotNullExpressionValue(legs, "route.asJsonObject.getAsJsonArray(\"legs\")");

                    double tripDist = 0.0D;
                    long tripDur = 0L;
                    Iterator it2 = legs.iterator();

                    while (it2.hasNext()) {
                        JsonElement routeEl = (JsonElement) it2.next();
                        Intrinsics.checkNotNullExpressionValue(routeEl, "leg");
                        JsonObject legObj = routeEl.getAsJsonObject();
                        Intrinsics.checkNotNullExpressionValue(legObj, "leg.asJsonObject");
                        JsonElement legDistance = legObj.getAsJsonObject("distance").get("value");
                        Intrinsics.checkNotNullExpressionValue(legDistance, "legObj.getAsJsonObject(\"distance\").get(\"value\")");
                        tripDist += legDistance.getAsDouble();
                        JsonElement legDuration = legObj.getAsJsonObject("duration").get("value");
                        Intrinsics.checkNotNullExpressionValue(legDuration, "legObj.getAsJsonObject(\"duration\").get(\"value\")");
                        tripDur += (long) legDuration.getAsDouble();
                    }

                    // Strict comparisons keep the earlier route on a full tie. Example: A =
                    // 1500/180, B = 1500/170 picks B; a later C = 1500/170 would not replace B.
                    if (shortestDistance > tripDist || shortestDistance == tripDist && shortestDuration > tripDur) {
                        shortestDistance = tripDist;
                        shortestDuration = tripDur;
                        shortestElement = firstIt;
                    }
                }

                route.setDistance(shortestDistance);
                route.setDuration(shortestDuration);
                // With an empty "routes" array shortestElement is still 0, so this lookup throws,
                // leaving MAX_VALUE totals but no polyline or bounds.
                JsonElement routeEl = routes.get(shortestElement);
                Intrinsics.checkNotNullExpressionValue(routeEl, "routes.get(shortestElement)");
                JsonObject routeObj = routeEl.getAsJsonObject();
                JsonElement overview_polyline = routeObj.getAsJsonObject("overview_polyline").get("points");
                Intrinsics.checkNotNullExpressionValue(overview_polyline, "shortestObject.getAsJson\u2026_polyline\").get(\"points\")");
                route.setOverview_polyline(overview_polyline.getAsString());
                JsonObject boundsObj = routeObj.getAsJsonObject("bounds");
                JsonObject northeastObj = boundsObj.getAsJsonObject("northeast");
                JsonObject southwestObj = boundsObj.getAsJsonObject("southwest");
                JsonElement southwestLat = southwestObj.get("lat");
                Intrinsics.checkNotNullExpressionValue(southwestLat, "southwestObject.get(\"lat\")");
                double southwestLatValue = southwestLat.getAsDouble();
                JsonElement southwestLng = southwestObj.get("lng");
                Intrinsics.checkNotNullExpressionValue(southwestLng, "southwestObject.get(\"lng\")");
                LatLng southwest = new LatLng(southwestLatValue, southwestLng.getAsDouble());
                JsonElement northeastLat = northeastObj.get("lat");
                Intrinsics.checkNotNullExpressionValue(northeastLat, "northeastObject.get(\"lat\")");
                double northeastLatValue = northeastLat.getAsDouble();
                JsonElement northeastLng = northeastObj.get("lng");
                Intrinsics.checkNotNullExpressionValue(northeastLng, "northeastObject.get(\"lng\")");
                LatLng northeast = new LatLng(northeastLatValue, northeastLng.getAsDouble());
                bounds = new LatLngBounds(southwest, northeast);
                route.setBounds(bounds);
            } catch (Exception e) {
                e.printStackTrace();

            }
            return route;
        }
    }
}
