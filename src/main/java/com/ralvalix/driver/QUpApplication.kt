package com.ralvalix.driver

import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.mivitra.lib.library.LifecycleTracker
import com.ralvalix.driver.di.DaggerAppComponent
import dagger.android.AndroidInjector
import dagger.android.DaggerApplication
import javax.inject.Inject
import net.sqlcipher.database.SQLiteDatabase

/**
 * The app's Application (manifest `android:name`): builds the Dagger graph, loads the SQLCipher library
 * before any store opens the database, starts Firebase with the options the resources give and tracks
 * the activity in the foreground.
 */
class QUpApplication : DaggerApplication() {

    @Inject
    lateinit var lifecycleTracker: LifecycleTracker

    override fun applicationInjector(): AndroidInjector<out DaggerApplication> =
        DaggerAppComponent.factory().create(this)

    override fun onCreate() {
        SQLiteDatabase.loadLibs(this)
        // Without a google_app_id in the resources Firebase is left unstarted, as FirebaseApp.initializeApp(Context) does.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseOptions.fromResource(this)?.let { FirebaseApp.initializeApp(this, it) }
        }
        super.onCreate()
        registerActivityLifecycleCallbacks(lifecycleTracker)
    }
}
