// Stand-in for the dispatch server (test sources): the JSON shapes it answers with, built from its state.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Reply shapes, with the field names the app's models and readers use (Booking2.BookJsonAdapter, FleetInfo ...). */
final class Wire {
    private Wire() {
    }

    /** The /api/fleet/info answer (the app's fleet check). */
    static JsonObject fleetCheck(State.Fleet f) {
        JsonObject o = new JsonObject();
        if (f == null) {
            o.addProperty("returnCode", 304);
            return o;
        }
        o.addProperty("returnCode", 200);
        o.addProperty("fleetId", f.fleetId);
        o.addProperty("name", f.name);
        o.addProperty("isActive", f.isActive);
        o.addProperty("isPassword", f.isPassword);
        o.addProperty("isSmsVerifyDriver", f.isSmsVerifyDriver);
        o.addProperty("regBy", f.regBy);
        o.addProperty("country", f.country);
        o.addProperty("countryCode", f.countryCode);
        o.addProperty("isShowSignUpLink", f.isShowSignUpLink);
        o.add("termAndPolicy", Json.of("contentFrom", f.contentFrom, "termOfUse", f.termOfUse, "policy", f.policy));
        o.addProperty("fleetToken", f.fleetToken);
        o.addProperty("signUpModule", f.signUpModule);
        return o;
    }

    /** The fleet's settings object in the shape of the app's FleetInfo (what FleetInfoStore.saveFleetInfo keeps). */
    static JsonObject fleetInfo(State.Fleet f) {
        JsonObject o = new JsonObject();
        o.addProperty("fleetId", f.fleetId);
        o.addProperty("name", f.name);
        o.addProperty("logo", f.logo);
        o.addProperty("phone", f.phone);
        o.add("noShow", Json.of("enable", f.noShowSeconds >= 0, "countDown", Math.max(0, f.noShowSeconds)));
        o.addProperty("website", f.website);
        o.addProperty("countryCode", f.countryCode);
        o.addProperty("carHailing", true);
        o.addProperty("standInQueue", true);
        o.addProperty("editAvatar", f.editAvatar);
        JsonArray alerts = new JsonArray();
        for (String[] a : f.localNotifications) alerts.add(Json.of("title", a[0], "body", a[1], "time", a[2]));
        o.add("localNotifications", alerts);
        if (f.voip) o.add("voip", Json.of("isActive", f.voip, "forApp", f.voip, "driver", Json.of("callPassengerVoip", f.voip, "callPassengerMobile", true)));
        o.addProperty("licensePlate", true);
        o.addProperty("documentMenu", true);
        o.addProperty("referralActive", true);
        o.addProperty("driverDeposit", true);
        o.addProperty("format24Hour", false);
        o.addProperty("unitDistance", f.unitDistance);
        // The demo fleet runs every service: rides, marketplace (main screen opens on the map tab), intercity, delivery.
        o.add("marketplace", Json.of("enable", true, "defaultScreen", "map"));
        o.add("transport", Json.of("enable", f.transport));
        o.add("intercity", Json.of("enable", true));
        o.add("delivery", Json.of("enable", true));
        // No limit on what a passenger may pay the driver directly, in the fleet's currency.
        JsonArray limits = new JsonArray();
        limits.add(Json.of("currencyISO", f.currencyISO, "value", 0));
        o.add("paymentLimitation", Json.of("enable", false, "limitationByCurrencies", limits));
        JsonArray currencies = new JsonArray();
        currencies.add(Json.of("iso", f.currencyISO, "symbol", f.currencySymbol));
        o.add("currencies", currencies);
        o.add("fleetCurrencies", currencies.deepCopy());
        o.add("currenciesCompleted", currencies.deepCopy());
        o.add("generalSetting", Json.of("isShowSignUpLink", f.isShowSignUpLink, "stopDisplayBannerAfter", f.bannerShowLimit,
                "displayBannerAgainAfter", f.bannerAgainAfter, "displayBannerAgainAfterType", "min",
                "intercityShowPreferredTabOnDriverApp", f.preferredRoutes, "workingTimeFrom", f.workingTimeFrom,
                "workingTimeTo", f.workingTimeTo, "intercityTripTimeRange", f.intercityTripTimeRange));
        o.add("SOS", Json.of("driver", f.sosNumber != null, "phoneDefault", f.sosNumber));
        o.add("bankingSetting", Json.of("enable", f.bankWithdrawal, "allowDrvUpdateBanking", f.bankWithdrawal));
        o.add("cashWalletSetting", Json.of("enable", f.cashWallet));
        o.add("heatMap", Json.of("drv", f.heatMap, "intervalHeatmap", f.heatMapInterval));
        o.addProperty("enableTransactionFee", f.transactionFee);
        // Credit kept back in the driver's wallet, and the most a driver may move to a passenger, per currency.
        JsonArray reserved = new JsonArray();
        reserved.add(RestPaths.money(f.currencyISO, f.reservedCredit));
        o.add("warningByCurrencies", reserved);
        JsonArray maxTransfer = new JsonArray();
        maxTransfer.add(RestPaths.money(f.currencyISO, f.maxTransferToPassenger));
        o.add("maxTransferByCurrencies", maxTransfer);
        o.add("paymentClearanceHouses", paymentGateways(f));
        return o;
    }

    /** The fleet's card gateway (Stripe), as the app's PaymentGateway reads it. */
    static JsonObject cardGateway() {
        return Json.of("type", "credit", "gateway", "Stripe", "isActive", true);
    }

    /** The card gateway and the fleet's e-wallets, as the app's PaymentGateway list reads them. */
    static JsonArray paymentGateways(State.Fleet f) {
        JsonArray gateways = new JsonArray();
        gateways.add(cardGateway());
        for (String wallet : f.walletGateways) gateways.add(Json.of("type", "Wallet", "gateway", wallet, "isActive", true));
        return gateways;
    }

    static JsonObject driver(State.Driver d) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", d.userId);
        o.addProperty("fleetId", d.fleetId);
        o.addProperty("firstName", d.firstName);
        o.addProperty("lastName", d.lastName);
        o.addProperty("phone", d.countryCode + d.phone);
        o.add("phoneFormat", Json.of("number", d.phone, "country", d.country));
        o.addProperty("countryCode", d.countryCode);
        o.addProperty("email", d.email);
        o.addProperty("userName", d.username);
        o.addProperty("avatar", d.avatar);
        o.addProperty("rating", d.rating);
        o.addProperty("language", d.language);
        o.addProperty("referralCode", d.referralCode);
        o.addProperty("isActive", d.isActive);
        o.addProperty("isVerified", d.isVerified);
        o.addProperty("imei", d.imei);
        o.addProperty("deviceToken", d.deviceToken);
        o.addProperty("vehicleId", d.vehicleId);
        o.addProperty("bookIn", d.bookIn);
        if (d.bankAccount != null) {
            o.add("driverInfo", Json.of("drvId", d.userId, "bankName", d.bankName, "bankNumber", d.bankAccount,
                    "nameOfAccount", d.bankHolder));
        }
        return o;
    }

    /** The driver's operation state the login carries: duty status (1 on, 2 off), the queue stood in, the EVP card. */
    static JsonObject operation(State state, State.Driver d) {
        JsonObject o = Json.of("status", d.bookIn == 1 ? 1 : 2, "evpNumber", d.evpNumber, "evpExpiryDate", d.evpExpiryDate);
        for (State.Queue q : state.queues.values()) {
            int at = q.drivers.indexOf(d.userId);
            if (at < 0) continue;
            o.addProperty("joinedQueue", "true");
            o.addProperty("queueId", q.queueId);
            o.addProperty("position", String.valueOf(at + 1));
        }
        return o;
    }

    /** The driver's referral code as the referral screen reads it: edited yet, drivers who signed up with it. */
    static JsonObject referralInfo(State state, State.Driver d) {
        int referred = java.util.Collections.frequency(state.referees.values(), d.userId);
        return Json.of("code", d.referralCode, "isEdited", d.referralEdited, "totalReferee", referred, "link", referralLink(state, d));
    }

    /** The fleet's referral programme for the driver: the link, what a referred passenger gets, the payout period. */
    static JsonObject referral(State state, State.Driver d) {
        State.Fleet f = state.fleet(d.fleetId);
        JsonArray values = new JsonArray();
        values.add(Json.of("currencyISO", f.currencyISO, "value", f.referralPercent));
        return Json.of("referralCode", d.referralCode, "referralLink", referralLink(state, d),
                "firstPackage", Json.of("passenger", Json.of("type", "percent", "valueByCurrencies", values)),
                "isDistributeIncentiveToDriver", true,
                "distributeIncentiveToDriver", Json.of("startDate", Backend.inMinutes(-7 * 24 * 60), "endDate", Backend.now()));
    }

    private static String referralLink(State state, State.Driver d) {
        return state.fleet(d.fleetId).website + "/refer?code=" + d.referralCode;
    }

    static JsonObject vehicle(State.Vehicle v) {
        return Json.obj(v);
    }

    static JsonObject token(String access, String refresh) {
        return Json.of("access_token", access, "token_type", "Bearer", "expires_in", 3600, "refresh_token", refresh, "scope", "driver");
    }

    static JsonObject servers(Backend b) {
        return Json.of("socket", b.socketUrl(), "dispatch", b.httpUrl(), "report", b.httpUrl(), "menu", b.httpUrl(),
                "location", b.httpUrl());
    }

    /** A ResponseData-shaped answer with the fleet's update data (codes 1 and 7). */
    static JsonObject updateReply(State.Fleet f, int code) {
        JsonObject o = new JsonObject();
        o.addProperty("returnCode", code);
        o.addProperty("currentRev", f.currentRev);
        o.addProperty("packageId", f.packageId);
        o.add("whatIsNew", Json.array(f.whatIsNew));
        o.addProperty("msg", "");
        return o;
    }

    static JsonObject place(State.Place p) {
        if (p == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("address", p.address);
        o.addProperty("zipCode", p.zipCode);
        JsonArray geo = new JsonArray();
        geo.add(p.lng);
        geo.add(p.lat);
        o.add("geo", geo);
        o.addProperty("lat", p.lat);
        o.addProperty("lng", p.lng);
        o.addProperty("isDropped", p.dropped);
        return o;
    }

    /** The app's code of a booking's status while its driver has it (Booking2's constants), -1 for other statuses. */
    static int statusCode(String status) {
        switch (status) {
            case "confirmed": return 2;
            case "booked": return 3;
            case "engaged": return 4;
            case "droppedOff": return 5;
            case "arrived": return 17;
            default: return -1;
        }
    }

    /** A booking in the shape Booking2.BookJsonAdapter reads. */
    /** The straight route through {@code places} in Google's encoded polyline format (1e-5 degree steps). */
    static String polyline(State.Place... places) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (State.Place p : places) {
            long lat = Math.round(p.lat * 1e5), lng = Math.round(p.lng * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    static JsonObject booking(State.Booking b) {
        JsonObject o = new JsonObject();
        o.addProperty("bookId", b.bookId);
        o.addProperty("fleetId", b.fleetId);
        o.addProperty("status", b.status);
        o.addProperty("currencyISO", b.currencyISO);
        o.addProperty("pricingType", b.pricingType);
        o.addProperty("reservation", b.reservation);
        o.addProperty("delivery", b.delivery);
        o.addProperty("jobType", b.jobType);
        o.addProperty("bookFrom", b.bookFrom);
        JsonObject request = new JsonObject();
        request.add("pickup", place(b.pickup));
        if (b.destination != null) request.add("destination", place(b.destination));
        JsonArray extra = new JsonArray();
        for (State.Place p : b.extraDestination) extra.add(place(p));
        request.add("extraDestination", extra);
        request.addProperty("pickUpTime", b.pickUpTime);
        request.addProperty("paymentType", b.paymentType);
        request.addProperty("vehicleTypeRequest", b.vehicleType);
        request.addProperty("paxNumber", b.paxNumber);
        request.addProperty("luggageNumber", b.luggageNumber);
        request.addProperty("note", b.note);
        if (b.promoCode != null) request.addProperty("promoValue", b.promoCode);
        request.addProperty("tip", b.tip);
        JsonObject fare = Json.of("etaFare", b.fare, "totalWithoutPromo", b.fare, "currencyISO", b.currencyISO);
        request.add("estimate", Json.of("fare", fare, "distanceValue", b.distance));
        if (b.destination != null) request.add("overviewPolyline", Json.of("points", polyline(b.pickup, b.destination)));
        if (b.flightNumber != null) {
            request.add("moreInfo", Json.of("flightInfo", Json.of("airline", b.airline, "flightNumber", b.flightNumber,
                    "ident", b.flightNumber, "departuretime", b.departureTime)));
        }
        if (b.instructions != null) {
            o.addProperty("superHelper", true);
            request.add("instructions", Json.of("content", b.instructions, "image", Json.array(b.instructionImages)));
        }
        o.add("request", request);
        o.add("psgInfo", Json.of("firstName", b.psgFirstName, "lastName", b.psgLastName, "phone", b.psgPhone, "userId", b.psgUserId,
                "voipAccount", b.psgUserId)); // a passenger's SIP user is their user id
        if (b.driverUserId != null) o.add("drvInfo", Json.of("userId", b.driverUserId));
        JsonObject time = new JsonObject();
        for (Map.Entry<String, String> e : b.time.entrySet()) time.addProperty(e.getKey(), e.getValue());
        if (b.time.containsKey("engaged")) time.addProperty("pickUpTime", b.time.get("engaged"));
        o.add("time", time);
        if ("canceled".equals(b.status) && "driver".equals(b.canceller)) {
            o.add("drvCancel", Json.of("status", "canceled", "reason", b.cancelReason));
        }
        if (b.total > 0) {
            o.addProperty("totalCharged", b.total);
            o.addProperty("paymentType", b.paymentType);
        }
        if (!b.deliveryPhotos.isEmpty()) o.add("deliveryPhotos", Json.array(b.deliveryPhotos));
        if (b.delivery) o.add("deliveryInfo", deliveryInfo(b));
        return o;
    }

    /** A delivery's parties (ShipmentOrder): the passenger sends from the pickup, one recipient per drop, in order. */
    static JsonObject deliveryInfo(State.Booking b) {
        JsonObject sender = Json.of("name", b.psgFirstName + " " + b.psgLastName, "phone", b.psgPhone, "status", "booked");
        sender.add("address", place(b.pickup));
        List<State.Place> drops = new ArrayList<>();
        if (b.destination != null) drops.add(b.destination);
        drops.addAll(b.extraDestination);
        String dropStatus = "delivered".equals(b.status) || "completed".equals(b.status) ? b.status : "booked";
        JsonArray recipients = new JsonArray();
        for (int i = 0; i < drops.size(); i++) {
            String name = i < b.recipients.size() ? b.recipients.get(i) : null;
            JsonObject stop = Json.of("name", name, "status", b.deliveredOrders.contains(i + 1) && "delivering".equals(b.status) ? "delivered" : dropStatus, "order", i + 1);
            stop.add("address", place(drops.get(i)));
            if (!b.packageItems.isEmpty()) {
                JsonArray selected = new JsonArray();
                for (Map.Entry<String, Integer> e : b.packageItems.entrySet()) selected.add(Json.of("itemId", e.getKey(), "quantity", e.getValue()));
                stop.add("menuData", Json.of("menuId", Backend.DEMO_MENU_ID, "selectedItems", selected));
            }
            recipients.add(stop);
        }
        JsonObject o = Json.of("cashOnDelivery", b.cashOnDelivery, "cashOnPickUp", b.cashOnPickUp, "merchants", new JsonArray());
        o.add("pickup", sender);
        o.add("recipients", recipients);
        return o;
    }

    /** When a finished booking finished: its completion, else the time of its status, else its last step's. */
    static String finishedTime(State.Booking b) {
        String at = b.time.getOrDefault("completed", b.time.get(b.status));
        if (at == null) for (String t : b.time.values()) at = t;
        return at;
    }

    /** The service a booking is of, as the trip history's tabs ask for it: transport, delivery or intercity. */
    static String service(State.Booking b) {
        return b.delivery ? "delivery" : b.jobType;
    }

    /** The receipt / ticket of a booking in the shape of the app's Booking (ResponseHolder.response). */
    static JsonObject receipt(State.Booking b) {
        JsonObject o = new JsonObject();
        o.addProperty("bookId", b.bookId);
        o.addProperty("pickup", b.pickup == null ? "" : b.pickup.address);
        o.addProperty("destination", b.destination == null ? "" : b.destination.address);
        double total = b.total > 0 ? b.total : b.fare + b.tip;
        o.addProperty("fare", b.fare);
        o.addProperty("subTotal", b.fare);
        o.addProperty("editBasicFare", "droppedOff".equals(b.status)); // the driver may adjust the fare until completing
        o.addProperty("tipActive", true); // as the fare report: the tip row shows
        o.addProperty("tip", b.tip);
        o.addProperty("tipFee", b.tip); // the tip's amount, which the app's total adds while the fare isn't actual
        o.addProperty("total", total);
        o.addProperty("totalCharged", total);
        o.addProperty("paymentType", b.paymentType);
        o.addProperty("currencyISO", b.currencyISO);
        o.addProperty("pickupTime", b.pickUpTime);
        o.addProperty("completedTime", finishedTime(b));
        o.addProperty("transactionStatus", b.status);
        o.addProperty("typeBooking", service(b));
        o.addProperty("customerFirstName", b.psgFirstName);
        o.addProperty("customerLastName", b.psgLastName);
        o.addProperty("customerName", b.psgFirstName + " " + b.psgLastName);
        o.addProperty("distanceTour", b.distance);
        o.addProperty("pricingType", b.pricingType);
        o.addProperty("delivery", b.delivery);
        if (b.delivery) o.add("deliveryInfo", deliveryInfo(b));
        JsonArray services = new JsonArray();
        for (Map.Entry<String, Double> e : b.services.entrySet()) services.add(Json.of("name", e.getKey(), "fee", e.getValue(), "active", true));
        if (!b.services.isEmpty()) o.add("additionalServices", services);
        o.addProperty("canceller", b.canceller);
        o.addProperty("status", b.status);
        return o;
    }
}
