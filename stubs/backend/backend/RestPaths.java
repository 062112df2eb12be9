// Stand-in for the dispatch server (test sources): the REST paths of the jobs after sign-in (reports, wallets, contacts ...).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Paths of the dispatch server ({baseUrl}) and of the report server ({reportBaseUrl}), all authorised, each answered
 * from the signed-in driver's part of the state. Dispatch replies are {returnCode: 200, response: ...} (failures 4xx
 * codes in the body, as the app's screens read them); report replies are flat ({list, total, page, size} or the
 * figures), lists take page (from 0) and size.
 */
final class RestPaths {
    private final Backend backend;
    private final State state;
    private final RestApi api;

    RestPaths(Backend backend, RestApi api) {
        this.backend = backend;
        this.state = backend.state();
        this.api = api;
    }

    void register() {
        reports();
        wallets();
        contacts();
        bookings();
        settings();
        menus();
    }

    /** The menu server: /menu/{menuId} lists a menu; /item/get_items_output_data prices a choice of items. */
    private void menus() {
        api.openPrefix("/menu", r -> {
            JsonArray items = new JsonArray();
            for (State.MenuItem m : state.menuItems) if (m.menuId.equals(r.tail)) items.add(Json.obj(m));
            if (items.size() == 0) return fail(404, "no such menu");
            return ok(Json.of("menuId", r.tail, "countryCode", r.param("countryCode"), "items", items));
        });
        // Items as items [{itemId, quantity}] (JSON or text), or itemId (+ quantity), or itemIds "a,b".
        api.open("/item/get_items_output_data", r -> {
            Map<String, Integer> wanted = new LinkedHashMap<>();
            JsonElement items = r.params.get("items");
            if (items != null && items.isJsonPrimitive()) items = Json.tree(items.getAsString());
            if (items != null && items.isJsonArray()) {
                for (JsonElement e : items.getAsJsonArray()) {
                    if (e.isJsonObject()) wanted.merge(Json.str(e.getAsJsonObject(), "itemId"), Json.integer(e.getAsJsonObject(), "quantity", 1), Integer::sum);
                    else wanted.merge(e.getAsString(), 1, Integer::sum);
                }
            }
            if (r.param("itemId") != null) wanted.merge(r.param("itemId"), Json.integer(r.params, "quantity", 1), Integer::sum);
            if (r.param("itemIds") != null) for (String id : r.param("itemIds").split(",")) wanted.merge(id.trim(), 1, Integer::sum);
            JsonArray lines = new JsonArray();
            JsonArray rows = new JsonArray();
            double total = 0;
            String currency = "USD";
            for (State.MenuItem m : state.menuItems) {
                Integer quantity = wanted.get(m.itemId);
                if (quantity == null) continue;
                total += m.price * quantity;
                currency = m.currencyISO;
                JsonObject line = Json.obj(m);
                line.addProperty("quantity", quantity);
                line.addProperty("subTotal", m.price * quantity);
                lines.add(line);
                // The package details' row of the item (the app's MenuComponent): a counter at the quantity, the unit price.
                rows.add(Json.of("id", m.itemId, "componentType", "counter-row", "fieldType", "Int", "value", String.valueOf(quantity),
                        "rules", Json.of("titleLabel", m.name), "price", Json.of("iso", m.currencyISO, "value", m.price)));
            }
            if (lines.size() == 0) return fail(404, "no known items");
            JsonObject reply = ok(Json.of("items", lines, "total", total, "currencyISO", currency));
            reply.add("data", rows);
            return reply;
        });
    }

    /** Success on these paths is returnCode 200 (failures 4xx), unlike the socket's 1. */
    static JsonObject done() {
        return Json.of("returnCode", 200);
    }

    static JsonObject ok(JsonElement response) {
        JsonObject o = done();
        o.add("response", response);
        return o;
    }

    /** A {currencyISO, value} pair, as the app's Balance reads it. */
    static JsonObject money(String currencyISO, double value) {
        return Json.of("currencyISO", currencyISO, "value", value);
    }

    static JsonObject fail(int returnCode, String msg) {
        return Json.of("returnCode", returnCode, "msg", msg);
    }

    /** A page of a list: page (from 0) and size (default 20) from the request. */
    static JsonObject page(RestApi.Request r, List<? extends JsonElement> all) {
        int size = Math.max(1, Json.integer(r.params, "size", Json.integer(r.params, "limit", 20)));
        int page = Math.max(0, Json.integer(r.params, "page", 0));
        JsonArray list = new JsonArray();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) list.add(all.get(i));
        return Json.of("returnCode", 200, "list", list, "total", all.size(), "page", page, "size", size);
    }

    private List<State.Booking> finished(State.Driver d, String status) {
        List<State.Booking> out = new ArrayList<>();
        for (State.Booking b : state.bookingsOf(d.userId)) {
            boolean done = "completed".equals(b.status) || "canceled".equals(b.status) || "noShow".equals(b.status);
            if (done && (status == null || status.isEmpty() || "all".equals(status) || status.equals(b.status))) out.add(0, b);
        }
        return out;
    }

    private void reports() {
        api.authorised("/api/v1/report/driver-earning", r -> {
            if (!state.fleet(r.driver.fleetId).reports) return new RestApi.Status(503, Json.of("error", "report_unavailable"));
            double total = 0;
            double tips = 0;
            int count = 0;
            JsonArray items = new JsonArray();
            for (State.Booking b : finished(r.driver, "completed")) {
                total += b.total;
                tips += b.tip;
                count++;
                items.add(Json.of("bookId", b.bookId, "date", b.time.get("completed"), "total", b.total, "tip", b.tip));
            }
            String currency = state.fleet(r.driver.fleetId).currencyISO;
            return Json.of("returnCode", 200, "currencyISO", currency, "totalEarning", total, "tips", tips, "totalBooking", count, "items", items,
                    "rating", r.driver.rating);
        });
        api.authorised("/api/v1/report/transaction-history", r -> page(r, cashTransactions(r.driver, r.params.get("transactionType"))));
        api.authorised("/api/v1/report/driver-deposit-mobile", r -> page(r, transactions(r.driver, "deposit")));
        api.authorised("/api/v1/report/list-tickets-by-driver-and-status", r -> {
            // The trip history: the driver's finished bookings of one service ("type") from offset "page", or the one "bookId".
            String type = r.param("type");
            List<State.Booking> shown = new ArrayList<>();
            for (State.Booking b : finished(r.driver, r.param("status"))) {
                boolean asked = r.param("bookId") != null ? r.param("bookId").equals(b.bookId)
                        : type == null || type.isEmpty() || type.equals(Wire.service(b));
                if (asked) shown.add(b);
            }
            return Json.of("returnCode", 200, "response",
                    slice(receipts(shown), Json.integer(r.params, "page", 0), Json.integer(r.params, "size", 20)));
        });
        api.authorised("/api/v1/report/list-tickets-by-driver", r -> {
            // The fare report: the period's completed bookings of a payment type (0 all), from offset "page", with the
            // sums over all of them; 405 when the period has none.
            long from = reportTime(r.param("fromDate"));
            long to = reportTime(r.param("toDate"));
            // The app's code is its list's index (1 personal card, 2 cash, 8 corporate card ...); the bookings' own are 2, 1 and 4.
            int paymentType = Json.integer(r.params, "paymentType", 0);
            Integer wanted = Map.of(1, 2, 2, 1, 8, 4).get(paymentType);
            List<State.Booking> shown = new ArrayList<>();
            for (State.Booking b : completedIn(r.driver, from, to)) if (paymentType == 0 || Integer.valueOf(b.paymentType).equals(wanted)) shown.add(b);
            if (shown.isEmpty()) return fail(405, "no data");
            double fare = 0, tips = 0, gross = 0, fees = 0;
            for (State.Booking b : shown) {
                fare += b.fare;
                tips += b.tip;
                gross += b.total;
                fees += fee(b);
            }
            JsonArray ticket = slice(receipts(shown), Json.integer(r.params, "page", 0), Json.integer(r.params, "size", 20));
            JsonObject total = Json.of("totalReceipts", shown.size(), "fare", fare, "subTotal", fare, "total", gross,
                    "grossEarning", gross, "ridePayment", gross - tips, "transactionFee", fees, "netEarning", gross - fees,
                    "tipActive", true, "tip", tips,
                    // The state keeps no booking fees, promotions, deductions, tech fees, taxes, surcharges or tolls.
                    "partnerCommission", 0, "promoAmount", 0, "tipAfterCompleted", 0, "driverDeduction", 0, "techFeeActive", false,
                    "techFee", 0, "taxActive", false, "tax", 0, "airportActive", false, "airportSurcharge", 0,
                    "meetDriverActive", false, "meetDriverFee", 0, "tollFeeActive", false, "tollFee", 0);
            return Json.of("returnCode", 200, "response", Json.of("ticket", ticket, "total", total));
        });
        api.authorised("/api/v1/report/get-report-settlement", r -> {
            // The period's figures and, when asked for statistics, one entry per day of it ({returnCode, response}).
            long from = reportTime(r.param("fromDate"));
            long to = reportTime(r.param("toDate"));
            double gross = 0, tips = 0, fees = 0, cash = 0;
            int count = 0;
            int days = (int) Math.max(1, Math.min(31, (to - from) / 86_400_000L + 1));
            double[] dayGross = new double[days], dayNet = new double[days];
            for (State.Booking b : completedIn(r.driver, from, to)) {
                long at = Backend.parseTime(b.time.get("completed"));
                double fee = fee(b);
                gross += b.total;
                tips += b.tip;
                fees += fee;
                if (b.paymentType == 1) cash += b.total;
                count++;
                int day = (int) Math.min(days - 1, (at - from) / 86_400_000L); // a longer period's later days add to the last
                dayGross[day] += b.total;
                dayNet[day] += b.total - fee;
            }
            JsonObject figures = Json.of("totalRides", count, "ridePayments", twoDecimals(gross - tips), "tip", twoDecimals(tips),
                    "tipAfterCompleted", twoDecimals(0), "grossEarning", twoDecimals(gross), "transactionFee", twoDecimals(fees),
                    "totalCash", twoDecimals(cash), "netEarning", twoDecimals(gross - fees), "totalEarning", twoDecimals(gross - fees),
                    "referralEarning", twoDecimals(referralEarnings(r.driver, from, to, null)));
            JsonArray statistics = new JsonArray();
            if ("true".equals(r.param("statistics"))) {
                java.text.SimpleDateFormat dayName = new java.text.SimpleDateFormat("EEE", java.util.Locale.US);
                for (int i = 0; i < days; i++) {
                    statistics.add(Json.of("dayOfWeek", dayName.format(new java.util.Date(from + i * 86_400_000L)),
                            "grossEarning", dayGross[i], "totalEarning", dayNet[i]));
                }
            }
            figures.add("statistics", statistics);
            return Json.of("returnCode", 200, "response", figures);
        });
        api.authorised("/api/v1/report/get-settlement-history", r -> {
            // The settlements paid to the driver, newest first, from offset "from", and their sum; 405 when none.
            List<JsonObject> all = new ArrayList<>();
            double paid = 0;
            for (State.Transaction t : state.transactions) {
                if (!t.userId.equals(r.driver.userId) || !"settlement".equals(t.type)) continue;
                all.add(0, Json.of("rangeFrom", t.periodStart, "rangeTo", t.time, "settledDate", t.time, "paidAmount", t.amount));
                paid += t.amount;
            }
            if (all.isEmpty()) return fail(405, "no data");
            JsonArray settlement = slice(all, Json.integer(r.params, "from", 0), Json.integer(r.params, "size", 20));
            return Json.of("returnCode", 200, "response", Json.of("settlement", settlement, "total", Json.of("totalAmount", paid)));
        });
        api.authorised("/api/v1/report/get-inbox-app", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (State.InboxItem i : state.inbox) if (i.userId.equals(r.driver.userId)) list.add(0, inboxRow(i));
            return Json.of("returnCode", 200, "list", slice(list, Json.integer(r.params, "from", 0), Json.integer(r.params, "size", 20)),
                    "total", list.size());
        });
        api.authorised("/api/v1/report/inbox-notification", r -> {
            int unread = 0;
            for (State.InboxItem i : state.inbox) if (i.userId.equals(r.driver.userId) && !i.read) unread++;
            return Json.of("returnCode", 200, "unread", unread);
        });
        api.authorisedPrefix("/api/v1/object/InboxContent", r -> {
            for (State.InboxItem i : state.inbox) {
                if (i.id.equals(r.tail) && i.userId.equals(r.driver.userId)) {
                    i.read = true;
                    return Json.of("_id", i.id, "title", i.title, "content", i.content, "createdDate", i.time);
                }
            }
            return new RestApi.Status(404, Json.of("error", "not_found"));
        });
        // The referred passengers' completed rides from "from" to "to", a page of them ("start", "size") and the totals.
        // The referred passengers' completed rides from "from" to "to", a page of them ("start", "size") and the totals.
        api.authorised("/api/v1/report/referral-earning", r -> {
            List<JsonObject> rows = new ArrayList<>();
            double earned = referralEarnings(r.driver, reportTime(r.param("from")), r.param("to") == null ? Long.MAX_VALUE : reportTime(r.param("to")), rows);
            double subtotal = 0;
            for (JsonObject row : rows) subtotal += row.get("subTotalAfterPromotion").getAsDouble();
            int start = Math.max(0, Json.integer(r.params, "start", 0));
            int size = Math.max(1, Json.integer(r.params, "size", 20));
            return ok(Json.of("ticket", Json.array(rows.subList(Math.min(start, rows.size()), Math.min(start + size, rows.size()))),
                    "total", Json.of("size", rows.size(), "subTotalAfterPromotion", subtotal, "referralEarning", earned)));
        });
        // The passengers who signed up with the driver's code, from "from", "size" of them, with their first completed ride.
        api.authorised("/api/v1/report/app-referral-history", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (java.util.Map.Entry<String, String> e : state.referees.entrySet()) {
                if (!e.getValue().equals(r.driver.userId)) continue;
                String name = null;
                String first = null;
                for (State.Booking b : state.bookings.values()) {
                    if (!e.getKey().equals(b.psgUserId)) continue;
                    name = b.psgFirstName + " " + b.psgLastName;
                    String at = "completed".equals(b.status) ? b.time.get("completed") : null;
                    if (at != null && (first == null || Backend.parseTime(at) < Backend.parseTime(first))) first = at;
                }
                list.add(Json.of("refereeName", name, "firstBookingDate", first));
            }
            int from = Math.max(0, Json.integer(r.params, "from", 0));
            int size = Math.max(1, Json.integer(r.params, "size", 20));
            return Json.of("returnCode", 200, "list", Json.array(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()))),
                    "total", list.size());
        });
    }

    /** A wallet's transactions, newest first, as the app's TransactionHistory (type 0 card top-up, 1 balance edit, 2 booking, 3 e-wallet). */
    private List<JsonObject> transactions(State.Driver d, String wallet) {
        List<JsonObject> out = new ArrayList<>();
        for (State.Transaction t : state.transactions) {
            if (!t.userId.equals(d.userId) || !wallet.equals(t.wallet)) continue;
            int type = "topUp".equals(t.type) ? 0 : t.bookId != null ? 2 : "topUpWallet".equals(t.type) ? 3 : 1;
            String reason = type == 2 ? t.bookId : t.note;
            out.add(0, Json.of("transactionId", t.transactionId, "reason", reason, "dateAndTime", t.time, "bookingId", t.bookId,
                    "channelLog", t.type, "type", type, "amount", t.amount, "currency", t.currencyISO));
        }
        return out;
    }

    /**
     * The cash wallet's history, newest first, as the app's Transaction reads it (date, type, reason, bookId, amount ...);
     * transactionType lists the types wanted ("all" or none: every one). A booking's fare is the type netEarning.
     */
    private List<JsonObject> cashTransactions(State.Driver d, JsonElement types) {
        List<String> wanted = new ArrayList<>();
        if (types != null && types.isJsonArray()) for (JsonElement t : types.getAsJsonArray()) wanted.add(t.getAsString());
        List<JsonObject> rows = new ArrayList<>();
        for (State.Transaction t : state.transactions) {
            if (!t.userId.equals(d.userId) || !"credit".equals(t.wallet)) continue;
            String type = "booking".equals(t.type) ? "netEarning" : t.type; // a booking's fare; its tip or a referral keeps its own kind
            if (!wanted.isEmpty() && !wanted.contains("all") && !wanted.contains(type)) continue;
            // Transfers out carry their amount unsigned (the app marks them) and, to a bank, the account's last digits.
            boolean out = "bankAccount".equals(type) || "creditWallet".equals(type);
            rows.add(0, Json.of("date", t.time, "type", type, "reason", t.note, "bookId", t.bookId, "currencyISO", t.currencyISO,
                    "amount", out ? Math.abs(t.amount) : t.amount, "receiverAccount", "bankAccount".equals(type) ? t.note : null));
        }
        return rows;
    }

    private static List<JsonObject> receipts(List<State.Booking> bookings) {
        List<JsonObject> out = new ArrayList<>();
        for (State.Booking b : bookings) out.add(Wire.receipt(b));
        return out;
    }

    private void wallets() {
        api.authorised("/api/v3/get_wallet_info", r -> {
            String currency = state.fleet(r.driver.fleetId).currencyISO;
            State.Fleet f = state.fleet(r.driver.fleetId);
            JsonObject credit = Json.of("creditWallet", money(currency, state.balance(state.creditWallet, r.driver.userId, currency)),
                    "minimum", money(currency, f.topUpMinimum), "maximum", money(currency, f.topUpMaximum));
            JsonObject cash = Json.of("cashWallet", Json.of("currencyISO", currency,
                            "availableBalance", state.balance(state.cashWallet, r.driver.userId, currency)),
                    "bankTransfer", Json.of("enableWithdrawToBank", f.bankWithdrawal, "minimum", money(currency, f.withdrawMinimum)),
                    "creditTransfer", Json.of("enableWithdrawToCredit", true, "minimum", money(currency, f.withdrawMinimum)));
            JsonObject reply = Json.of("creditWallet", credit, "cashWallet", cash);
            if (r.driver.bankAccount != null) {
                reply.add("bankAccount", Json.of("isVerified", true, "accountName", r.driver.bankHolder, "bankNumber", r.driver.bankAccount));
            }
            return ok(reply);
        });
        // Cash wallet to bank: needs a bank profile and enough balance.
        api.authorised("/api/v3/withdrawal_request", r -> {
            double amount = Json.num(r.params, "amount", Json.num(r.params, "requestAmount", 0));
            String currency = Json.str(r.params, "currencyISO", state.fleet(r.driver.fleetId).currencyISO);
            if (amount <= 0) return fail(400, "amount must be positive");
            boolean toCredit = "creditWallet".equals(r.param("destination"));
            if (!toCredit && r.driver.bankAccount == null) return fail(484, "no active bank profile");
            if (amount < state.fleet(r.driver.fleetId).withdrawMinimum) return fail(toCredit ? 487 : 486, "below the minimum");
            if (state.balance(state.cashWallet, r.driver.userId, currency) < amount) return fail(488, "more than the balance");
            // To the credit wallet the cash goes on as a deposit; to the bank it leaves the driver's wallets.
            if (toCredit) state.addTransaction(r.driver.userId, "deposit", "creditWallet", amount, currency, null, "From the cash wallet");
            State.Transaction t = state.addTransaction(r.driver.userId, "credit", toCredit ? "creditWallet" : "bankAccount",
                    -amount, currency, null, toCredit ? "To the credit wallet"
                            : r.driver.bankAccount.substring(Math.max(0, r.driver.bankAccount.length() - 4)));
            return Json.of("returnCode", 200, "transactionId", t.transactionId, "balance", state.balance(state.cashWallet, r.driver.userId, currency));
        });
        // A credit-wallet top-up through an e-wallet: without data3ds it opens a payment and answers the wallet's page
        // (ThirdPartyActivity); data3ds is the address that page returned to, and the payment, once paid, is credited.
        api.authorised("/api/v3/topup_by_wallet", r -> {
            String returned = Json.str(r.params, "data3ds", "");
            if (returned.isEmpty()) {
                State.Fleet f = state.fleet(r.driver.fleetId);
                double amount = Json.num(r.params, "amount", 0);
                String gateway = Json.str(r.params, "gateway", "");
                if (!f.walletGateways.contains(gateway)) return fail(404, "no such wallet");
                if (amount < f.topUpMinimum || amount > f.topUpMaximum) return fail(476, "amount out of the limits");
                State.WalletPayment p = new State.WalletPayment();
                p.paymentId = state.nextId("wp");
                p.userId = r.driver.userId;
                p.gateway = gateway;
                p.amount = amount;
                p.currencyISO = Json.str(r.params, "currencyISO", f.currencyISO);
                state.walletPayments.put(p.paymentId, p);
                return ok(Json.of("url", backend.httpUrl() + "/wallet/" + p.paymentId, "type", gateway));
            }
            String id = java.net.URI.create(returned).getQuery();
            State.WalletPayment p = state.walletPayments.get(id == null ? "" : id.replace("payment=", ""));
            if (p == null || !p.userId.equals(r.driver.userId)) return fail(404, "no such payment");
            // Not paid (yet) on the wallet's page: still processing, under the payment's id.
            if (!p.paid) return Json.of("returnCode", 518, "response", Json.of("transactionId", p.paymentId));
            if (p.transactionId == null) {
                p.transactionId = state.addTransaction(p.userId, "deposit", "topUpWallet", p.amount, p.currencyISO, null, p.gateway).transactionId;
            }
            return ok(Json.of("transactionId", p.transactionId));
        });
        // A passenger's top-up paid from the driver's cash wallet.
        // From the driver's credit wallet to a passenger's (customerId, amount, currencyISO, reason).
        api.authorised("/api/v3/driver_topup_pax", r -> {
            double amount = Json.num(r.params, "amount", 0);
            String currency = Json.str(r.params, "currencyISO", state.fleet(r.driver.fleetId).currencyISO);
            String customer = r.param("customerId");
            if (amount <= 0 || customer == null) return fail(400, "customer and amount needed");
            if (state.balance(state.creditWallet, r.driver.userId, currency) < amount) return fail(476, "not enough balance");
            state.addTransaction(r.driver.userId, "deposit", "transferCredit", -amount, currency, null, customer);
            State.Transaction t = state.addTransaction(customer, "deposit", "topUpByDriver", amount, currency, null, r.param("reason"));
            return Json.of("returnCode", 200, "transactionId", t.transactionId);
        });
        api.open("/api/setting/default_value_topup", r -> {
            State.Fleet f = state.fleet(r.param("fleetId"));
            if (f == null) return fail(304, "unknown fleet");
            // The driver app's presets (driverApp), each with its value per currency (the fleet's one).
            JsonArray driverApp = new JsonArray();
            for (double v : new double[]{f.minimumDeposit, f.minimumDeposit * 2, f.minimumDeposit * 5}) {
                driverApp.add(Json.of("values", Json.array(List.of(money(f.currencyISO, v)))));
            }
            return Json.of("returnCode", 200, "driverApp", driverApp);
        });
        api.authorised("/api/v3/payment/get_client_secret", r -> ok(Json.of("clientSecret", "seti_" + r.driver.userId + "_" + state.nextId("s"))));
        api.authorised("/api/v3/gateway_file_id", r -> ok(Json.of("fileId", "file_" + state.nextId(""))));
        api.authorised("/api/v3/update_bank_profile", r -> {
            String account = Json.str(r.params, "accountNumber", Json.str(r.params, "bankNumber"));
            if (account == null || account.isEmpty()) return fail(400, "account number missing");
            r.driver.bankAccount = account;
            r.driver.bankName = Json.str(r.params, "bankName", r.driver.bankName);
            r.driver.bankHolder = Json.str(r.params, "accountName", r.driver.bankHolder);
            r.driver.bankRouting = Json.str(r.params, "routingNumber", r.driver.bankRouting);
            r.driver.bankVerified = true;
            return ok(Json.of("isBankVerified", true));
        });
        // The driver's bank details on file (none: no bankInfo), verified once saved.
        api.authorised("/api/v3/check_stripe_ACHToken", r -> ok(r.driver.bankAccount == null ? Json.of("isVerified", false)
                : Json.of("isVerified", r.driver.bankVerified, "bankInfo", Json.of("accountName", r.driver.bankHolder, "bankName", r.driver.bankName,
                        "bankNumber", r.driver.bankAccount, "routingNumber", r.driver.bankRouting))));
        api.authorised("/api/v3/remove_bank_profile", r -> {
            if (r.driver.bankAccount == null) return fail(404, "no bank profile");
            r.driver.bankAccount = null;
            r.driver.bankName = null;
            r.driver.bankHolder = null;
            r.driver.bankRouting = null;
            return done();
        });
    }

    private void contacts() {
        api.authorised("/api/v3/emergency/get_contacts", r -> {
            JsonArray list = new JsonArray();
            for (State.Contact c : state.contacts) if (c.userId.equals(r.driver.userId)) list.add(contact(c));
            return ok(list);
        });
        // A contact's phone: {country, number, full}; errors as {"error": code} (PhoneFormatInvalid, PhoneAlreadyExists).
        api.authorised("/api/v3/emergency/add_contact", r -> {
            State.Contact c = new State.Contact();
            c.id = state.nextId("contact");
            c.userId = r.driver.userId;
            RestApi.Status invalid = setContact(r, c);
            if (invalid != null) return invalid;
            state.contacts.add(c);
            return ok(contact(c));
        });
        api.authorised("/api/v3/emergency/update_contact", r -> {
            State.Contact c = contact(r);
            if (c == null) return fail(404, "no such contact");
            RestApi.Status invalid = setContact(r, c);
            return invalid != null ? invalid : ok(contact(c));
        });
        api.authorised("/api/v3/emergency/remove_contact", r -> {
            State.Contact c = contact(r);
            if (c == null) return fail(404, "no such contact");
            state.contacts.remove(c);
            return done();
        });
        // The SOS text to every contact of the driver; the number of texts sent comes back.
        api.authorised("/api/v3/emergency/send_sms", r -> {
            int sent = 0;
            for (State.Contact c : state.contacts) if (c.userId.equals(r.driver.userId)) sent++;
            if (sent == 0) return fail(404, "no contacts");
            State.Report rep = new State.Report();
            rep.reportId = state.nextId("report");
            rep.userId = r.driver.userId;
            rep.bookId = r.param("bookId");
            rep.kind = "sms";
            rep.note = "SOS text to " + sent + " contacts";
            rep.time = Backend.now();
            state.reports.add(rep);
            return Json.of("returnCode", 200, "sent", sent);
        });
    }

    private static JsonObject contact(State.Contact c) {
        String digits = State.digits(c.phone);
        return Json.of("_id", c.id, "userId", c.userId, "name", c.name, "autoAlert", c.autoAlert,
                "phone", Json.of("country", c.country, "number", digits.length() > 10 ? digits.substring(digits.length() - 10) : digits,
                        "full", c.phone));
    }

    /** Takes name, phone and autoAlert of a request into {@code c}; the error reply when the phone is invalid or taken. */
    private RestApi.Status setContact(RestApi.Request r, State.Contact c) {
        JsonElement phone = r.params.get("phone");
        String full = phone != null && phone.isJsonObject() ? Json.str(phone.getAsJsonObject(), "full") : r.param("phone");
        if (full == null || State.digits(full).length() < 8) {
            return new RestApi.Status(400, Json.of("error", "PhoneFormatInvalid"));
        }
        for (State.Contact o : state.contacts) {
            if (o != c && o.userId.equals(c.userId) && State.digits(o.phone).equals(State.digits(full))) {
                return new RestApi.Status(400, Json.of("error", "PhoneAlreadyExists"));
            }
        }
        c.phone = full;
        if (phone != null && phone.isJsonObject()) c.country = Json.str(phone.getAsJsonObject(), "country", c.country);
        c.name = Json.str(r.params, "name", c.name);
        if (r.params.has("autoAlert")) c.autoAlert = r.params.get("autoAlert").getAsBoolean();
        return null;
    }

    /** The newest booking whose passenger has this phone (digits, with the calling code); null without one. */
    private State.Booking passenger(String digits) {
        State.Booking found = null;
        for (State.Booking b : state.bookings.values()) {
            if (!digits.isEmpty() && State.digits(b.psgPhone).equals(digits)) found = b;
        }
        return found;
    }

    /**
     * The marketplace filter of a get_bookings request: the booking's pick-up zone among zoneIds, its service
     * (transport, delivery ...) among services, its pick-up time from fromDate to toDate and, when additionalServices
     * names any, its cash option among them.
     */
    private boolean inFilter(JsonObject q, State.Booking b) {
        long at = Backend.parseTime(b.pickUpTime);
        if (q.has("fromDate") && at < reportTime(Json.str(q, "fromDate"))) return false;
        if (q.has("toDate") && at > reportTime(Json.str(q, "toDate"))) return false;
        State.Zone zone = null;
        for (State.Zone z : state.zones.values()) {
            if (Intercity.km(b.pickup.lat, b.pickup.lng, z.lat, z.lng) <= z.radiusKm) zone = z;
        }
        if (q.has("zoneIds") && (zone == null || !q.get("zoneIds").toString().contains("\"" + zone.zoneId + "\""))) return false;
        if (q.has("services") && !q.get("services").toString().contains("\"" + Wire.service(b) + "\"")) return false;
        String cash = b.delivery && b.cashOnDelivery ? "cashOnDelivery" : "";
        JsonElement addons = q.get("additionalServices");
        return addons == null || addons.getAsJsonArray().size() == 0 || addons.toString().contains("\"" + cash + "\"");
    }

    private State.Contact contact(RestApi.Request r) {
        String id = Json.str(r.params, "id", Json.str(r.params, "contactId", Json.str(r.params, "_id")));
        for (State.Contact c : state.contacts) if (c.id.equals(id) && c.userId.equals(r.driver.userId)) return c;
        return null;
    }

    private void bookings() {
        api.authorised("/api/v3/booking/get_info", r -> {
            State.Booking b = state.booking(r.param("bookId"));
            if (b == null || (b.driverUserId != null && !b.driverUserId.equals(r.driver.userId))) return fail(404, "no such booking");
            return ok(Wire.booking(b));
        });
        api.authorised("/api/v3/booking/accept", r -> accept(r, false));
        api.authorised("/api/v3/booking/accept_pre", r -> accept(r, true));
        api.authorised("/api/v3/marketplace/accept_booking", r -> accept(r, true));
        api.authorised("/api/v3/marketplace/get_bookings", r -> {
            // Beyond the fleet's limit within the last minute the driver is told to wait (returnCode 429).
            int limit = state.fleet(r.driver.fleetId).marketplaceRequestsPerMinute;
            int asked = 0;
            for (State.Received q : state.received) {
                if (q.name.equals(r.path) && r.driver.userId.equals(q.userId) && q.at > System.currentTimeMillis() - 60_000L) asked++;
            }
            if (limit > 0 && asked > limit) return Json.of("returnCode", 429, "message", "too many requests");
            List<JsonObject> open = new ArrayList<>();
            for (State.Booking b : state.bookingsOf(null, "pending")) {
                if (b.driverUserId == null && b.fleetId.equals(r.driver.fleetId) && inFilter(r.params, b)) open.add(Wire.booking(b));
            }
            return page(r, open);
        });
        api.authorised("/api/v3/marketplace/filter_setting", r -> {
            JsonArray types = new JsonArray();
            for (State.Vehicle v : state.vehicles.values()) if (v.fleetId.equals(r.driver.fleetId)) types.add(v.vehicleType);
            // The fleet's operation zones, which the app's marketplace filter offers (its MarketPlaceSetting.zones).
            JsonArray zones = new JsonArray();
            for (State.Zone z : state.zones.values()) {
                if (z.fleetId.equals(r.driver.fleetId)) zones.add(Json.of("_id", z.zoneId, "zoneName", z.zoneName));
            }
            JsonObject reply = ok(Json.of("vehicleTypes", types, "sortBy", Json.array(java.util.Arrays.asList("pickupTime", "distance"))));
            reply.add("zones", Json.of("value", zones));
            return reply;
        });
        api.authorised("/api/v3/logchat", r -> {
            String bookId = r.param("bookId") != null ? r.param("bookId") : Json.str(r.params, "body");
            JsonArray list = new JsonArray();
            for (State.ChatMessage m : state.messages) {
                if (!m.bookId.equals(bookId)) continue;
                JsonObject o = Json.obj(m);
                o.addProperty("isSender", r.driver.userId.equals(m.sender));
                list.add(o);
            }
            return list;
        });
        // A chat photo or voice note of a booking (part "description": the bookId): the stored file's URL, in a list.
        api.authorised("/api/v3/chat/upload", r -> {
            State.Booking b = state.booking(r.param("description"));
            if (b == null || !r.driver.userId.equals(b.driverUserId)) return fail(404, "no such booking");
            JsonArray urls = new JsonArray();
            urls.add(backend.httpUrl() + "/files/" + state.nextId("chat") + ".jpg");
            return urls;
        });
        // Photos of a delivery: the URLs come back as a list and join the booking's deliveryPhotos.
        api.authorised("/api/v3/delivery/upload", r -> {
            JsonArray urls = new JsonArray();
            String url = backend.httpUrl() + "/files/" + state.nextId("photo") + ".jpg";
            urls.add(url);
            State.Booking b = state.booking(r.param("bookId") != null ? r.param("bookId") : r.param("description"));
            if (b != null && r.driver.userId.equals(b.driverUserId)) b.deliveryPhotos.add(url);
            return urls;
        });
        // A passenger of the fleet's bookings by phone ({country, number, full}): {_id, fullName, phone}; NOT_FOUND.
        api.authorised("/api/v3/get_customer_by_phone", r -> {
            JsonElement p = r.params.get("phone");
            String phone = State.digits(p != null && p.isJsonObject() ? Json.str(p.getAsJsonObject(), "full") : r.param("phone"));
            State.Booking b = passenger(phone);
            if (b == null) return new RestApi.Status(404, Json.of("error", "NOT_FOUND"));
            return ok(Json.of("_id", b.psgUserId, "fullName", b.psgFirstName + " " + b.psgLastName, "phone", b.psgPhone));
        });
        // Demand points: pick-ups of open and offered bookings of the fleet.
        api.authorised("/api/v3/heatmap_advance", r -> {
            JsonArray points = new JsonArray();
            for (State.Booking b : state.bookingsOf(null, "pending", "offered")) {
                if (b.fleetId.equals(r.driver.fleetId)) points.add(Json.of("lat", b.pickup.lat, "lng", b.pickup.lng, "weight", 1));
            }
            return ok(points);
        });
        // The app's fix while its socket is down: {bookId: [...], geo: [lat, lng]}.
        api.authorised("/api/location/f1", r -> {
            JsonArray geo = r.params.has("geo") && r.params.get("geo").isJsonArray() ? r.params.getAsJsonArray("geo") : new JsonArray();
            if (geo.size() >= 2) {
                r.driver.lat = geo.get(0).getAsDouble();
                r.driver.lng = geo.get(1).getAsDouble();
            }
            return done();
        });
        api.authorised("/api/v3/tracking/distance_time", r -> done());
    }

    private Object accept(RestApi.Request r, boolean pre) {
        State.Booking b = state.booking(r.param("bookId"));
        if (b == null) return fail(404, "no such booking");
        if (b.driverUserId == null && hasOverlap(r.driver, b)) return fail(301, "overlaps another reservation");
        boolean offeredToMe = "offered".equals(b.status) && r.driver.userId.equals(b.driverUserId);
        boolean open = "pending".equals(b.status) && (b.driverUserId == null || r.driver.userId.equals(b.driverUserId));
        if (!offeredToMe && !open) return Json.of("returnCode", unavailable(r.driver, b), "msg", "booking no longer available", "status", b.status);
        b.driverUserId = r.driver.userId;
        b.status = pre || b.reservation ? "confirmed" : "booked";
        b.time.put(b.status, Backend.now());
        JsonObject o = BookingEvents.withBooking(b);
        o.addProperty("returnCode", 200);
        return o;
    }

    /** Why the booking is no longer there to take (the app's codes): 304 another driver has it, 305 the passenger or 306 the command centre canceled it, 307 it timed out. */
    private static int unavailable(State.Driver d, State.Booking b) {
        if ("canceled".equals(b.status)) return "passenger".equals(b.canceller) ? 305 : 306;
        return b.driverUserId != null && !d.userId.equals(b.driverUserId) ? 304 : 307;
    }

    /** Another booking of the driver's picks up within an hour of this one. */
    private boolean hasOverlap(State.Driver d, State.Booking b) {
        long at = Backend.parseTime(b.pickUpTime);
        for (State.Booking other : state.bookingsOf(d.userId, "confirmed", "booked")) {
            if (other != b && Math.abs(Backend.parseTime(other.pickUpTime) - at) < 3_600_000L) return true;
        }
        return false;
    }

    private void settings() {
        api.authorised("/api/v3/setting/get_banner_ads", r -> {
            JsonArray banners = new JsonArray();
            for (State.Banner b : state.banners) if (b.fleetId.equals(r.driver.fleetId)) banners.add(Json.obj(b));
            return banners;
        });
        api.authorised("/api/v3/setting/facemask", r -> {
            State.Fleet f = state.fleet(r.driver.fleetId);
            // Checked when the app opens and before a reservation starts, once per interval (minutes).
            return ok(Json.of("enable", f.faceMaskAuth, "isTurnOnVerify", f.faceMaskAuth, "timeRangeToVerify", f.faceMaskInterval,
                    "needToVerify", Json.of("openApp", f.faceMaskAuth, "startReservation", f.faceMaskAuth)));
        });
        // A face-mask photo: verified when a file with content arrived.
        api.authorised("/api/v3/setting/check_facemask", r -> {
            boolean photo = false;
            for (java.util.Map.Entry<String, JsonElement> e : r.params.entrySet()) {
                if (e.getValue().isJsonObject() && e.getValue().getAsJsonObject().has("filename")) {
                    photo |= Json.integer(e.getValue().getAsJsonObject(), "bytes", 0) > 0;
                }
            }
            return Json.of("returnCode", photo ? 200 : 400, "verified", photo, "mask", photo);
        });
        api.authorised("/api/notification_tracking", r -> Json.of("returnCode", 200, "campaignId", r.param("campaignId")));
        api.authorised("/api/v3/about/get_content", r -> {
            State.Fleet f = state.fleet(r.driver.fleetId);
            // The fleet's own contacts ("customized"): support e-mail, site and phone.
            return ok(Json.of("driver", Json.of("isDefaultContent", false, "contentFrom", "customized",
                    "email", "support@" + f.fleetId + ".example", "site", f.website, "enablePhone", true,
                    "phone", Json.array(java.util.List.of(f.phone)))));
        });
        // The bank details a Stripe fleet asks drivers for (true: required); no legal token, no extra documents.
        api.authorised("/api/v2/get_required_fields", r -> ok(Json.of("accountName", true, "bankName", true,
                "bankNumber", true, "routingNumber", true, "hideSsn", true, "hideVerificationDocument", true,
                "hideCheckNumber", true, "legalToken", false, "additionalDocument", false)));
        // Errors as the app reads them: an HTTP error whose body names the error (CodeUpdatedAlready, CodeAlreadyExists).
        api.authorised("/api/v3/referral/edit_code", r -> {
            String code = r.param("referralCode") != null ? r.param("referralCode") : r.param("code");
            if (code == null || code.length() < 4 || code.length() > 16) return new RestApi.Status(400, Json.of("error", "CodeInvalid"));
            if (r.driver.referralEdited) return new RestApi.Status(400, Json.of("error", "CodeUpdatedAlready"));
            for (State.Driver d : state.drivers.values()) {
                if (d != r.driver && code.equalsIgnoreCase(d.referralCode)) return new RestApi.Status(400, Json.of("error", "CodeAlreadyExists"));
            }
            r.driver.referralCode = code;
            r.driver.referralEdited = true;
            return ok(Json.of("referralCode", code));
        });
        api.authorised("/api/v3/referral/edited_code", r -> {
            r.driver.referralEdited = true;
            return Json.of("returnCode", 200, "referralCode", r.driver.referralCode);
        });
        // The complete-profile page's form (Backend.serveProfilePage): both pictures must come with content.
        api.open("/signup/profile", r -> {
            State.Driver d = state.driver(r.param("userId"));
            if (d == null) return fail(404, "unknown driver");
            for (String file : new String[]{"photo", "licence"}) {
                JsonObject part = Json.nested(r.params, file);
                if (part == null || Json.num(part, "bytes", 0) == 0) return fail(400, file + " missing");
            }
            backend.completeProfile(d.userId);
            return Json.of("returnCode", 200, "msg", "Profile completed");
        });
        api.open("/api/setting/referral_social", r -> {
            State.Fleet f = state.fleet(r.param("fleetId"));
            if (f == null) return fail(304, "unknown fleet");
            String code = r.param("code") != null ? r.param("code") : r.param("referralCode");
            // The app's share text: [SCHEME_LINK] stands for the link it builds with the code.
            return Json.of("returnCode", 200, "socialMedia", Json.of("sendReferralsCode", "Ride with " + f.name + ", code " + code
                    + ": [SCHEME_LINK]", "sendReferralsCodeSubject", f.name + " referral"));
        });
    }

    /**
     * What {@code d} earned from {@code from} to {@code to} (ms) on the completed rides of the passengers who signed up with
     * its referral code (the fleet's share of each subtotal); each ride is added to {@code rows} when given.
     */
    private double referralEarnings(State.Driver d, long from, long to, List<JsonObject> rows) {
        double percent = state.fleet(d.fleetId).referralEarningPercent;
        double earned = 0;
        for (State.Booking b : state.bookings.values()) {
            long at = "completed".equals(b.status) ? Backend.parseTime(b.time.get("completed")) : -1;
            if (!d.userId.equals(state.referees.get(b.psgUserId)) || at < from || at > to) continue;
            double earning = Math.round(b.total * percent) / 100.0;
            earned += earning;
            if (rows != null) rows.add(Json.of("date", b.time.get("completed"), "bookingId", b.bookId, "customerName",
                    b.psgFirstName + " " + b.psgLastName, "currencyISO", b.currencyISO, "subTotalAfterPromotion", b.total,
                    "referralEarning", earning, "referralType", "percent", "referralPercent", percent));
        }
        return earned;
    }

    /** The report server's "yyyy-MM-dd HH:mm:ss" in the device's zone (this process), 0 when absent. */
    private static long reportTime(String value) {
        try {
            return value == null ? 0 : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).parse(value).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** The completed bookings of {@code d} that were completed from {@code from} to {@code to} (ms). */
    private List<State.Booking> completedIn(State.Driver d, long from, long to) {
        List<State.Booking> out = new ArrayList<>();
        for (State.Booking b : finished(d, "completed")) {
            long at = Backend.parseTime(b.time.get("completed"));
            if (at >= from && at <= to) out.add(b);
        }
        return out;
    }

    /** The fleet's share of a booking, to the cent. */
    private double fee(State.Booking b) {
        return Math.round(b.total * state.fleet(b.fleetId).commission * 100) / 100.0;
    }

    /** Up to {@code size} items of {@code all} from offset {@code start}. */
    /** An inbox item as the app's list and its "newInboxDrv" push read it (InboxModel); its content has the same id. */
    static JsonObject inboxRow(State.InboxItem i) {
        return Json.of("_id", i.id, "id", i.id, "subject", i.title, "isRead", i.read, "contentId", i.id, "createdDate", i.time);
    }

    private static JsonArray slice(List<JsonObject> all, int start, int size) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, start); i < Math.min(all.size(), Math.max(0, start) + Math.max(1, size)); i++) out.add(all.get(i));
        return out;
    }

    private static String twoDecimals(double value) {
        return String.format(java.util.Locale.US, "%.2f", value);
    }
}
