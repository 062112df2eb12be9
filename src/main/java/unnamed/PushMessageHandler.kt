/*
 * Turns parsed push payloads into changes to the local booking and trip store, device calendar
 * entries, alarms and user-facing notifications. Most handlers follow one path: look the booking
 * or trip up in BookRepository and stop quietly if it is gone, change and persist it, set
 * updateStatus and msg on the booking, then pass it to BookingNotifier. Handlers that drop or
 * finish a booking also call removeCalendarEvent, syncTripStatus and the call manager's
 * terminateCalls, in that order. addReminderEvent and removeCalendarEvent find the same calendar
 * event through the title_reminder string built from the booking id. Alarms go to AlarmReceiver,
 * told apart by the intent action "notify" or "reminder".
 */
package unnamed

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.CalendarContract
import com.ralvalix.driver.data.source.AlarmReceiver
import com.ralvalix.driver.data.source.QUpVoipImpl
import com.woma.driver.R
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Keeps no fields of its own, so handlers share state only through the repository, the notifier
 * and the process-wide call manager and voip service.
 */
object PushMessageHandler {

    /**
     * Passes the forced-queue payload and the repository straight to the notifier, which does the
     * queue work.
     */
    fun handleNotificationRefresh(response: ForceQueueModel,
                                  notification: BookingNotifier,
                                  dbSource: BookRepository) {
        notification.forceJoinQueue(response, dbSource)
    }

    /**
     * Forwards the booking count to the notifier's location advice; no repository access.
     */
    fun notifyCount(
            bookCount: Int,
            notification: BookingNotifier
    ) {
        notification.showLocationAdvice(bookCount)
    }


    /**
     * Chat for a booking that is not in the store is dropped without being saved or shown.
     */
    fun handleChatMessage(model: ChatModel,
                          dbSource: BookRepository,
                          notification: BookingNotifier,
                          context: Context) {

        //the book ID where chat refers to
        val bookId: String = model.bookId
        val book = dbSource.findBook(bookId)

        if (book != null) {
            // 0: image, 1: voice, anything else is plain text
            val type = checkMediaType(model.body)
            // The notification shows a localized placeholder for image and voice chats, while the
            // stored Message keeps the raw model.body for all three kinds.
            val body = when (type) {
                0 -> context.getString(R.string.chat_image)
                1 -> context.getString(R.string.chat_voice)
                else -> model.body
            }
            val id = model.id
            // Receipt time is the device's epoch milliseconds as a string, e.g. "1700000000000",
            // not a time carried by the payload.
            val received = Date().time.toString()
            val message = Message(bookId, id, false,
                    model.body, received, 1)

            //add to repository (database)
            dbSource.insertMessage(message, bookId)

            // Runs after insertMessage, so the message is already stored when the notifier gets
            // it.
            notification.openMessages(bookId, body, message)
        }
    }

    /**
     * Moves a trip forward after one of its bookings was removed or finished; callers invoke it
     * only after the booking change is saved.
     */
    fun syncTripStatus(database: BookRepository,
                       tripId: String?) {

        // Null or empty ids return before the repository is touched, which makes the !! on the
        // next line safe.
        if (tripId.isNullOrEmpty()) return

        val trip = database.findTrip(tripId!!) ?: return

        // Only STARTED and IN_TRANSIT trips change; a trip in any other state is left as it is.
        when (trip.tripStatus) {

            Trip.TripStatus.STARTED -> {
                // The second step runs only when this update returns true. Example: a STARTED trip
                // whose last booking was just completed is set to 3, tripsByStatus finds nothing
                // IN_TRANSIT, so it is set to 4 straight away.
                if (database.setTripStatus(tripId, 3)) {

                    // check if there is any bookings remaining
                    val activeBookings = database.tripsByStatus(tripId, Trip.TripStatus.IN_TRANSIT)
                    if (activeBookings.isEmpty()) {
                        database.setTripStatus(tripId, 4)
                    }
                }


            }

            Trip.TripStatus.IN_TRANSIT -> {
                // An IN_TRANSIT trip goes straight to 4 without checking its remaining bookings.
                database.setTripStatus(tripId, 4)
            }


            else -> {
            }

        }


    }

    /**
     * A payload without a trip does nothing, not even the sync event at the end.
     */
    fun handleTripStatus(response: TripCancel, dbSource: BookRepository, notification: BookingNotifier, context: Context) {
        val trip = response.trip
        if (trip != null) {
            val status = trip.status

            //a trip is canceled
            if (status == Trip.TripStatus.CANCELED.code) {

                // Throws NullPointerException if a canceled trip arrives without a tripId.
                val tripId = trip.tripId!!

                //remove from repository
                dbSource.deleteTrip(tripId)

                val book = Booking2()
                book.bookId = trip.tripId
                book.updateStatus = -1
                // Stays empty unless finishedBy is "timeout" or "operator", matched
                // case-insensitively; any other value, including null, leads to no notification.
                var msg = ""

                //push message says this trip was canceled by timeout
                if ("timeout".equals(trip.finishedBy, true)) {
                    msg = context.getString(R.string.trip_canceled_by_timeout,
                            trip.tripId,
                            trip.routeFromZoneName,
                            trip.routeToZoneName)

                } else if ("operator".equals(trip.finishedBy, true)) {

                    // A null startTime is formatted as "" with no source zone, converted to the
                    // repository's time zone.
                    val startTime = DateUtils.DateFormatter.formatTripTime(trip.startTime ?: "", null, dbSource.timeZone())

                    msg = context.getString(R.string.cancel_trip_by_operator,
                            trip.tripId,
                            trip.routeFromZoneName,
                            trip.routeToZoneName,
                            startTime)

                }

                book.msg = msg

                // The trip is already deleted at this point even when no message is shown.
                if (!msg.isNullOrEmpty()) {
                    notification.showBookStartNotification(book)
                }


            } else {
                //just update trip to repository
                dbSource.saveTrip(response.trip!!)
            }

            // Reached by both the cancel and the save branch, so listeners resync after any trip
            // status push.
            notification.postSyncEvent()
        }

    }

    /**
     * Ordering matters: the booking is deleted before syncTripStatus runs, so the trip check runs
     * after this booking is gone from the store.
     */
    fun handleBookIncident(response: IncidentReport,
                           dbSource: BookRepository,
                           notification: BookingNotifier,
                           context: Context) {
        val info = response.info
        if (info != null) {
            val book = dbSource.findBook(info.bookId)
            if (book != null) {
                dbSource.deleteBook(info.bookId)
                removeCalendarEvent(context, info.bookId)

                val tripId = book.tripId
                if (!tripId.isNullOrEmpty()) {
                    syncTripStatus(dbSource, book.tripId)
                }

                val msg: String?
                if (!book.tripId.isNullOrEmpty()) {// cc cancel a booking in trip
                    msg = context.getString(R.string.cc_incident_booking_in_trip,
                            book.psgName)

                } else if (book.deliveryInfo != null) {// cc cancel delivery
                    msg = context.getString(R.string.job_incident_by_cc, book.bookId)
                } else {//a booking is canceled by CC
                    msg = context.getString(R.string.book_canceled_by_incident)
                }

                // -2 is set only here in this object; the other removal handlers use -1.
                book.updateStatus = -2
                book.msg = msg
                notification.showBookIdNotification(book)

                // Ends any live call tied to this booking; it is skipped if no call manager
                // instance exists.
                LinphoneManager.currentInstance()?.terminateCalls(info.bookId)
            }
        }
    }

    /**
     * Applies a partial edit: fields missing from dt keep their stored values, and when dt itself
     * is null nothing is saved or shown.
     */
    fun handleBookEdited(response: EditBooking,
                         dbSource: BookRepository,
                         notification: BookingNotifier,
                         context: Context) {
        val info = response.info
        if (info != null) {
            val book = dbSource.findBook(info.bookId)
            if (book != null) {
                val dt = info.dt
                if (dt != null) {

                    val destination = dt.destination
                    // A destination or pickup without geo coordinates is ignored, so a half-filled
                    // location cannot overwrite a complete one.
                    if (destination?.geo != null) {
                        book.destination = destination

                    }
                    val extraDestination = dt.extraDestination
                    if (extraDestination != null) {
                        book.extraDestination = extraDestination
                    }

                    val pickup2 = dt.pickup
                    if (pickup2?.geo != null) {
                        book.pickup = pickup2
                    }

                    // String fields are copied only when non-empty, so a push cannot clear a
                    // stored value by sending "".
                    if (!dt.vehicleType.isNullOrEmpty()) {
                        book.vehicleType = dt.vehicleType

                    }

                    if (!dt.note.isNullOrEmpty()) {
                        book.note = dt.note
                    }

                    if (!dt.vehicleType.isNullOrEmpty()) {
                        book.vehicleType = dt.vehicleType
                    }

                    if (!dt.pickUpTime.isNullOrEmpty()) {
                        book.pickUpTime = dt.pickUpTime

                    }
                    if (!dt.flightNumber.isNullOrEmpty()) {
                        book.flightNumber = dt.flightNumber

                    }
                    if (!dt.airline.isNullOrEmpty()) {
                        book.airline = dt.airline
                    }
                    // Non-string fields are copied whenever they are non-null.
                    if (dt.type != null) {
                        book.type = dt.type
                    }
                    if (!dt.ident.isNullOrEmpty()) {
                        book.ident = dt.ident
                    }
                    if (!dt.faFlightID.isNullOrEmpty()) {
                        book.faFlightID = dt.faFlightID
                    }
                    if (dt.departureTime != null) {
                        book.departureTime = dt.departureTime
                    }
                    if (dt.arrivalTime != null)
                        book.arrivalTime = dt.arrivalTime

                    if (dt.services != null)
                        book.services = dt.services

                    if (dt.fare != null)
                        book.fare = dt.fare

                    if (dt.typeRate != null)
                        book.typeRate = dt.typeRate

                    if (dt.paymentType != null)
                        book.paymentType = dt.paymentType

                    if (dt.promoValue != null)
                        book.promoValue = dt.promoValue

                    if (dt.paxNumber != null)
                        book.paxNumber = dt.paxNumber

                    if (dt.luggageNumber != null)
                        book.luggageNumber = dt.luggageNumber

                    val instructions = dt.instructions
                    // Merges instructions field by field into the existing object, or into a new
                    // Instructions when the booking has none. Example: content only in the push
                    // keeps the stored images.
                    if (instructions != null) {
                        var msgs = book.instructions
                        if (msgs == null) {
                            msgs = Instructions()
                        }
                        if (instructions.content != null) {
                            msgs.content = instructions.content
                        }
                        if (instructions.images != null) {
                            msgs.images = instructions.images
                        }
                        book.instructions = msgs
                    }

                    //store new information into database
                    dbSource.saveBook(book)

                    val intercityInfo = info.intercityInfo
                    val msg: String
                    val editFrom = info.editFrom
                    // Any editFrom other than "passenger", null included, takes the call-center
                    // wording.
                    msg = if (editFrom != "passenger") { // CC edits booking
                        when {
                            intercityInfo != null -> {
                                // Pickup time and its zone come from the push info, not from the
                                // edited booking; a missing time is formatted as "".
                                val date: String? = info.time?.pickUpTime ?: ""
                                val localDate = DateUtils.DateFormatter.formatPickUpTime(date ?: "", info.pickup?.timezone)
                                context.getString(R.string.cc_edit_intercity_booking,
                                        book.tripId,
                                        intercityInfo.routeFromZone,
                                        intercityInfo.routeToZone,
                                        localDate,
                                        info.psgFirstName)
                            }
                            else -> {
                                context.getString(R.string.book_edit_by_cc, book.bookId)
                            }
                        }

                    } else {//passenger edit booking
                        when {
                            intercityInfo != null -> {

                                val date: String? = info.time?.pickUpTime ?: ""
                                val localDate = DateUtils.DateFormatter.formatPickUpTime(date ?: "", info.pickup?.timezone)
                                context.getString(R.string.psg_edit_intercity_booking,
                                        book.tripId,
                                        intercityInfo.routeFromZone,
                                        intercityInfo.routeToZone,
                                        localDate,

                                        info.psgFirstName)
                            }

                            else -> {
                                context.getString(R.string.book_edit_by_psg, book.bookId)
                            }
                        }
                    }

                    // 1 is the same updateStatus used by the destination and note change handlers
                    // below.
                    book.updateStatus = 1
                    book.msg = msg
                    notification.showBookUpdateNotification(book)

                }


            }
        }
    }

    /**
     * Resets canceled to 0 and copies the pushed status, first in memory and then in storage, so
     * the notifier gets a booking that matches the store.
     */
    fun handleBookCannotCancel(response: ContinueJob, dbSource: BookRepository, notification: BookingNotifier, context: Context) {
        val book = dbSource.findBook(response.bookId)
        if (book != null) {
            book.status = response.status
            book.canceled = 0
            book.updateStatus = 3

            // Only status and canceled are written back; the rest of the stored booking is left
            // untouched.
            dbSource.updateStatusAndCanceled(response.bookId, book.status, book.canceled)
            val msg = context.getString(R.string.book_cannot_cancel, response.bookId)
            book.msg = msg
            // The passenger phone is passed separately so the notifier can offer a call next to
            // continuing the job.
            notification.showCallOrContinue(book, book.psgPhone)
        }
    }

    /**
     * Each of info, ticket, bookId and the stored booking must be present; if any is missing, the
     * push is ignored.
     */
    fun handleBookCompleted(response: CompleteBooking,
                            dbSource: BookRepository,
                            notification: BookingNotifier,
                            context: Context) {
        val info = response.info
        if (info != null) {
            val ticket = info.ticket
            if (ticket != null) {
                val bookId = ticket.bookId
                if (bookId != null) {
                    val book = dbSource.findBook(bookId)
                    if (book != null) {
                        // The ticket is stored before the booking status is set to 5, and both
                        // happen before the trip is rechecked.
                        dbSource.saveTicket(ticket)
                        dbSource.setBookStatus(bookId, 5)

                        val tripId = book.tripId
                        if (!tripId.isNullOrEmpty()) {
                            syncTripStatus(dbSource, book.tripId)
                        }

                        val onShift = info.onShift
                        // Only an explicit false sets driver status 2; a null onShift leaves the
                        // driver status alone.
                        if (onShift != null && !onShift) {
                            dbSource.setDriverStatus(2)
                        }

                        var msg: String
                        book.updateStatus = 4

                        // Message priority: delivery jobs first (pending or done), then any
                        // pending payment, then intercity bookings with the passenger name, then
                        // the generic text.
                        msg = if (book.deliveryInfo != null) {
                            if (ticket.isPending) {
                                context.getString(R.string.job_completed_pending, bookId)
                            } else {
                                context.getString(R.string.job_completed_by_cc, bookId)
                            }
                        } else if (ticket.isPending) {
                            context.getString(R.string.book_payment_pending_driver, ticket.bookId)

                        } else {
                            if (!book.tripId.isNullOrEmpty()) {
                                 context.getString(R.string.book_intercity_completed_by_cc, bookId, book.psgName)
                            } else  context.getString(R.string.book_completed_by_cc)
                        }

                        // onShift goes through as is, null included, so the notifier can tell the
                        // three cases apart.
                        notification.openBookWithMessage(onShift, book, msg)

                        LinphoneManager.currentInstance()?.terminateCalls(bookId)

                    }
                }
            }
        }
    }

    /**
     * Accepts either a BookingWrapper, using its info, or a Booking2 itself; any other type leaves
     * book null and nothing happens.
     */
    fun handleBookUpdate(model: Any,
                         dbSource: BookRepository,
                         notification: BookingNotifier,
                         context: Context) {

        var book: Booking2? = null
        
        when (model) {
            is BookingWrapper -> {
                book = model.info
            }
            is Booking2 -> {
                book = model
            }
            else -> null
        }
        
        if (book != null ) {
            val bookId = book.bookId

            if (bookId != null ) {


                val intercityInfo: IntercityInfo? = book.intercityInfo

                // A bookId of "0" returns before anything is stored or shown.
                if (bookId == "0") return

                //add to repository
                dbSource.updateBook(book)

                //assigned new booking but is intercity because intercityInfo exists
                if (intercityInfo != null) {
                    val zoneFrom = intercityInfo.routeFromZone
                    val zoneTo = intercityInfo.routeToZone
                    // Intercity bookings must have pickUpTime and pickup; either being null throws
                    // here after the booking is already saved.
                    val pickUpTime = DateUtils.DateFormatter.formatTripTime(book.pickUpTime!!, book.pickup!!.timezone, dbSource.timeZone())
                    val msg = context.getString(R.string.new_book_assign_trip, book.tripId, zoneFrom, zoneTo, pickUpTime)
                    book.msg = msg
                    notification.showScheduleNotification(book)
                }

            }


        }

    }

    /**
     * The notifier builds the offer itself from the booking and repository; alert defaults to
     * false.
     */
    fun handleBookChanged(book: Booking2,
                          dbSource: BookRepository,
                          notification: BookingNotifier,
                          alert: Boolean = false) {
        notification.showOfferNotification(book, dbSource, alert)
    }

    /**
     * Sets a daily repeating alarm at the notification's "HH:mm" time; AlarmReceiver reads the
     * three extras back when it fires.
     */
    fun scheduleLocalNotification(context: Context, notification: LocalNotification) {
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(context, AlarmReceiver::class.java)
        alarmIntent.putExtra("ALARM_NOTIFY_TITLE", notification.title)
        alarmIntent.putExtra("ALARM_NOTIFY_TIME", notification.time)
        alarmIntent.putExtra("ALARM_NOTIFY_MSS", notification.body)
        alarmIntent.action = "notify"

        // The request code is the notification's hashCode. Without FLAG_UPDATE_CURRENT, an
        // existing PendingIntent with the same code and action keeps its old extras.
        val pendingIntent = PendingIntent.getBroadcast(context, notification.hashCode(), alarmIntent, PendingIntent.FLAG_IMMUTABLE)

        val time = notification.time

        // Takes the time in "HH:mm" form: "08:30" gives hour 8, minute 30. A value without a colon
        // throws IndexOutOfBoundsException, and non-digits throw NumberFormatException.
        val hour = time!!.split(":")[0].toInt()
        val minute = time.split(":")[1].toInt()
        // Only hour and minute are set, so the first trigger keeps today's date plus the current
        // seconds and milliseconds.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()

        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)

        // Inexact repeating alarms may be batched by the system, so delivery can drift from the
        // set minute; the repeat interval is one day.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                AlarmManager.INTERVAL_DAY, //interval of one day
                pendingIntent)
    }

    /**
     * appendTrip is read before the new trip is added, so it tells whether other active trips
     * already existed.
     */
    fun handleTripAssigned(
            response: TripModel,
            dbSource: BookRepository,
            notification: BookingNotifier,
            context: Context
    ) {
        //assigned trip
        val trip = response.trip
        if (trip != null) {
            val appendTrip = dbSource.activeTrips().isNotEmpty()

            //add to repository
            dbSource.addTrip(trip)

            // Trip start is formatted from the push with no source zone and shown in the
            // repository's time zone; a null start becomes "".
            val time = DateUtils.DateFormatter.formatTripTime(trip.startTime ?: "", null, dbSource.timeZone())
            val msg = context.getString(R.string.assigned_trip,
                    trip.tripId,
                    trip.routeFromZoneName,
                    trip.routeToZoneName,
                    time)
            notification.showTripNotification(msg, trip, true, appendTrip)
        }

    }

    /**
     * Here appendTrip is read after the deletion, so it tells whether any active trips remain.
     */
    fun handleTripAssignedToAnother(
            response: TripModel,
            dbSource: BookRepository,
            notification: BookingNotifier,
            context: Context
    ) {
        //a trip is assigned to another driver
        val trip = response.trip
        if (trip != null) {
            //remove from driver
            dbSource.deleteTrip(trip.tripId ?: "")
            val appendTrip = dbSource.activeTrips().isNotEmpty()

            val time = DateUtils.DateFormatter.formatTripTime(trip.startTime ?: "", null, dbSource.timeZone())
            val msg = context.getString(R.string.assigned_trip_to_another,
                    trip.tripId,
                    trip.routeFromZoneName,
                    trip.routeToZoneName,
                    time)
            notification.showTripNotification(msg, trip, false, appendTrip)
        }
    }

    /**
     * Only a null subject falls back to the generic text; an empty subject is shown as it is.
     */
    fun handleInbox(response: InboxModel,
                    dbSource: BookRepository,
                    notificationManager: BookingNotifier,
                    context: Context) {

        var msg = response.subject
        if (msg == null) {
            msg = context.getString(R.string.new_inbox)
            // The new_inbox string is used as a format pattern, with the app name filling its
            // placeholder.
            msg = String.format(msg, context.getString(R.string.app_name))
        }

        // The flag is set before the count is read, and the count goes to the notifier with the
        // message.
        dbSource.setInboxNotified(true)

        val count = dbSource.inboxCount()
        notificationManager.showNotificationDetail(response, msg, count)
    }

    /**
     * Removal order matches handleBookIncident: delete, remove calendar event, recheck trip, then
     * driver status.
     */
    fun handleBookCanceled(response: CancelBooking,
                           dbSource: BookRepository,
                           notification: BookingNotifier,
                           context: Context) {
        val info = response.info
        if (info != null) {
            val bookId = info.bookId

            val book = dbSource.findBook(bookId)
            if (book != null) {
                dbSource.deleteBook(bookId)
                removeCalendarEvent(context, bookId)

                val tripId = book.tripId
                if (!tripId.isNullOrEmpty()) {
                    syncTripStatus(dbSource, book.tripId)
                }

                val onShift = info.onShift
                // Only an explicit false sets driver status 2.
                if (onShift != null && !onShift) {
                    dbSource.setDriverStatus(2)
                }

                // Requires a stored pickup: a null pickup throws before any message is built,
                // after the booking is already deleted.
                val loc = book.pickup!!.address
                // Canceller is lowercased with Locale.US so matching does not depend on the device
                // language; a null canceller falls to the else branch.
                val msg = when (info.canceller?.toLowerCase(Locale.US)) {

                    "passenger" -> {
                        if (!book.tripId.isNullOrEmpty()) { // psg cancel booking in trip
                            val intercityInfo = info.intercityInfo
                            // Intercity wording uses the push info's pickup time and zone;
                            // info.pickup must be present or this throws.
                            val date = DateUtils.DateFormatter.formatPickUpTime(info.time?.pickUpTime
                                    ?: "", info.pickup!!.timezone)
                            context.getString(R.string.psg_cancel_booking_in_trip,
                                    book.tripId,
                                    intercityInfo?.routeFromZone,
                                    intercityInfo?.routeToZone,
                                    date)

                        } else context.getString(R.string.book_canceled_by_customer, bookId, loc)
                    }

                    "webbooking" -> context.getString(R.string.book_canceled_by_wb, bookId, loc)
                    "partner" -> context.getString(R.string.book_canceled_by_partner, bookId, loc)
                    "corpad" -> context.getString(R.string.book_canceled_by_corporate, bookId, loc)
                    "cc" -> {
                        if (!book.tripId.isNullOrEmpty()) { // cc cancel a booking in trip
                            val intercityInfo = info.intercityInfo

                            val date = DateUtils.DateFormatter.formatPickUpTime(info.time?.pickUpTime
                                    ?: "", info.pickup!!.timezone)
                            context.getString(R.string.cc_cancel_booking_in_trip,
                                    book.tripId,
                                    intercityInfo?.routeFromZone,
                                    intercityInfo?.routeToZone,
                                    date)

                        } else {
                            // Call-center cancels of non-trip jobs use the order wording for
                            // delivery jobs and the operator wording otherwise.
                            if (book.deliveryInfo != null) {// cc cancel delivery
                                context.getString(R.string.order_canceled_by_cc, bookId, loc)
                            } else {//a booking is canceled by CC
                                context.getString(R.string.book_canceled_by_operator, bookId, loc)

                            }
                        }
                    }

                    "dmc" -> context.getString(R.string.booking_canceled_by_dmc, bookId, loc)
                    "api" -> context.getString(R.string.booking_canceled_by_api, bookId, loc)
                    "mdispatcher" -> context.getString(R.string.book_canceled_by_mDispatcher,
                            bookId, loc)
                    //same as passenger
                    else -> context.getString(R.string.book_canceled_by_customer, bookId, loc)

                }

                // -1 is shared with the reassignment and assigned-to-another handlers.
                book.updateStatus = -1
                book.msg = msg

                notification.showBookStartNotification(book)

                // Ends any call tied to this booking if a call manager instance exists.
                LinphoneManager.currentInstance()?.terminateCalls(bookId)

            }
        }
    }

    /**
     * Marks the profile complete before showing the notice; the two flags sent with the event are
     * the reverse of handleAccountActivated's.
     */
    fun handleProfileCompleted(response: ProfileResponse, dbSource: BookRepository, notification: BookingNotifier, context: Context) {
        dbSource.completeProfile()

        val userMessageEvent = UserMessageEvent(false, true)
        notification.showMessageNotification(context, context.getString(R.string.profile_completed), userMessageEvent)
    }

    /**
     * The activation text includes the fleet name read from the repository after activateAccount
     * runs.
     */
    fun handleAccountActivated(response: ActivatedModel, dbSource: BookRepository, notification: BookingNotifier, context: Context) {
        dbSource.activateAccount()

        val userMessageEvent = UserMessageEvent(true, false)
        notification.showMessageNotification(context, context.getString(R.string.account_actived, dbSource.fleetName()), userMessageEvent)
    }

    /**
     * A push without info or bookId, or for a booking not stored locally, is ignored.
     */
    fun handleBookAssignedToOther(
            response: JobAssignment,
            dbSource: BookRepository,
            notification: BookingNotifier,
            context: Context
    ) {
        //another driver covers the order
        val bookId = response.info?.bookId
        if (bookId != null) {
            val book = dbSource.findBook(bookId)

            if (book != null) {
                //remove book from repository
                dbSource.deleteBook(bookId)

                //remove from calendar
                removeCalendarEvent(context, bookId)

                //create message
                val loc = book.pickup!!.address
                // Reads pickup!! after the booking is deleted, so a booking without a pickup is
                // removed but throws before any notice.
                val msg = context.getString(R.string.order_assigned_another_driver, book.bookId, loc)
                book.updateStatus = -1
                book.msg = msg
                notification.showBookIdNotification(book)
            }
        }

    }

    /**
     * Deletes the booking and its calendar event before choosing the wording.
     */
    fun handleBookReassigned(
            response: ReassignBooking,
            dbSource: BookRepository,
            notification: BookingNotifier,
            context: Context
    ) {
        val book = dbSource.findBook(response.bookId)
        if (book != null) {
            dbSource.deleteBook(response.bookId)
            removeCalendarEvent(context, response.bookId)

            // A stored status of 0 picks the "another driver accepted" text; any other status
            // picks the call-center reassignment text with id and pickup address.
            val msg = if (book.status == 0) {
                context.getString(R.string.book_canceled_by_other_driver_accepted)
            } else {
                context.getString(R.string.book_canceled_by_cc_assign_other_driver,
                        book.bookId,
                        book.pickup!!.address)
            }
            book.updateStatus = -1
            book.msg = msg
            notification.showBookIdNotification(book)
        }
    }

    /**
     * The booking is stored and notified with no calendar reminder, unlike handleBookAssigned.
     */
    fun notifyNewBookAssigned(
            book: Booking2?,
            dbSource: BookRepository,
            notification: BookingNotifier,
            context: Context,
            delivery: Boolean = false
    ) {
        if (book != null) {
            val bookId = book.bookId

            if (bookId != null) {


                // A bookId of "0" returns before the booking is changed or saved.
                if (bookId == "0") return

                book.isAssignedJob = true
                // 2 is the same updateStatus handleBookAssigned sets.
                book.updateStatus = 2

                dbSource.updateBook(book)

                // a delivery job may have no pickup; fall back to the first merchant's address
                val pickup = book.pickup ?: book.deliveryInfo?.merchants?.firstOrNull()?.address

                // No pickUpTime (null or empty) means an immediate job with no date; otherwise the
                // time is formatted in the pickup's zone, or with no zone when none is known.
                val msg: String? = when {
                    book.pickUpTime.isNullOrEmpty() -> {
                        context.getString(R.string.new_order_assigned_now, bookId, pickup?.address)
                    }
                    else -> {
                        val localDate = DateUtils.DateFormatter.formatPickUpTime(book.pickUpTime!!, pickup?.timezone)
                        context.getString(R.string.new_order_assigned, bookId, pickup?.address, localDate)
                    }
                }

                book.msg = msg ?: ""
                // delivery defaults to false and is passed on unchanged.
                notification.showBookNotification(book, delivery)
            }

        }
    }

    /**
     * Hands the booking straight to the notifier with no repository write.
     */
    fun notifyBookRefresh(
            response: Booking2,
            notification: BookingNotifier
    ) {
        notification.postBookingResponse(response)
    }

    /**
     * Entries with a null or empty time are skipped, so scheduleLocalNotification never gets a
     * null time from here.
     */
    fun scheduleAllLocalNotifications(
            context: Context,
            localNotifications: ArrayList<LocalNotification>
    ) {
        //schedule all notifications
        for (notification in localNotifications) {
            val time = notification.time
            if (!time.isNullOrEmpty()) {
                scheduleLocalNotification(context, notification)
            }
        }
    }

    /**
     * Requires pickUpTime and pickup. The alarm part at the end runs even when calendar permission
     * is denied.
     */
    fun addReminderEvent(context: Context, mins: Int, book: Booking2) {
        val mCalendar = DateUtils.DateFormatter.parseDate(book.pickUpTime!!)
        // The same value is the event start and the base for the alarm offset below.
        val timestamp = mCalendar.time //change to milli sec
        val time = timestamp
        val time2 = time

        if (!DeviceUtil.isPermissionDenied(context, android.Manifest.permission.WRITE_CALENDAR)) {
            val cr = context.contentResolver
            val _values = ContentValues()
            _values.put(CalendarContract.Events.DTSTART, timestamp)
            _values.put(CalendarContract.Events.TITLE, context.getString(R.string.title_reminder, book.bookId))
            _values.put(CalendarContract.Events.DESCRIPTION, book.note)
            _values.put(CalendarContract.Events.EVENT_LOCATION, book.pickup!!.address)
            val timeZone = TimeZone.getDefault()
            _values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.id)
            _values.put(CalendarContract.Events.CALENDAR_ID, 1)
            _values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
            // The duration string encodes zero hours, so the event has a start but no length.
            val eventDuration = "+P" + 0 + "H"
            _values.put(CalendarContract.Events.DURATION, eventDuration)
            // Both Events and Reminders writes fall under the single WRITE_CALENDAR check above.
            _values.put(CalendarContract.Events.HAS_ALARM, true)

            val eventUri = cr.insert(CalendarContract.Events.CONTENT_URI, _values)
            if (eventUri != null) {
                // The new event's id is the last segment of the returned URI; a missing segment
                // falls back to 0.
                val eventID: Long = eventUri.lastPathSegment?.toLong() ?: 0L

                val _valuesR = ContentValues()
                _valuesR.put(CalendarContract.Reminders.EVENT_ID, eventID)
                _valuesR.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
                _valuesR.put(CalendarContract.Reminders.MINUTES, mins)

                // Updates any reminder already tied to this event and inserts one only when no row
                // was updated; any error here is swallowed, leaving the event without a reminder.
                try {
                    //update
                    val result = cr.update(CalendarContract.Reminders.CONTENT_URI,
                            _valuesR,
                            CalendarContract.Reminders.EVENT_ID + "=?", arrayOf(eventID.toString()))

                    if (result == 0) { //insert
                        cr.insert(CalendarContract.Reminders.CONTENT_URI, _valuesR)
                    }
                } catch (ignored: Throwable) {
                }
            }

        }

        //add alarm for new startHour (reservation) when device is sleep
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, AlarmReceiver::class.java)
        intent.putExtra("bookId", book.bookId)
        intent.action = "reminder"

        // The request code is derived from the bookId, so each booking resolves to its own
        // PendingIntent. Setting the alarm again for the same booking replaces its earlier one.
        val pendingIntent = PendingIntent.getBroadcast(context, book.bookId?.hashCode() ?: 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // Fires mins minutes before pickup: with mins = 15 the alarm is 900,000 ms before the
        // event start.
        val delta = time2 - mins * 60 * 1000

        // On API 23 and above the alarm may fire in Doze idle mode; older versions use plain exact
        // alarms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, delta, pendingIntent)
        } else {
            alarmManager.setExact(
                    AlarmManager.RTC_WAKEUP, delta, pendingIntent)
        }
    }

    // deletes the reminder event created for this booking, if any
    fun removeCalendarEvent(context: Context, bookId: String) {
        // Finds events by the same title_reminder text addReminderEvent writes, so it works only
        // for events made there.
        if (!DeviceUtil.isPermissionDenied(context, android.Manifest.permission.READ_CALENDAR)) {
            val projection = arrayOf(CalendarContract.Events._ID)
            val cursor = context.contentResolver
                    .query(CalendarContract.Events.CONTENT_URI, projection, "title=?",
                            arrayOf(context.getString(R.string.title_reminder, bookId)), null)
            if (cursor != null) {
                // Only the first matching event is deleted, even if the query returns more than
                // one.
                if (cursor.moveToFirst()) {
                    val eventId = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID))
                    val eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId)
                    context.contentResolver.delete(eventUri, null, null)
                }
                // The cursor is closed whether or not a row was found.
                cursor.close()
            }
        }
    }

    /**
     * Unlike notifyNewBookAssigned, this also books a calendar reminder and a wake-up alarm, using
     * the repository's reminder minutes.
     */
    fun handleBookAssigned(book: Booking2,
                           dbSource: BookRepository,
                           notification: BookingNotifier,
                           context: Context) {
        val bookId = book.bookId
        if (bookId != null) {


            // A bookId of "0" returns before the booking is changed or saved.
            if (bookId == "0") return

            book.isAssignedJob = true
            book.updateStatus = 2

            dbSource.updateBook(book)

            // The reminder is added after the booking is saved; addReminderEvent and the lines
            // below need pickup and pickUpTime, or they throw.
            addReminderEvent(context, dbSource.reminderMinutes(), book)
            val pickup = book.pickup
            val loc = pickup!!.address
            val pickUpTime = book.pickUpTime
            val date = DateUtils.DateFormatter.formatPickUpTime(pickUpTime!!, book.pickup!!.timezone)
            val msg = context.getString(R.string.assigned_book_reservation, bookId, loc, date)

            book.msg = msg

            notification.showTripDetailNotification(book)

        }
    }

    /**
     * Acts only on fresh calls: the voip service is started before the notification is shown.
     */
    fun handleVoipCall(
            response: CallResponse,
            dbSource: BookRepository,
            notification: BookingNotifier,
            context: Context
    ) {
        val timestamp = System.currentTimeMillis()
        // A null timestamp counts as 0, so the call looks decades old and is ignored. Example: now
        // 1,000,000 and timestamp 975,000 give 25,000, which passes. A future timestamp gives a
        // negative delta, which also passes.
        val delta = timestamp - (response.timestamp?.toLong() ?: 0L)
        //ignore calls older than 30 sec
        if (delta >= 30000)
            return

        //start voip service
        QUpVoipImpl.startVoipService(context, dbSource)

        //notify
        val description = context.getString(R.string.voip_is_calling, response.name)
        // The third argument is null, so the notifier gets no extra call data.
        notification.showIncomingCall(
                description,
                response.name,
                null)

    }

    /**
     * The notifier handles the queue kick itself from the payload and repository.
     */
    fun handleDispatchUpdate(response: QueueKickModel,
                             notification: BookingNotifier,
                             dbSource: BookRepository) {

        notification.showKickOutNotification(response, dbSource)

    }

    /**
     * Message priority: a case-insensitive "success" status first, then a call-center error mapped
     * from errorCode, then the generic failure.
     */
    fun handleTopupResult(response: TopupResult,
                          notificationManager: BookingNotifier,
                          context: Context) {
        var msg: String

        if ("success".equals(response.status, true)) {
            msg = context.getString(R.string.topup_success_later)
        } else if ("cc".equals(response.from, true)) {

            msg = context.getString(ErrorCodeMapper.getStringRes(response.errorCode))

        } else {
            msg = context.getString(R.string.topup_failed)
        }

        val errMsg = response.errorMessage
        // A server message is added to any of the three texts: base "X" and error "E" become "X
        // (E)".
        if (!errMsg.isNullOrEmpty()) {
            msg = String.format(Locale.getDefault(), "%s (%s)", msg, errMsg)
        }

        notificationManager.showCreditWalletNotification(response, msg)

    }


    /**
     * A from of 1 picks the extra-destination wording; any other value uses the plain
     * destination-change text.
     */
    fun handleExtraDestinationChanged(from: Int,
                                      response: DestinationChange,
                                      dbSource: BookRepository,
                                      notification: BookingNotifier, context: Context) {

        val book = dbSource.findBook(response.bookId)
        if (book != null) { // still exist

            val msg = if (from == 1) {
                context.getString(R.string.book_extra_destination_changed_by_customer)
            } else {
                context.getString(R.string.book_destination_changed_by_customer)
            }

            book.updateStatus = 1
            book.msg = msg
            // The extra destination is replaced by whatever the push carries, null included,
            // unlike fare and typeRate, which change only when present.
            book.extraDestination = response.extraDestination

            val fare = response.estimate?.fare?.etaFare
            val typeRate = response.estimate?.fare?.typeRate

            if (fare != null) {
                book.fare = fare
            }

            if (typeRate != null) {
                book.typeRate = typeRate
            }

            // Saved before the notifier is called, so the stored and shown booking match.
            dbSource.saveBook(book)

            notification.showBookUpdateNotification(book)
        }


    }


    /**
     * A from of 3 picks the dispatcher wording; any other value is treated as a customer change.
     */
    fun handleDestinationChanged(from: Int,
                                 response: DestinationChange,
                                 dbSource: BookRepository,
                                 notification: BookingNotifier,
                                 context: Context) {

        val book = dbSource.findBook(response.bookId)
        if (book != null) { // still exist


            val msg = if (from == 3) {
                context.getString(R.string.book_destination_changed_by_dispatcher)
            } else {
                context.getString(R.string.book_destination_changed_by_customer)
            }

            book.updateStatus = 1
            book.msg = msg
            // The destination is replaced as given, null included; fare and rate type change only
            // when the estimate has them.
            book.destination = response.destination

            val fare = response.estimate?.fare?.etaFare
            val typeRate = response.estimate?.fare?.typeRate

            if (fare != null) {
                book.fare = fare
            }

            if (typeRate != null) {
                book.typeRate = typeRate
            }

            dbSource.saveBook(book)

            notification.showBookUpdateNotification(book)
        }


    }

    /**
     * A booking no longer stored is ignored.
     */
    fun handleNoteChanged(response: NoteChange,
                          dbSource: BookRepository,
                          notification: BookingNotifier,
                          context: Context) {

        val book = dbSource.findBook(response.bookId)
        if (book != null) { // still exist


            // Storage gets "" for a null note, while the in-memory booking sent to the notifier
            // keeps the null.
            dbSource.updateNote(response.bookId, (response.note ?: ""))

            book.note = response.note
            book.updateStatus = 1
            val msg = context.getString(R.string.note_changed_by_customer)
            book.msg = msg
            notification.showBookUpdateNotification(book)
        }


    }

    /**
     * Updates the amount and posts a BookUpdateEvent2 without a visible notification message.
     */
    fun handleRemainingAmountChanged(response: RemainingAmountChange,
                                     dbSource: BookRepository,
                                     notification: BookingNotifier,
                                     context: Context) {
        val bookId = response.bookId
        if (bookId != null) {
            val book = dbSource.findBook(bookId)
            if (book != null) {
                book.remainingAmount = response.remainingAmount
                dbSource.saveBook(book)
                // The event is posted after saveBook so listeners read the saved booking.
                notification.postEvent(BookUpdateEvent2(book))
            }
        }
    }

    /**
     * Passes the queue-entry payload straight to the notifier for confirmation.
     */
    fun handleDispatchAlert(response: EnterQueue,
                            notification: BookingNotifier) {
        notification.confirmJoinQueue(response)
    }

    /**
     * The payload goes to the notifier unchanged; context is not used.
     */
    fun handleStatusRefresh(model: NotifyModel,
                            notification: BookingNotifier, context: Context) {

        notification.showPushNotification(model)
    }

    /**
     * The booking is updated only in memory for the notification; nothing is written to the
     * repository.
     */
    fun handleFlightEvent(response: FlightNoticeModel,
                          dbSource: BookRepository,
                          notification: BookingNotifier, context: Context) {
        val book = dbSource.findBook(response.bookId)
        if (book != null) {
            val event = response.eventcode

            // Null or unknown event codes keep this default, so every flight push yields some
            // message.
            var event2 = R.string.flight_change
            if (event != null) {

                when (event) {
                    "diverted" -> event2 = R.string.flight_diverted
                    "minutes_out" -> event2 = R.string.flight_minutes_out
                    "arrival" -> event2 = R.string.flight_arrive
                    "filed" -> event2 = R.string.flight_filed
                    "departure" -> event2 = R.string.flight_departure
                    "cancelled" -> event2 = R.string.flight_canceled
                    "change" -> event2 = R.string.flight_change
                }

            }

            var airline = ""
            with(response) {
                // The description prefers long_desc and falls back to the raw event code.
                val eventDesc: String? = long_desc ?: eventcode
                // Airline comes from the push first, then the stored booking, then "".
                airline = response.airline ?: book.airline ?: ""

                val flightNo = book.flightNumber

                val bookId = response.bookId

                val loc = book.pickup!!.address

                // The five arguments fill the chosen string's placeholders in order: airline,
                // flight number, booking id, pickup address, event description.
                val msg = context.getString(event2, airline, flightNo, bookId, loc, eventDesc)
                book.msg = msg
            }


            // Shown with whatever updateStatus the stored booking already had; this handler does
            // not set one.
            notification.showBookUpdateNotification(book)
        }

    }

}
