// Stand-in for the dispatch server (test sources): the state it keeps in memory and the demo data it starts with.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the stand-in knows. Handlers read and change it under the lock of this object; tests may read it (and
 * change flags) through {@link Backend#state()} between steps. Field names are the JSON names the app reads.
 */
public final class State {

    public static final class Fleet {
        public String fleetId;
        public String name;
        public boolean isActive = true;
        /** Phone sign-in asks for a password too. */
        public boolean isPassword;
        /** Phone sign-in sends a 4-digit code first (login answers 2). */
        public boolean isSmsVerifyDriver = true;
        /** 0 phone sign-in, 1 user name and password. */
        public int regBy;
        public String country = "US";
        public String countryCode = "+1";
        public boolean isShowSignUpLink;
        /** Rides (car hailing) are open to the fleet's drivers; closed, a verified driver is asked to complete the profile. */
        public boolean transport = true;
        public String contentFrom = "default";
        public String termOfUse = "";
        public String policy = "";
        public String fleetToken;
        public String signUpModule = "default";
        public int logLevel = 3;
        public String clientId;
        public String clientSecret;
        public String tokenMapProvider;
        public String currencyISO = "USD";
        public String currencySymbol = "$";
        public String phone = "";
        public String website = "";
        public String logo = "";
        /** Distances shown in "km" or "mi". */
        public String unitDistance = "mi";
        /** Sent as currentRev on login; the app compares it with 4.6.4611 for its terms step. */
        public String currentRev = "4.6.4600";
        public String packageId = "com.woma.driver";
        public List<String> whatIsNew = new ArrayList<>();
        /** When set, login answers 7 and connected drivers get a reconnect push with code 7. */
        public boolean forceUpdate;
        public String sosNumber = "911";
        public boolean editDestination = true;
        /** FleetInfo.editAvatar, the flag the app also keeps as "terms of the current revision accepted". */
        public boolean editAvatar = true;
        /** Free (VoIP) calls between drivers and passengers; off: drivers dial the passenger's phone. */
        public boolean voip;
        /** Daily alerts the app sets on the driver's device, each {title, body, time of day "HH:mm"}. */
        public List<String[]> localNotifications = new ArrayList<>();
        /** Seconds from arrival until a no-show may be reported (noShowCountDown counts them down). */
        public int noShowSeconds = 300;
        /** Share of a fare the fleet keeps; a cash fare's share is taken from the driver's deposit wallet. */
        public double commission = 0.1;
        /** Drivers must show a face-mask photo (check_facemask) every faceMaskInterval minutes. */
        public boolean faceMaskAuth;
        public int faceMaskInterval = 60;
        /** The report server answers for this fleet's drivers (earnings, history). */
        public boolean reports = true;
        /** Smallest deposit balance a driver needs to take jobs (checkDriverBalance). */
        public double minimumDeposit = 10;
        /** Drivers withdraw to a bank account and keep their bank details in the app. */
        public boolean bankWithdrawal = true;
        /** Drivers have a cash wallet (earnings they withdraw or move to the credit wallet). */
        public boolean cashWallet = true;
        /** Limits of one credit-wallet top-up, and the least a driver may withdraw from the cash wallet. */
        public double topUpMinimum = 10;
        public double topUpMaximum = 500;
        public double withdrawMinimum = 5;
        public double reservedCredit = 5;
        public double maxTransferToPassenger = 100;
        /** A banner shows at most this many times, then again only bannerAgainAfter minutes later. */
        public int bannerShowLimit = 3;
        public long bannerAgainAfter = 5;
        /** Drivers see the demand (heat) layer on their map, refreshed every heatMapInterval seconds. */
        public boolean heatMap = true;
        public int heatMapInterval = 60;
        /**
         * Drivers may offer preferred trips (the intercity page's preferred mode): a time slot of intercityTripTimeRange
         * minutes within the working time ("HH:mm", the device's time).
         */
        public boolean preferredRoutes;
        public String workingTimeFrom = "00:00";
        public String workingTimeTo = "23:59";
        public double intercityTripTimeRange = 60;
        /** The most marketplace searches (get_bookings) a driver may make in a minute; 0: no limit. */
        public int marketplaceRequestsPerMinute;
        /** The fleet takes a transaction fee of its drivers' fares (the app then also shows the fleet's promo banners). */
        public boolean transactionFee;
        /** E-wallets (GCash, MOLPay) the fleet's drivers top up their credit wallet with, on the wallet's payment page. */
        public List<String> walletGateways = new ArrayList<>();
        /** What a referred passenger gets off a first ride (percent). */
        public double referralPercent = 10;
        /** What the referring driver earns of a referred passenger's ride subtotal (percent). */
        public double referralEarningPercent = 5;
        /** The vehicle types whose drivers may take street hails (the login's vehicle types flag them). */
        public Set<String> streetHailTypes = new LinkedHashSet<>();
        /** Marketplace jobs farther from the driver than this (metres) are taken only after a warning. */
        public double maxDispatchDistance = 800;
    }

    public static final class Vehicle {
        public String vehicleId;
        public String plateNumber;
        public String vehicleType;
        public String make;
        public String model;
        public String color;
        public int year;
        public int maxPassengers;
        public String fleetId;
    }

    public static final class Driver {
        public String userId;
        public String fleetId;
        public String firstName;
        public String lastName;
        /** Digits only, without the country calling code. */
        public String phone;
        /** ISO region of the phone, e.g. "US". */
        public String country;
        public String countryCode;
        public String email;
        public String username;
        public String password;
        public boolean isActive = true;
        /** The fleet reviewed the account (false: it waits for the review). */
        public boolean isVerified = true;
        public String avatar = "";
        /** The complete-profile page's files (photo, driver licence) arrived. */
        public boolean profileCompleted;
        /** The picture a changed avatar uploaded (served at {@link #avatar}). */
        public byte[] avatarImage;
        public double rating = 5.0;
        public String language = "en";
        public String deviceToken;
        public String imei;
        public String referralCode;
        /** The referral code this driver signed up with. */
        public String referredBy;
        /** The referral code was changed once (edit_code) or locked by a share (edited_code); it can't be edited again. */
        public boolean referralEdited;
        public List<String> vehicleIds = new ArrayList<>();
        public String vehicleId;
        /** Signed in devices (the login's ime) that may log in again with verifyCode "1". */
        public Set<String> trustedDevices = new LinkedHashSet<>();
        /** 0 off duty, 1 on duty (bookIn/bookOff). */
        public int bookIn;
        /** End of the driver's shift (epoch ms), 0 without one: bookIn is refused after it. */
        public long shiftEnd;
        public double lat;
        public double lng;
        public String bankName;
        public String bankAccount;
        public String bankHolder;
        public String bankRouting;
        /** Whether the bank details on file passed the gateway's check (saved details do). */
        public boolean bankVerified = true;
        /** The EVP card (the licence the referral row and the vehicle card follow): its number and expiry time stamp. */
        public String evpNumber;
        public String evpExpiryDate;
    }

    public static final class Place {
        public String address;
        public double lat;
        public double lng;
        public String zipCode = "";
        /** An extra destination the passenger was dropped at. */
        public boolean dropped;

        Place() {
        }

        public Place(String address, double lat, double lng) {
            this.address = address;
            this.lat = lat;
            this.lng = lng;
        }
    }

    public static final class Booking {
        public String bookId;
        public String fleetId;
        /** offered, confirmed, booked, arrived, engaged, droppedOff, completed, canceled, noShow, pending, delivering ... */
        public String status;
        /** The driver the booking is offered or assigned to, null while it is open (marketplace). */
        public String driverUserId;
        public String psgFirstName;
        public String psgLastName;
        public String psgPhone;
        public String psgUserId;
        /** Where the booking was made: "cc" (the command centre, the default), or e.g. "app" (the passenger's app). */
        public String bookFrom = "cc";
        public Place pickup;
        public Place destination;
        public List<Place> extraDestination = new ArrayList<>();
        public String pickUpTime;
        public double fare;
        public double tip;
        public double total;
        public String currencyISO = "USD";
        /** 1 cash, 2 personal card, 4 corporate. */
        public int paymentType = 1;
        public String vehicleType;
        public int paxNumber = 1;
        public int luggageNumber;
        public String note = "";
        /** The promo code the passenger booked with, null without one. */
        public String promoCode;
        /** A super-helper job's instructions to the driver (items to get), null for other jobs. */
        public String instructions;
        /** Pictures that go with the instructions (paths on the server, or full URLs). */
        public List<String> instructionImages = new ArrayList<>();
        /** The passenger's flight (airport jobs): airline, number (also its tracking ident), departure in epoch seconds. */
        public String airline;
        public String flightNumber;
        public long departureTime;
        public boolean reservation;
        public boolean delivery;
        public String jobType = "transport";
        public int pricingType;
        public double distance;
        public String cancelReason;
        public String canceller;
        /** Time stamps (ISO 8601) by step: offered, booked, arrived, engaged, droppedOff, completed, canceled. */
        public Map<String, String> time = new LinkedHashMap<>();
        public List<String> deliveryPhotos = new ArrayList<>();
        /** A delivery's recipient at each drop (the destination, then the extra destinations); the passenger sends. */
        public List<String> recipients = new ArrayList<>();
        /** The orders (1 = the destination, then the extra destinations) of the recipients a delivery reached. */
        public java.util.Set<Integer> deliveredOrders = new java.util.TreeSet<>();
        /** A delivery's package: menu item id to quantity (each recipient's menuData on the demo menu). */
        public Map<String, Integer> packageItems = new LinkedHashMap<>();
        /** A delivery the recipient pays on delivery (cashOnDelivery). */
        public boolean cashOnDelivery;
        /** The additional services the passenger asked for: name to fee (the receipt's additionalServices). */
        public Map<String, Double> services = new LinkedHashMap<>();
        /** A delivery whose goods the driver takes against cash at the pickup (cashOnPickUp): delivery_collect there. */
        public boolean cashOnPickUp;
    }

    public static final class Queue {
        public String queueId;
        public String name;
        public String zoneId;
        public String zoneName;
        public String fleetId;
        /** The app shows a position as the block of range places it falls in (7 with range 5: "6-10"). */
        public int range = 5;
        public List<String> drivers = new ArrayList<>();
    }

    public static final class Transaction {
        public String transactionId;
        public String userId;
        /** credit (cash wallet) or deposit (credit wallet). */
        public String wallet;
        public String type;
        public double amount;
        public String currencyISO;
        public String time;
        public String bookId;
        public String note;
        /** A settlement's period: from this time stamp to its {@link #time}. */
        public String periodStart;
    }

    /** A chat line of a booking, in the shape of the app's Message; isSender is true for lines the driver sent. */
    public static final class ChatMessage {
        public String id;
        public String bookId;
        public String sender;
        public String message;
        public String time;
        public boolean isSender;
        public int status = 1;
    }

    public static final class InboxItem {
        public String id;
        public String userId;
        public String title;
        public String content;
        public String time;
        public boolean read;
        public String type = "notification";
    }

    public static final class Document {
        public String documentId;
        public String userId;
        /** documentName and documentUrl: what the app's Document reads. */
        public String documentName;
        public String documentUrl;
        public String documentNumber;
        public String expiredDate;
        public String url;
        public String status = "valid";
    }

    public static final class Contact {
        public String id;
        public String userId;
        public String name;
        /** In full, with the calling code ("+15550199"). */
        public String phone;
        /** ISO region of the phone. */
        public String country = "US";
        public boolean autoAlert;
    }

    public static final class Card {
        public String cardId;
        public String userId;
        public String cardMask;
        public String cardType;
        public String gateway = "stripe";
    }

    /** A credit-wallet top-up through an e-wallet: opened by topup_by_wallet, paid on the wallet's page, then credited. */
    public static final class WalletPayment {
        public String paymentId;
        public String userId;
        public String gateway;
        public double amount;
        public String currencyISO;
        public boolean paid;
        public String transactionId;
    }

    public static final class Report {
        public String reportId;
        public String userId;
        public String bookId;
        public String kind;
        public String note;
        public String time;
    }

    public static final class Banner {
        public String id;
        public String fleetId;
        public String image;
        public String link;
        /** Where the app shows it: "home" (main screen) or "other". */
        public String applyTo = "home";
        public boolean activate = true;
        /** What a tap does with the link: website, phone, mailto or referral. */
        public String action = "website";
        /** Seconds each banner stays on screen. */
        public int interval = 5;
    }

    /** An item of a shop's menu (the menu server of "shop for you" deliveries). */
    public static final class MenuItem {
        public String itemId;
        public String menuId;
        public String name;
        public String category;
        public double price;
        public String currencyISO = "USD";
    }

    /** An intercity zone: a circle around a centre. */
    public static final class Zone {
        public String zoneId;
        public String zoneName;
        public double lat;
        public double lng;
        public double radiusKm;
        public String fleetId;
        public String timezone = "America/New_York";
    }

    /** An intercity route between two zones; seats are sold at pricePerSeat. */
    public static final class Route {
        public String routeId;
        public int routeNumber;
        public String fleetId;
        public String fromZoneId;
        public String toZoneId;
        public double distanceKm;
        public double pricePerSeat;
        public String currencyISO = "USD";
        public int seats = 4;
        public int durationMinutes = 120;
        /** Departure times ("HH:mm", the departure zone's time), the same every day and in both directions. */
        public String[] departures = {"08:00", "12:00", "17:00"};
    }

    /** An intercity trip: offered by a driver (pending, confirmed, started, completed, canceled) or requested by passengers (requested). */
    public static final class Trip {
        public String tripId;
        public String routeId;
        public int routeNumber;
        public String driverUserId;
        public String status;
        /** ISO 8601 departure. */
        public String startTime;
        public int seats;
        public int bookedSeats;
        /** The seats booked before the trip runs (a passenger at least); short of them, it is pending. */
        public int requiredSeats = 1;
        /** "scheduled" (on the route's departure times), "preferred" (in a slot the driver chose) or "requested". */
        public String tripType = "scheduled";
        public List<String> bookings = new ArrayList<>();
        public double fare;
        public String currencyISO = "USD";
    }

    public static final class Received {
        /** "socket" or "http". */
        public String channel;
        /** The socket event or the HTTP path. */
        public String name;
        /** The driver the sender was signed in as, or null. */
        public String userId;
        public JsonElement data;
        public long at;

        @Override
        public String toString() {
            return channel + " " + name + " " + data;
        }
    }

    public final Map<String, Fleet> fleets = new LinkedHashMap<>();
    /** The server list a fleet's app may pick from (name, socket url, http urls), computed from the running ports. */
    public final List<JsonObject> servers = new ArrayList<>();
    public final Map<String, Driver> drivers = new LinkedHashMap<>();
    public final Map<String, Vehicle> vehicles = new LinkedHashMap<>();
    public final Map<String, Booking> bookings = new LinkedHashMap<>();
    public final Map<String, Queue> queues = new LinkedHashMap<>();
    /** Wallet balances per driver: "credit" (cash wallet) and "deposit" (credit wallet), by currency. */
    public final Map<String, Map<String, Double>> cashWallet = new LinkedHashMap<>();
    public final Map<String, Map<String, Double>> creditWallet = new LinkedHashMap<>();
    public final List<Transaction> transactions = new ArrayList<>();
    public final List<ChatMessage> messages = new ArrayList<>();
    public final List<InboxItem> inbox = new ArrayList<>();
    public final List<Document> documents = new ArrayList<>();
    public final List<Contact> contacts = new ArrayList<>();
    public final List<Card> cards = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    /** The mails sent for the app (sendMailApp): the request of each receipt or booking report it took. */
    public final List<JsonObject> mails = new ArrayList<>();
    /** The app's crash and event logs, as its log intake received them (report server, api/v1/report/app-logs). */
    public final List<com.google.gson.JsonElement> appLogs = new ArrayList<>();
    public final List<Banner> banners = new ArrayList<>();
    public final List<MenuItem> menuItems = new ArrayList<>();
    public final Map<String, Zone> zones = new LinkedHashMap<>();
    public final Map<String, Route> routes = new LinkedHashMap<>();
    public final Map<String, Trip> trips = new LinkedHashMap<>();
    /** Referral tokens (install referrer) to the phone they stand for: {number, country}. */
    public final Map<String, String[]> referralTokens = new LinkedHashMap<>();
    public final Map<String, WalletPayment> walletPayments = new LinkedHashMap<>();
    /** Passengers who signed up with a driver's referral code: passenger userId to the referring driver's userId. */
    public final Map<String, String> referees = new LinkedHashMap<>();
    /** Pending sign-in codes by phone digits. */
    public final Map<String, String> otpCodes = new LinkedHashMap<>();
    /** Issued access tokens to the driver (userId) they belong to. */
    public final Map<String, String> accessTokens = new LinkedHashMap<>();
    public final Map<String, String> refreshTokens = new LinkedHashMap<>();
    public final List<Received> received = new ArrayList<>();
    private int sequence = 1000;

    synchronized String nextId(String prefix) {
        sequence++;
        return prefix + sequence;
    }

    synchronized Fleet fleet(String fleetId) {
        return fleetId == null ? null : fleets.get(fleetId);
    }

    synchronized Driver driver(String userId) {
        return userId == null ? null : drivers.get(userId);
    }

    synchronized Driver driverByPhone(String fleetId, String phone, String country) {
        String digits = digits(phone);
        if (digits.isEmpty()) return null;
        for (Driver d : drivers.values()) {
            if (fleetId != null && !fleetId.equals(d.fleetId)) continue;
            String own = d.phone;
            String withCode = digits(d.countryCode) + own;
            boolean sameNumber = digits.equals(own) || digits.equals(withCode) || digits.equals("0" + own);
            boolean sameCountry = country == null || country.isEmpty() || country.equalsIgnoreCase(d.country)
                    || digits(country).equals(digits(d.countryCode));
            if (sameNumber && sameCountry) return d;
        }
        return null;
    }

    synchronized Driver driverByUsername(String fleetId, String username) {
        for (Driver d : drivers.values()) {
            if ((fleetId == null || fleetId.equals(d.fleetId)) && d.username != null && d.username.equalsIgnoreCase(username)) return d;
        }
        return null;
    }

    synchronized Booking booking(String bookId) {
        return bookId == null ? null : bookings.get(bookId);
    }

    synchronized List<Booking> bookingsOf(String userId, String... statuses) {
        List<Booking> out = new ArrayList<>();
        for (Booking b : bookings.values()) {
            if (userId != null && !userId.equals(b.driverUserId)) continue;
            if (statuses.length == 0) {
                out.add(b);
                continue;
            }
            for (String s : statuses) {
                if (s.equals(b.status)) {
                    out.add(b);
                    break;
                }
            }
        }
        return out;
    }

    public synchronized double balance(Map<String, Map<String, Double>> wallet, String userId, String currency) {
        Map<String, Double> m = wallet.get(userId);
        Double v = m == null ? null : m.get(currency);
        return v == null ? 0 : v;
    }

    /** Takes back every transaction after the first {@code count}, and what each did to its wallet (a test's cleanup). */
    public synchronized void undoTransactionsAfter(int count) {
        while (transactions.size() > count) {
            Transaction t = transactions.remove(transactions.size() - 1);
            ("deposit".equals(t.wallet) ? creditWallet : cashWallet).get(t.userId).merge(t.currencyISO, -t.amount, Double::sum);
        }
    }

    public synchronized Transaction addTransaction(String userId, String walletName, String type, double amount, String currency, String bookId, String note) {
        Map<String, Map<String, Double>> wallet = "deposit".equals(walletName) ? creditWallet : cashWallet;
        wallet.computeIfAbsent(userId, k -> new LinkedHashMap<>()).merge(currency, amount, Double::sum);
        Transaction t = new Transaction();
        t.transactionId = nextId("tx");
        t.userId = userId;
        t.wallet = walletName;
        t.type = type;
        t.amount = amount;
        t.currencyISO = currency;
        t.time = Backend.now();
        t.bookId = bookId;
        t.note = note;
        transactions.add(t);
        return t;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** The demo fleet, driver, vehicle, bookings and the rest; every name and value is a constant of {@link Backend}. */
    void seed() {
        Fleet demo = new Fleet();
        demo.fleetId = Backend.DEMO_FLEET_ID;
        demo.name = "Demo Fleet";
        demo.fleetToken = "fleet-token-" + demo.fleetId;
        demo.clientId = Backend.DEMO_CLIENT_ID;
        demo.clientSecret = Backend.DEMO_CLIENT_SECRET;
        demo.tokenMapProvider = "map-token-" + demo.fleetId;
        demo.phone = "+15550000";
        demo.website = "https://fleet.example";
        demo.whatIsNew.add("Stand-in release");
        demo.streetHailTypes.add(Backend.DEMO_VEHICLE_TYPE);
        fleets.put(demo.fleetId, demo);

        Fleet pw = new Fleet();
        pw.fleetId = Backend.PASSWORD_FLEET_ID;
        pw.name = "Demo Fleet (password)";
        pw.isPassword = true;
        pw.isSmsVerifyDriver = false;
        pw.fleetToken = "fleet-token-" + pw.fleetId;
        pw.tokenMapProvider = "map-token-" + pw.fleetId;
        fleets.put(pw.fleetId, pw);

        Fleet closed = new Fleet();
        closed.fleetId = Backend.INACTIVE_FLEET_ID;
        closed.name = "Closed Fleet";
        closed.isActive = false;
        closed.fleetToken = "fleet-token-" + closed.fleetId;
        fleets.put(closed.fleetId, closed);

        Vehicle car = vehicle(Backend.DEMO_VEHICLE_ID, Backend.DEMO_PLATE, Backend.DEMO_VEHICLE_TYPE, "Toyota Camry", 4, demo);

        Driver d = new Driver();
        d.userId = Backend.DEMO_DRIVER_ID;
        d.fleetId = demo.fleetId;
        d.firstName = "Dana";
        d.lastName = "Demo";
        d.phone = Backend.DEMO_PHONE;
        d.country = Backend.DEMO_COUNTRY;
        d.countryCode = Backend.DEMO_COUNTRY_CODE;
        d.email = "dana.demo@fleet.example";
        d.username = Backend.DEMO_USERNAME;
        d.password = Backend.DEMO_PASSWORD;
        d.referralCode = "DANA100";
        d.evpNumber = "EVP-20417";
        d.evpExpiryDate = Backend.inMinutes(365 * 24 * 60);
        d.vehicleIds.add(car.vehicleId);
        Vehicle van = vehicle("veh-demo-2", Backend.DEMO_PLATE_2, "Van", "Ford Transit", 7, demo);
        d.vehicleIds.add(van.vehicleId);
        d.vehicleId = car.vehicleId;
        d.lat = 40.7580;
        d.lng = -73.9855;
        drivers.put(d.userId, d);

        Driver p = new Driver();
        p.userId = Backend.PASSWORD_DRIVER_ID;
        p.fleetId = pw.fleetId;
        p.firstName = "Pat";
        p.lastName = "Password";
        p.phone = Backend.PASSWORD_DRIVER_PHONE;
        p.country = "US";
        p.countryCode = "+1";
        p.username = Backend.PASSWORD_DRIVER_USERNAME;
        p.password = Backend.DEMO_PASSWORD;
        p.referralCode = "PAT200";
        drivers.put(p.userId, p);

        Driver c = new Driver();
        c.userId = "drv-closed-1";
        c.fleetId = closed.fleetId;
        c.firstName = "Casey";
        c.lastName = "Closed";
        c.phone = Backend.INACTIVE_FLEET_DRIVER_PHONE;
        c.country = "US";
        c.countryCode = "+1";
        c.password = Backend.DEMO_PASSWORD;
        drivers.put(c.userId, c);

        Booking offered = booking(Backend.DEMO_BOOK_OFFERED, "offered", d.userId, "Olivia", "Offer",
                new Place("Times Square, New York", 40.7580, -73.9855), new Place("JFK Airport, New York", 40.6413, -73.7781), 52.5);
        offered.time.put("offered", Backend.now());
        Booking reserved = booking(Backend.DEMO_BOOK_RESERVED, "confirmed", d.userId, "Ryan", "Reserve",
                new Place("Grand Central, New York", 40.7527, -73.9772), new Place("Brooklyn Bridge, New York", 40.7061, -73.9969), 24.0);
        reserved.reservation = true;
        reserved.pickUpTime = Backend.inMinutes(120);
        reserved.time.put("booked", Backend.now());
        Booking done = booking(Backend.DEMO_BOOK_COMPLETED, "completed", d.userId, "Carla", "Complete",
                new Place("Central Park, New York", 40.7812, -73.9665), new Place("Wall Street, New York", 40.7060, -74.0086), 31.75);
        done.total = 31.75;
        done.pickUpTime = Backend.inMinutes(-24 * 60);
        done.time.put("engaged", Backend.inMinutes(-24 * 60));
        done.time.put("droppedOff", Backend.inMinutes(-24 * 60 + 25));
        done.time.put("completed", Backend.inMinutes(-24 * 60 + 26));
        referees.put(done.psgUserId, d.userId);
        Booking open = booking(Backend.DEMO_BOOK_MARKET, "pending", null, "Mia", "Market",
                new Place("Madison Square Garden, New York", 40.7505, -73.9934), new Place("LaGuardia Airport, New York", 40.7769, -73.8740), 38.0);
        // Six hours ahead, or at once when that would be tomorrow: the marketplace's Today lists it (the device's day).
        java.time.LocalDateTime now = java.time.LocalDateTime.now();
        open.pickUpTime = Backend.inMinutes(now.plusHours(6).toLocalDate().equals(now.toLocalDate()) ? 6 * 60 : 1);
        open.reservation = true;

        Queue q = new Queue();
        q.queueId = Backend.DEMO_QUEUE_ID;
        q.name = "Airport queue";
        q.zoneId = "zone-1";
        q.zoneName = "New York";
        q.fleetId = demo.fleetId;
        queues.put(q.queueId, q);

        addTransaction(d.userId, "credit", "booking", 31.75, "USD", done.bookId, "Fare " + done.bookId);
        addTransaction(d.userId, "deposit", "topUp", 50.0, "USD", null, "4242"); // a card top-up notes the card's last digits
        Transaction settled = new Transaction(); // last week's earnings, paid to the driver's bank (no wallet moves)
        settled.transactionId = nextId("tx");
        settled.userId = d.userId;
        settled.type = "settlement";
        settled.amount = 212.4;
        settled.currencyISO = "USD";
        settled.periodStart = Backend.inMinutes(-14 * 24 * 60);
        settled.time = Backend.inMinutes(-7 * 24 * 60);
        settled.note = "Settlement";
        transactions.add(settled);

        ChatMessage m = new ChatMessage();
        m.id = nextId("msg");
        m.bookId = reserved.bookId;
        m.sender = "passenger";
        m.message = "I will wait at the main entrance.";
        m.time = Backend.chatTime();
        messages.add(m);

        InboxItem welcome = new InboxItem();
        welcome.id = nextId("inbox");
        welcome.userId = d.userId;
        welcome.title = "Welcome";
        welcome.content = "Welcome to the demo fleet.";
        welcome.time = Backend.now();
        inbox.add(welcome);

        Document licence = new Document();
        licence.documentId = nextId("doc");
        licence.userId = d.userId;
        licence.documentName = "Driver licence";
        licence.documentUrl = "https://fleet.example/docs/licence.pdf";
        licence.documentNumber = "D1234567";
        licence.expiredDate = "2030-12-31";
        documents.add(licence);

        Contact contact = new Contact();
        contact.id = nextId("contact");
        contact.userId = d.userId;
        contact.name = "Emergency Contact";
        contact.phone = "+12125550199";
        contacts.add(contact);

        Card card = new Card();
        card.cardId = nextId("card");
        card.userId = d.userId;
        card.cardMask = "XXXX XXXX XXXX 4242";
        card.cardType = "Visa";
        cards.add(card);

        Banner banner = new Banner();
        banner.id = nextId("banner");
        banner.fleetId = demo.fleetId;
        banner.image = "/files/" + banner.id + ".png"; // a path on the dispatch server
        banner.link = demo.website;
        banners.add(banner);

        menuItem("item-1", "Coffee", "Drinks", 3.5);
        menuItem("item-2", "Bagel", "Food", 2.25);
        menuItem("item-3", "Orange juice", "Drinks", 4.0);

        Zone city = zone("zone-1", "New York", 40.7128, -74.0060, 30);
        Zone other = zone("zone-2", "Philadelphia", 39.9526, -75.1652, 25);
        Route route = new Route();
        route.routeId = Backend.DEMO_ROUTE_ID;
        route.routeNumber = 1;
        route.fleetId = demo.fleetId;
        route.fromZoneId = city.zoneId;
        route.toZoneId = other.zoneId;
        route.distanceKm = 150;
        route.pricePerSeat = 35;
        routes.put(route.routeId, route);
        Trip requested = new Trip();
        requested.tripId = Backend.DEMO_TRIP_REQUESTED;
        requested.routeId = route.routeId;
        requested.routeNumber = route.routeNumber;
        requested.status = "requested";
        requested.startTime = Backend.inMinutes(24 * 60);
        requested.seats = 2;
        requested.bookedSeats = 2;
        requested.fare = 2 * route.pricePerSeat;
        trips.put(requested.tripId, requested);

        referralTokens.put(Backend.DEMO_REFERRAL_TOKEN, new String[]{d.phone, d.country});
    }

    private void menuItem(String id, String name, String category, double price) {
        MenuItem m = new MenuItem();
        m.itemId = id;
        m.menuId = Backend.DEMO_MENU_ID;
        m.name = name;
        m.category = category;
        m.price = price;
        menuItems.add(m);
    }

    /** A white fleet vehicle of the year 2022 ("make model" as one text). */
    private Vehicle vehicle(String id, String plate, String type, String makeModel, int seats, Fleet fleet) {
        Vehicle v = new Vehicle();
        v.vehicleId = id;
        v.plateNumber = plate;
        v.vehicleType = type;
        v.make = makeModel.substring(0, makeModel.indexOf(' '));
        v.model = makeModel.substring(makeModel.indexOf(' ') + 1);
        v.color = "White";
        v.year = 2022;
        v.maxPassengers = seats;
        v.fleetId = fleet.fleetId;
        vehicles.put(id, v);
        return v;
    }

    private Zone zone(String id, String name, double lat, double lng, double radiusKm) {
        Zone z = new Zone();
        z.zoneId = id;
        z.zoneName = name;
        z.lat = lat;
        z.lng = lng;
        z.radiusKm = radiusKm;
        z.fleetId = Backend.DEMO_FLEET_ID;
        zones.put(id, z);
        return z;
    }

    private Booking booking(String id, String status, String driver, String first, String last, Place from, Place to, double fare) {
        Booking b = new Booking();
        b.bookId = id;
        b.fleetId = Backend.DEMO_FLEET_ID;
        b.status = status;
        b.driverUserId = driver;
        b.psgFirstName = first;
        b.psgLastName = last;
        b.psgPhone = "+1555020" + id.substring(id.length() - 1);
        b.psgUserId = "psg-" + id;
        b.pickup = from;
        b.destination = to;
        b.pickUpTime = Backend.now();
        b.fare = fare;
        b.vehicleType = Backend.DEMO_VEHICLE_TYPE;
        b.distance = 12.4;
        bookings.put(id, b);
        return b;
    }
}
