/*
 * Supplies Dagger with the RouteModel that was passed to ListRequestsTripActivity in its intent
 * under the key ROUTE_MODEL.
 */
package unnamed

import com.ralvalix.driver.ui.request_trip.ListRequestsTripActivity
import dagger.Module
import dagger.Provides

@Module
abstract class RouteModule {
    @Module
    companion object {
        @JvmStatic
        @Provides
        fun provideRoute(activity: ListRequestsTripActivity): RouteModel {
            return activity.intent.getSerializableExtra("ROUTE_MODEL") as RouteModel
        }
    }
}
