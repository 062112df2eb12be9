/*
 * Receives Firebase Cloud Messaging data messages for a logged-in driver and sends each one, by
 * its "action" string, to a PushMessageHandler method after turning the "data" JSON into a model,
 * mostly with Gson. The injected repository, notifier and Gson are handed to those handler calls
 * as arguments. route runs the same dispatch for pushes from another source by building an
 * instance and filling those fields by hand. After the switch, the raw payload is parsed again,
 * marked with an fcm flag and logged, whether or not the action was recognised. onNewToken copies
 * a refreshed device token into the stored driver info.
 */
package com.ralvalix.driver.data.source;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.ralvalix.driver.ui.dipatching.DispatchActivity;

import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import dagger.android.AndroidInjection;
import org.apache.commons.lang3.ArrayUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivatedModel;
import unnamed.AppConfig;
import unnamed.Balance2;
import unnamed.Booking2;
import unnamed.BookingNotifier;
import unnamed.CallResponse;
import unnamed.CancelBooking;
import unnamed.ChatModel;
import unnamed.CompleteBooking;
import unnamed.ContinueJob;
import unnamed.DriverPersistentStore;
import unnamed.EditBooking;
import unnamed.EnterQueue;
import unnamed.FlightNoticeModel;
import unnamed.ForceQueueModel;
import unnamed.IncidentReport;
import unnamed.InboxModel;
import unnamed.JobAssignment;
import unnamed.LocalRemoteRepository;
import unnamed.NotifyModel;
import unnamed.PushMessageHandler;
import unnamed.ProfileResponse;
import unnamed.QueueKickModel;
import unnamed.ReassignBooking;
import unnamed.TopupResult;
import unnamed.TripCancel;
import unnamed.Trip;
import unnamed.TripModel;

/**
 * Firebase creates this service and calls onMessageReceived and onNewToken; route creates extra
 * instances outside that lifecycle.
 */
public final class NotificationService extends FirebaseMessagingService {
   /**
    * Filled by AndroidInjection.inject, or set directly by route; processAction dereferences it,
    * so it must be set before any dispatch.
    */
   @Inject
   public LocalRemoteRepository databaseSource;
   /**
    * The notifier passed to the handlers; for "rqJob" its getContext2 result is checked to see
    * what is on screen.
    */
   @Inject
   public BookingNotifier notificationHost;
   /**
    * Used for nearly every payload; only "assignedJob" parses without it.
    */
   @Inject
   public com.google.gson.Gson gson;

   /**
    * Does nothing, not even logging, when data or action is null. JSON errors thrown while
    * building the log objects are rethrown unchecked. Exceptions from Gson parsing or
    * requireNonNull are not caught and leave this method.
    */
   public final void processAction(String data, String action) {
      try {
         if (data != null) {
            if (action != null) {
               // Each case parses the payload into its own model type; an unknown action reaches
               // default and is only logged below.
               switch(action) {
               case "accepted": {
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  ReassignBooking response = this.gson.fromJson(data, ReassignBooking.class);
                  handler.handleBookReassigned(response, this.databaseSource, this.notificationHost, this);
                  break;
               }
               case "activated": {
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  ActivatedModel response = this.gson.fromJson(data, ActivatedModel.class);
                  handler.handleAccountActivated(response, this.databaseSource, this.notificationHost, this);
                  break;
               }
               case "assignBookingToTrip": {
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  Booking2 response = this.gson.fromJson(data, Booking2.class);
                  handler.handleBookUpdate(response, this.databaseSource, this.notificationHost, this);
                  break;
               }
               case "assignedJob": {
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  // This case parses with Booking2.BookParser.fromAny, unlike the other Booking2
                  // cases, which use Gson.
                  Booking2 booking = Booking2.BookParser.fromAny(data);
                  handler.handleBookAssigned(booking, this.databaseSource, this.notificationHost, this);
                  break;
               }
               case "assignedJobToAnother": {
                  // For this and the other wrapper cases (cancel, complete, editBooking,
                  // incident), the JSON in data is the inner Info object, and the wrapper is built
                  // here around it.
                  JobAssignment assignment = new JobAssignment();
                  assignment.setInfo(this.gson.fromJson(data, JobAssignment.Info.class));
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  handler.handleBookAssignedToOther(assignment, this.databaseSource, this.notificationHost, this);
                  break;
               }
               case "assignedTripToAnother": {
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  TripModel response = this.gson.fromJson(data, TripModel.class);
                  handler.handleTripAssignedToAnother(response, this.databaseSource, this.notificationHost, this);
                  break;
               }
               case "cancel": {
                  CancelBooking cancelBooking = new CancelBooking();
                  cancelBooking.setInfo(this.gson.fromJson(data, CancelBooking.Info.class));
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  handler.handleBookCanceled(cancelBooking, this.databaseSource, this.notificationHost, this);
                  break;
               }
               case "cancelTripByOperator": {
                  // This case and "cancelTripByTimeout" build the same TripCancel and call the
                  // same handler, so the action name itself is not passed on.
                  TripCancel tripCancel = new TripCancel();
                  tripCancel.setTrip(this.gson.fromJson(data, Trip.class));
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  handler.handleTripStatus(tripCancel, this.databaseSource, this.notificationHost, this);
                  break;
               }
               case "cancelTripByTimeout": {
                  TripCancel tripCancel = new TripCancel();
                  tripCancel.setTrip(this.gson.fromJson(data, Trip.class));
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  handler.handleTripStatus(tripCancel, this.databaseSource, this.notificationHost, this);
                  break;
               }
               case "chat": {
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  ChatModel response = this.gson.fromJson(data, ChatModel.class);
                  handler.handleChatMessage(response, this.databaseSource, this.notificationHost, this);
                  break;
               }
               case "complete": {
                  CompleteBooking completeBooking = new CompleteBooking();
                  completeBooking.setInfo(this.gson.fromJson(data, CompleteBooking.Info.class));
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  handler.handleBookCompleted(completeBooking, this.databaseSource, this.notificationHost, this);
                  break;
               }
               case "completedProfile": {
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  ProfileResponse response = this.gson.fromJson(data, ProfileResponse.class);
                  handler.handleProfileCompleted(response, this.databaseSource, this.notificationHost, this);
                  break;
               }
               case "continue": {
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  ContinueJob response = this.gson.fromJson(data, ContinueJob.class);
                  handler.handleBookCannotCancel(response, this.databaseSource, this.notificationHost, this);
                  break;
               }
               case "editBooking": {
                  EditBooking editBooking = new EditBooking();
                  editBooking.setInfo(this.gson.fromJson(data, EditBooking.Info.class));
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  handler.handleBookEdited(editBooking, this.databaseSource, this.notificationHost, this);
                  break;
               }
               case "enter_queue": {
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  EnterQueue response = this.gson.fromJson(data, EnterQueue.class);
                  // Unlike most cases, only the notifier is passed; no repository and no service.
                  handler.handleDispatchAlert(response, this.notificationHost);
                  break;
               }
               case "flightNotification": {
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  FlightNoticeModel response = this.gson.fromJson(data, FlightNoticeModel.class);
                  handler.handleFlightEvent(response, this.databaseSource, this.notificationHost, this);
                  break;
               }
               case "force_enter_queue": {
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  ForceQueueModel response = this.gson.fromJson(data, ForceQueueModel.class);
                  // Here and for "kickOutQueue", the notifier comes before the repository, the
                  // reverse of the other calls.
                  handler.handleNotificationRefresh(response, this.notificationHost, this.databaseSource);
                  break;
               }
               case "incident": {
                  IncidentReport incidentReport = new IncidentReport();
                  incidentReport.setInfo(this.gson.fromJson(data, IncidentReport.Info.class));
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  handler.handleBookIncident(incidentReport, this.databaseSource, this.notificationHost, this);
                  break;
               }
               case "incomingCall": {
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  CallResponse response = this.gson.fromJson(data, CallResponse.class);
                  handler.handleVoipCall(response, this.databaseSource, this.notificationHost, this);
                  break;
               }
               case "kickOutQueue": {
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  QueueKickModel response = this.gson.fromJson(data, QueueKickModel.class);
                  handler.handleDispatchUpdate(response, this.notificationHost, this.databaseSource);
                  break;
               }
               case "newAssignedJob": {
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  Booking2 response = this.gson.fromJson(data, Booking2.class);
                  // Passes true as the last argument, unlike the "newJob" path, which only
                  // refreshes through the notifier.
                  handler.notifyNewBookAssigned(response, this.databaseSource, this.notificationHost, this, true);
                  break;
               }
               case "newAssignedTrip": {
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  TripModel response = this.gson.fromJson(data, TripModel.class);
                  handler.handleTripAssigned(response, this.databaseSource, this.notificationHost, this);
                  break;
               }
               case "newInboxDrv": {
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  InboxModel response = this.gson.fromJson(data, InboxModel.class);
                  handler.handleInbox(response, this.databaseSource, this.notificationHost, this);
                  break;
               }
               case "newJob": {
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  Booking2 response = this.gson.fromJson(data, Booking2.class);
                  handler.notifyBookRefresh(response, this.notificationHost);
                  break;
               }
               case "notify": {
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  NotifyModel model = this.gson.fromJson(data, NotifyModel.class);
                  handler.handleStatusRefresh(model, this.notificationHost, this);
                  break;
               }
               case "rqJob": {
                  // Whatever the notifier reports as its current context decides whether the
                  // on-screen check below applies at all.
                  Context context = this.notificationHost.getContext2();
                  // States 5 and 4 let a new request through even when DispatchActivity is
                  // showing. For example, state 4 falls through to the stored-booking check, while
                  // state 2 is rejected here.
                  Integer[] busyStates = new Integer[]{5, 4};
                  // Another booking is already on screen: reject and only log it
                  if (context instanceof DispatchActivity) {
                     DispatchActivity activity = (DispatchActivity)context;
                     // ArrayUtils.contains compares with equals on the boxed Integers, so the int
                     // state is matched by value.
                     if (!ArrayUtils.contains(busyStates, activity.getState())) {
                        JSONObject rejectLog = new JSONObject();
                        Intent intent = activity.getIntent();
                        String showingBookId = null;
                        if (intent != null) {
                           showingBookId = intent.getStringExtra("bookId");
                        }

                        // With org.json, putting a null value removes the key, so showingBookId is
                        // missing from the log when there is no intent or extra.
                        rejectLog.put("showingBookId", showingBookId);
                        rejectLog.put("message", "book reject because other book showing");
                        rejectLog.put("data", parseJson(data));
                        AppConfig.logEvent("NotificationService", action, rejectLog);
                        // This break leaves the whole switch, so the generic payload log after it
                        // still runs, and the request is logged twice.
                        break;
                     }
                  }

                  Booking2 booking = this.gson.fromJson(data, Booking2.class);
                  String bookId = booking.getBookId();
                  // A request without a bookId throws NullPointerException here, before the
                  // repository lookup.
                  Objects.requireNonNull(bookId);
                  Booking2 storedBooking = this.databaseSource.getBook(bookId);
                  // Only an unknown booking or one still at status 1 is passed on. A stored
                  // booking with status 2, for example, is logged as already accepted and dropped.
                  if (storedBooking != null && storedBooking.getStatus() != 1) {
                     JSONObject rejectLog = new JSONObject();
                     rejectLog.put("message", "book reject because book already accept");
                     rejectLog.put("bookStatus", storedBooking.getStatus());
                     rejectLog.put("data", parseJson(data));
                     AppConfig.logEvent("NotificationService", action, rejectLog);
                  } else {
                     PushMessageHandler handler = PushMessageHandler.INSTANCE;
                     // Reached only when the booking is absent from the store or still at status
                     // 1.
                     handler.handleBookChanged(booking, this.databaseSource, this.notificationHost, true);
                  }
                  break;
               }
               case "topupSuccessful": {
                  PushMessageHandler handler = PushMessageHandler.INSTANCE;
                  TopupResult response = this.gson.fromJson(data, TopupResult.class);
                  handler.handleTopupResult(response, this.notificationHost, this);
                  break;
               }
               default:
                  break;
               }

               // The payload is parsed again, independently of the model built in the switch. An
               // object gains "fcm": true. An array gains one extra string element, so "[1]"
               // becomes [1,"\"fcm\" : true"]. Plain text is logged unchanged.
               Object payload = parseJson(data);
               if (payload instanceof JSONObject) {
                  ((JSONObject)payload).put("fcm", true);
               } else if (payload instanceof JSONArray) {
                  ((JSONArray)payload).put("\"fcm\" : true");
               }

               // Runs for every non-null action, including unknown ones and calls made through
               // route.
               AppConfig.logEvent("NotificationService", action, payload);
            }
         }
      } catch (JSONException e) {
         // sneakyThrow never returns; writing throw here only lets the compiler see that this
         // branch ends.
         throw sneakyThrow(e);
      }
   }

   /**
    * Handles a socket push as the FCM message of the same action, on behalf of the running service ({@code context}),
    * with its store, notifier and Gson.
    */
   public static void route(Context context, LocalRemoteRepository store, BookingNotifier host, Gson gson,
                            String action, String data) {
      // The instance is never started by the system, so it gets no injection and no lifecycle
      // callbacks; only its fields and base context are set.
      NotificationService service = new NotificationService();
      // Gives the Context methods of the new service the caller's context; without it, the
      // handlers that receive this service would use a service with no base context.
      service.attachBaseContext(context);
      // All three fields must be set before processAction, which reads them without null checks.
      service.databaseSource = store;
      service.notificationHost = host;
      service.gson = gson;
      service.processAction(data, action);
   }

   @Override
   public void onMessageReceived(RemoteMessage remoteMessage) {
      // Injection must come before databaseSource is read below; before it runs, the field is
      // still null.
      super.onMessageReceived(remoteMessage);
      AndroidInjection.inject(this);
      LocalRemoteRepository store = this.databaseSource;

      // When no driver is logged in, the message is dropped without being logged.
      if (store.isLoggedIn()) {
         Map<String, String> messageData = remoteMessage.getData();
         // The whole data map is logged as its toString form, before the action is dispatched.
         String message = String.valueOf(messageData);
         AppConfig.Companion.log("NotificationService", message);
         // A missing "data" or "action" key gives null, which makes processAction do nothing.
         this.processAction(messageData.get("data"), messageData.get("action"));
      }

   }

   @Override
   public void onNewToken(String token) {
      // Each callback injects for itself, because the fields are filled only by injection, and
      // this callback reads databaseSource.
      AndroidInjection.inject(this);
      LocalRemoteRepository store = this.databaseSource;

      if (store.isLoggedIn()) {
         store = this.databaseSource;

         // The token is kept only when a driver is logged in and driver info is stored; otherwise
         // this method discards it, and only the superclass call runs.
         Balance2 balance = store.getDriverInfo();
         if (balance != null) {
            balance.setDeviceToken(token);
            store = this.databaseSource;

            // Saves the whole driver info object again with the new token set on it.
            store.saveDriverInfo(balance);
         }
      }

      // Called after the token is stored, and also on the paths that skip storing it.
      super.onNewToken(token);
   }

   // The payload as a JSONObject or JSONArray, or the text itself when it is neither.
   private static Object parseJson(String data) {
      // Object is tried first, then array. Text such as "ok" fails both and is returned unchanged.
      try {
         return new JSONObject(data);
      } catch (JSONException e) {
         try {
            return new JSONArray(data);
         } catch (JSONException e2) {
            return data;
         }
      }
   }

   // Rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so the original exception is thrown without being
      // wrapped, and a checked JSONException leaves callers that do not declare it.
      throw (T) thrown;
   }
}
