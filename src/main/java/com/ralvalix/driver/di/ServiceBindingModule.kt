/*
 * Dagger's processor reads each method's return type and generates one subcomponent per class, so
 * `AndroidInjection.inject` can fill that class's @Inject members from the app graph.
 */
package com.ralvalix.driver.di

import com.ralvalix.driver.data.source.AlarmReceiver
import com.ralvalix.driver.data.source.NotificationService
import com.ralvalix.driver.data.source.QUpService
import com.ralvalix.driver.data.source.QUpVoipImpl
import dagger.Module
import dagger.android.ContributesAndroidInjector

/** Injectors of the services and the receiver with injected members (each calls `AndroidInjection.inject`). */
@Module
abstract class ServiceBindingModule {

    /**
     * These abstract methods are never called at runtime; only their return types matter to
     * Dagger.
     */
    @ContributesAndroidInjector
    abstract fun qUpService(): QUpService

    @ContributesAndroidInjector
    abstract fun qUpVoipImpl(): QUpVoipImpl

    @ContributesAndroidInjector
    abstract fun notificationService(): NotificationService

    @ContributesAndroidInjector
    abstract fun alarmReceiver(): AlarmReceiver
}
