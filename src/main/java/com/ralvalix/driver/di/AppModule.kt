package com.ralvalix.driver.di

import android.app.Application
import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.mivitra.lib.library.LifecycleTracker
import com.squareup.otto.Bus
import dagger.Binds
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import unnamed.ApiRequests
import unnamed.AppApi
import unnamed.Booking2
import unnamed.DriverPersistentStore
import unnamed.EventBus
import unnamed.MenuApi

/**
 * App-wide bindings: the context, the one event bus (the code names it `EventBus`, `AppEventBus` and `x71`,
 * which are import aliases of [EventBus]; the socket client takes it as Otto's [Bus]), Gson, the REST clients
 * and the activity tracker.
 */
@Module
abstract class AppModule {

    @Binds
    abstract fun bindContext(application: Application): Context

    @Binds
    abstract fun bindBus(bus: EventBus): Bus

    companion object {

        @Provides
        @Singleton
        fun provideEventBus(): EventBus = EventBus()

        /** The REST replies' bookings carry their status as a name: they are read by the model's own adapter. */
        @Provides
        @Singleton
        fun provideGson(): Gson =
            GsonBuilder().registerTypeAdapter(Booking2::class.java, Booking2.BookJsonAdapter()).create()

        @Provides
        @Singleton
        fun provideAppApi(store: DriverPersistentStore, gson: Gson): AppApi = ApiRequests.appApi(store, gson)

        @Provides
        @Singleton
        fun provideMenuApi(store: DriverPersistentStore, gson: Gson): MenuApi = ApiRequests.menuApi(store, gson)

        /** One tracker for the whole app: the Application registers it and every screen reports to it. */
        @Provides
        @Singleton
        fun provideLifecycleTracker(): LifecycleTracker = LifecycleTracker()
    }
}
