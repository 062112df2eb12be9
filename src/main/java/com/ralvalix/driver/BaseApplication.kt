package com.ralvalix.driver

import android.content.Context

/** The app's Application under the name the notifier uses (BookingNotifier.getContext2). */
typealias BaseApplication = QUpApplication

/** The activity on screen, if any: notifications and dialogs are built on it in preference to the application. */
val QUpApplication.currentContext: Context?
    get() = lifecycleTracker.currentActivity()
