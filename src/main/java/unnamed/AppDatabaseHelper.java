/*
 * Keeps the app's local SQLCipher database, opening it with a fixed passphrase, building every
 * table when the file is new, and rebuilding tables whenever the stored schema version differs
 * from the one given to the constructor. createTables, dropTables and ensureTables form one
 * sequence, run by both version callbacks. The sequence drops the rebuildable tables, recreates
 * all tables, then brings the five kept tables up to their current columns. clearAllTables and
 * clearSettings empty tables without touching their schema. The version callbacks run while
 * openWritableDatabase opens the file.
 */
package unnamed;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public final class AppDatabaseHelper extends SQLiteOpenHelper {

    public AppDatabaseHelper(Context context) {
        // The arguments are the file name, no cursor factory, and the schema version. On open, a
        // new file gets onCreate, a stored version below this one gets onUpgrade, and a stored
        // version above it gets onDowngrade.
        super(context, "QUpEncrypt.db", null, 464610);
    }

    /**
     * The where clause "1" is true for every row, so all rows of both settings tables are removed
     * while the tables and their columns stay. The caller supplies the open database and owns any
     * transaction around these deletes.
     */
    public final void clearSettings(SQLiteDatabase db) {
        db.delete("UserSetting", "1", null);
        db.delete("FleetSetting", "1", null);
    }


    /**
     * Only User, LocationTrack, LocationTrackOTW, trackLocation and device use IF NOT EXISTS.
     * Every other statement is a plain CREATE TABLE, which throws if the table already exists, so
     * those tables must be gone before a re-run. dropTables removes exactly that set, and any
     * plain CREATE TABLE added here needs a matching drop there.
     */
    public final void createTables(SQLiteDatabase database) {
        // The User columns come from DbSchema, the same source ensureTables passes for this table,
        // so both paths stay in step without a second literal.
        database.execSQL("CREATE TABLE IF NOT EXISTS User (" + DbSchema.Companion.userTableColumns() + ")");
        // These three column lists, and device's below, are repeated as literals in ensureTables.
        // Any edit must be made in both places, or a rebuilt database and a kept table end up with
        // different columns.
        database.execSQL("CREATE TABLE IF NOT EXISTS LocationTrack (trackingBookId TEXT,provider TEXT,trackingLocationLat DOUBLE,trackingLocationLon DOUBLE,accuracy DOUBLE,altitude DOUBLE,time LONG)");
        database.execSQL("CREATE TABLE IF NOT EXISTS LocationTrackOTW (trackingBookIdOTW TEXT, trackingLocationLatOTW DOUBLE, trackingLocationLonOTW DOUBLE)");
        database.execSQL("CREATE TABLE IF NOT EXISTS trackLocation (isInChina LONG, lat DOUBLE, lng DOUBLE,provider TEXT,accuracy DOUBLE,altitude DOUBLE,time LONG)");
        database.execSQL("CREATE TABLE IF NOT EXISTS device (Queue_index INTEGER,urlDispatch TEXT, server_name TEXT, server_image TEXT,remided INTEGER, app_rv_rm TEXT, fleetId TEXT,  server_sign_up_new TEXT, server_sign_up TEXT, expiredToken LONG, expire LONG, userName TEXT, phone_number TEXT, country TEXT,is_config_change INTEGER, isActive INTEGER, termModel TEXT,FCountry TEXT,signUpModule TEXT,fleetToken TEXT,FCountryCode TEXT,client_id TEXT,guideNum INTEGER,client_secret TEXT,tokenMapProvider TEXT, p_setting INTEGER, showSignUpLink INTEGER,notifyMarket INTEGER,card_ID TEXT,server_report TEXT, zones TEXT, tokenResponse TEXT,expiredAccessToken LONG,SOSNumber TEXT, notifyStatus INTEGER,p_reg_by INTEGER, p_verify INTEGER,swStatus INTEGER,reset_config INTEGER,autoRegister INTEGER, server_menu_api TEXT,server_sign_up_completed TEXT,server_location TEXT)");
        // From here on the tables have no IF NOT EXISTS guard, so this point is reached safely
        // only on a new file or right after dropTables.
        database.execSQL("CREATE TABLE Banner(applyTo TEXT,banners TEXT)");
        database.execSQL("CREATE TABLE Book(bookId TEXT,requestId TEXT,remainingAmount DOUBLE,fleetId TEXT,psgFleetId TEXT,isArrived TEXT,arriving TEXT,first_name TEXT,preMode TEXT,pickUpTime TEXT,duration LONG,time_update_duration LONG,receivedTime LONG,canceled INTEGER,rank INTEGER,tripId TEXT,paymentType INTEGER,typeRate INTEGER,vehicleType TEXT,note TEXT,offerInterval TEXT,p_address TEXT,p_address_detail TEXT,p_zone_id TEXT,p_lat DOUBLE,totalWithoutPromo DOUBLE,basicFare DOUBLE,estimate DOUBLE,etaDistance DOUBLE,dispatchRideSharing INTEGER,p_lng DOUBLE,p_zip_code TEXT,p_timezone TEXT,psgName TEXT,psgPhone TEXT,psgVoip TEXT,currencyISO TEXT,hourly INTEGER,tip DOUBLE,type INTEGER,typeMode INTEGER,pricingType INTEGER,luggageNumber TEXT,paxNumber TEXT,psgAvatar TEXT,status TEXT,packageRateName TEXT,isAssignedJob TEXT,bookFrom TEXT,isStartTrip TEXT,reservation TEXT,airline TEXT,flightNumber TEXT,isDispatchImmediate TEXT,departuretime LONG,arrivaltime LONG,creditInfo TEXT,d_address TEXT,d_address_detail TEXT,d_lat DOUBLE,d_lng DOUBLE,durationCountdownNoshow INTEGER,d_zip_code TEXT,psgUserId TEXT,ident TEXT,extraDestination TEXT,distance DOUBLE,h_address TEXT,h_lat DOUBLE,h_lng DOUBLE,h_zip_code TEXT,h_city TEXT,faFlightId TEXT,etaFare TEXT,isShortTrip INTEGER,shareTimeout INTEGER,shareLocationLat DOUBLE,goods_photo TEXT,recipient_photo TEXT,shareLocationLng DOUBLE,shareLocation INTEGER,pickUpOrder INTEGER,dropOffOrder INTEGER,superHelper INTEGER,instructions TEXT,promoCustomerType TEXT,delivery_info TEXT,isShowNavigate INTEGER,arrived LONG,service_active INTEGER,additional_services TEXT,latPickUp DOUBLE,lonPickUp DOUBLE,promoValue TEXT)");
        database.execSQL("CREATE TABLE Message(bookId TEXT,messageID TEXT,message TEXT,isSender INTEGER,m_status INTEGER,time TEXT)");
        database.execSQL("CREATE TABLE FleetInfo(fleetId TEXT,name TEXT,unitDistance TEXT,accept TEXT,driverAppAlert DOUBLE,staticKeyQUp TEXT,phone TEXT,maskedPhoneNumber TEXT,licensePlate TEXT,format24Hour TEXT,staticKey TEXT,multiGateway TEXT,rounding TEXT,forceOpen TEXT,carHailing TEXT,referralDomain TEXT,hardwareMeter TEXT,standInQueue TEXT,editAvatar TEXT,multipleOptions INTEGER,A_value INTEGER,forceOpenValue INTEGER,contactLessChange INTEGER,allowCreateBookingEstimateGtBalance INTEGER,maxDispatchDistance DOUBLE,SMSMarketing TEXT,referralModel TEXT,referralInfoModel TEXT,referralActive TEXT,A_isLimited TEXT,googleAddress INTEGER,switchMap INTEGER,showEnterCard TEXT,driverSettlement TEXT,googleKey TEXT,generalSetting TEXT,minimumByCurrencies TEXT,warningByCurrencies TEXT,maxTransferByCurrencies TEXT,SOSDefault TEXT,heatMap TEXT,noShow TEXT,paymentLimit TEXT,founderFundSetting TEXT,UrlFounderFund TEXT,maximumBookAhead INTEGER,cashExcessFlow TEXT,documentMenu TEXT,drvRating INTEGER,banking_setting TEXT,cash_wallet_setting TEXT,cancelWOD TEXT,drvCallPaxBookConfirmReservation TEXT,voip TEXT,faceMaskAuth TEXT,playbackSetting TEXT,aboutSetting TEXT,enableTransactionFee TEXT,logo TEXT,website TEXT,localNotify TEXT,enableDriverDeduc TEXT,default_screen TEXT,marketplace_fleet INTEGER,showPromo INTEGER,intercityActive INTEGER,transportActive INTEGER,delivery_fleet INTEGER,referralEnable INTEGER)");
        database.execSQL("CREATE TABLE PaymentMethod(P_type TEXT,P_gateway TEXT,p_support_methods TEXT,chargeExtraType TEXT,chargeExtraAmount DOUBLE,p_require_email INTEGER,p_require_name INTEGER,p_zipCode INTEGER,P_isActive INTEGER)");
        database.execSQL("CREATE TABLE Currencies(C_symbol TEXT,C_iso TEXT)");
        database.execSQL("CREATE TABLE CurrenciesFleet(C_symbol_fleet TEXT,C_iso_fleet TEXT)");
        database.execSQL("CREATE TABLE CurrenciesCompleted(C_symbol TEXT,C_iso TEXT)");
        database.execSQL("CREATE TABLE Operation(queueInfo TEXT,TIME_ZONE TEXT,STATUS INTEGER,LIKED INTEGER,DISLIKED INTEGER,V_TYPE TEXT,V_VEHICLE_ID TEXT,V_PLATE_NUMBER TEXT,V_HW_METER TEXT, s_shiftId TEXT,s_name TEXT,s_full INTEGER,s_Mon TEXT,s_Tue TEXT,s_Wed TEXT,s_Thu TEXT,s_Fri TEXT,evpExpiryDate TEXT,evpNumber TEXT,s_Sat TEXT,s_Sun TEXT,rating TEXT,queueId TEXT,joined_queue TEXT,position TEXT,time LONG,time_update_duration LONG,V_VEHICLE_NUMBER TEXT)");
        database.execSQL("CREATE TABLE Vehicle(ty TEXT,di TEXT,hidePaymentMethod TEXT, hideDesRV TEXT,travelMode TEXT, carHailing TEXT,maxPassengers INTEGER, etaBeforeAccept TEXT, etaAfterAccept TEXT,  marketplace TEXT,  intercity TEXT,hideDesOD TEXT, hp TEXT)");
        database.execSQL("CREATE TABLE VehiclePlate(vp_id TEXT, vp_plate_number TEXT, vp_type TEXT,VP_VEHICLE_NUMBER TEXT)");
        database.execSQL("CREATE TABLE FleetSetting(fleetId TEXT,vehicleType INTEGER,fareFlat INTEGER,fleetFare INTEGER,fleetInfo INTEGER,fareLocation INTEGER,fareNormal INTEGER)");
        database.execSQL("CREATE TABLE UserSetting(userInfo INTEGER,operation INTEGER,maskedPhoneNumber INTEGER,version TEXT,inbox INTEGER,inboxExpire LONG)");
        database.execSQL("CREATE TABLE Receipt(bookId TEXT,completedTime TEXT,total DOUBLE,distanceTour DOUBLE,serviceFee DOUBLE,dynamicSurcharge DOUBLE,fare DOUBLE,tip DOUBLE,taxValue DOUBLE,techFeeType TEXT,techFeeValue DOUBLE,airportSurcharge DOUBLE,rushHour DOUBLE,totalCharged DOUBLE,heavyTraffic DOUBLE,partnerCommissionType TEXT,partnerCommissionValue DOUBLE,promoCode TEXT,carTypeService TEXT,couponType TEXT,promoAmount DOUBLE,authAmount DOUBLE,couponValue DOUBLE,paidBy TEXT,bookFrom TEXT,receiptData TEXT,createdTime TEXT,customerName TEXT,customerFirstName TEXT,customerLastName TEXT,receiptComment TEXT,token TEXT,paymentStatus TEXT,transactionStatus TEXT,creditInfo TEXT,pickup TEXT,destination TEXT,exDestination TEXT,currencyISO TEXT,paymentType INTEGER,airportActive INTEGER,taxActive INTEGER,bookingFeeActive INTEGER,heavyTrafficActive INTEGER,isHeavyTraffic INTEGER,travellerSignature INTEGER,rating INTEGER,trackingLog INTEGER,subTotal DOUBLE,tax DOUBLE,techFee DOUBLE,editBasicFare INTEGER,editTip INTEGER,editOtherFees INTEGER,otherFeeDetail TEXT,typeBooking TEXT,pricingType INTEGER,otherFeeActive INTEGER,otherFee DOUBLE,shortTripChanged INTEGER,isPending INTEGER,rushHourActive INTEGER,minimum DOUBLE,psgEmail TEXT,approvalCode TEXT,techFeeActive INTEGER,meetDriverActive INTEGER,isMinimum INTEGER,tollFeeLimitActive INTEGER,otherFeeLimitActive INTEGER,tollFeeLimit DOUBLE,otherFeeLimit DOUBLE,surchargeParam DOUBLE,meetDriverFee DOUBLE,tipActive INTEGER,bookingFee DOUBLE,taxFee DOUBLE,tipFee DOUBLE,remainingAmount DOUBLE,actualFare INTEGER,canceller TEXT,paxAvatar TEXT,surchargeFee DOUBLE,surchargeType TEXT,editTax INTEGER,addNote INTEGER,otherFeesDetails TEXT,tollFeeActive INTEGER,tollFee DOUBLE,qrImage TEXT,qrName TEXT,promoCustomerType TEXT)");
        // This runs just after the plain CREATE TABLE for Operation and UserSetting. It hands
        // their extra column lists from DbSchema to SqlTableUtils.ensureTable. Because onCreate
        // and both version callbacks all go through createTables, these extras are applied on
        // first creation and after every rebuild alike.
        SqlTableUtils.ensureTable(database, "Operation", DbSchema.Companion.operationExtraColumns());
        SqlTableUtils.ensureTable(database, "UserSetting", DbSchema.Companion.userSettingExtraColumns());
        database.execSQL("CREATE TABLE Trip(tripType TEXT,routeNumber INTEGER,status INTEGER,estimate TEXT,realTrip TEXT,tripId TEXT,driverId TEXT,routeFromZoneName TEXT,routeToZoneName TEXT,pickupTime TEXT,routeFromZoneId TEXT,routeToZoneId TEXT,route TEXT,startTime TEXT,seats INTEGER,luggage INTEGER,bookedSeats INTEGER,requiredSeats INTEGER,availableSeats INTEGER,availableLuggage INTEGER,currencyISO TEXT,bookings TEXT,timezone TEXT)");
    }

    /**
     * Drops the fifteen tables that createTables builds without IF NOT EXISTS, and only those.
     * User, LocationTrack, LocationTrackOTW, trackLocation and device keep their rows. IF EXISTS
     * keeps each statement from failing when a table is absent.
     */
    public final void dropTables(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS Banner");
        database.execSQL("DROP TABLE IF EXISTS Book");
        database.execSQL("DROP TABLE IF EXISTS Message");
        database.execSQL("DROP TABLE IF EXISTS FleetInfo");
        database.execSQL("DROP TABLE IF EXISTS PaymentMethod");
        database.execSQL("DROP TABLE IF EXISTS Currencies");
        database.execSQL("DROP TABLE IF EXISTS CurrenciesFleet");
        database.execSQL("DROP TABLE IF EXISTS CurrenciesCompleted");
        database.execSQL("DROP TABLE IF EXISTS Operation");
        database.execSQL("DROP TABLE IF EXISTS Vehicle");
        database.execSQL("DROP TABLE IF EXISTS VehiclePlate");
        database.execSQL("DROP TABLE IF EXISTS FleetSetting");
        database.execSQL("DROP TABLE IF EXISTS UserSetting");
        database.execSQL("DROP TABLE IF EXISTS Receipt");
        database.execSQL("DROP TABLE IF EXISTS Trip");
    }

    /**
     * Opens its own writable database, which may first run onCreate or a version callback, then
     * removes every row from nineteen tables. The device table is not in the list, so its rows
     * remain. Each delete is a separate statement with no enclosing transaction, so an exception
     * partway leaves the earlier tables already emptied.
     */
    public final void clearAllTables() {
        SQLiteDatabase database = openWritableDatabase();
        database.delete("User", "1", null);
        database.delete("LocationTrack", "1", null);
        database.delete("LocationTrackOTW", "1", null);
        database.delete("trackLocation", "1", null);
        database.delete("Banner", "1", null);
        database.delete("Book", "1", null);
        database.delete("Message", "1", null);
        database.delete("FleetInfo", "1", null);
        database.delete("PaymentMethod", "1", null);
        database.delete("Currencies", "1", null);
        database.delete("CurrenciesFleet", "1", null);
        database.delete("CurrenciesCompleted", "1", null);
        database.delete("Operation", "1", null);
        database.delete("Vehicle", "1", null);
        database.delete("VehiclePlate", "1", null);
        database.delete("FleetSetting", "1", null);
        database.delete("UserSetting", "1", null);
        database.delete("Receipt", "1", null);
        database.delete("Trip", "1", null);
    }

    /**
     * SQLCipher's getWritableDatabase(String) keys the file with this passphrase and opens it,
     * creating it if absent. Opening is when onCreate, onUpgrade or onDowngrade run, so the first
     * call on a new file or after a version change also does the table work. A file keyed with a
     * different passphrase makes the call throw.
     */
    public final SQLiteDatabase openWritableDatabase() {
        SQLiteDatabase writableDatabase = getWritableDatabase("DATABASE_PASSPHRASE_PLACEHOLDER");
        return writableDatabase;
    }

    // Tables that survive dropTables are brought up to the current column set here.
    public final void ensureTables(SQLiteDatabase database) {
        // These are exactly the five tables that dropTables leaves and that createTables skips
        // through IF NOT EXISTS when they already exist. Without this step, their old column sets
        // would carry over unchanged through a rebuild.
        SqlTableUtils.ensureTable(database, "User", DbSchema.Companion.userTableColumns());
        SqlTableUtils.ensureTable(database, "LocationTrack", "trackingBookId TEXT,provider TEXT,trackingLocationLat DOUBLE,trackingLocationLon DOUBLE,accuracy DOUBLE,altitude DOUBLE,time LONG");
        SqlTableUtils.ensureTable(database, "LocationTrackOTW", "trackingBookIdOTW TEXT, trackingLocationLatOTW DOUBLE, trackingLocationLonOTW DOUBLE");
        SqlTableUtils.ensureTable(database, "trackLocation", "isInChina LONG, lat DOUBLE, lng DOUBLE,provider TEXT,accuracy DOUBLE,altitude DOUBLE,time LONG");
        SqlTableUtils.ensureTable(database, "device", "Queue_index INTEGER,urlDispatch TEXT, server_name TEXT, server_image TEXT,remided INTEGER, app_rv_rm TEXT, fleetId TEXT,  server_sign_up_new TEXT, server_sign_up TEXT, expiredToken LONG, expire LONG, userName TEXT, phone_number TEXT, country TEXT,is_config_change INTEGER, isActive INTEGER, termModel TEXT,FCountry TEXT,signUpModule TEXT,fleetToken TEXT,FCountryCode TEXT,client_id TEXT,guideNum INTEGER,client_secret TEXT,tokenMapProvider TEXT, p_setting INTEGER, showSignUpLink INTEGER,notifyMarket INTEGER,card_ID TEXT,server_report TEXT, zones TEXT, tokenResponse TEXT,expiredAccessToken LONG,SOSNumber TEXT, notifyStatus INTEGER,p_reg_by INTEGER, p_verify INTEGER,swStatus INTEGER,reset_config INTEGER,autoRegister INTEGER, server_menu_api TEXT,server_sign_up_completed TEXT,server_location TEXT");
    }

    /**
     * Has no fields or methods. The static block below builds one instance when the class loads
     * and keeps no reference to it.
     */
    public static final class Companion {
        public Companion() {
        }
    }
    static {
        new Companion();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop must come first, because the plain CREATE TABLE statements in createTables
        // would throw on tables that still exist. ensureTables then adjusts the five survivors
        // that createTables left as they were.
        dropTables(db);
        createTables(db);
        ensureTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
        createTables(db);
        ensureTables(db);
    }
}
