/*
 * Supplies the ReportFareModel passed to ReportFareDetailActivity under the "ReportIntent" extra.
 * The cast throws if that extra is missing or of another type.
 */
package unnamed

import com.ralvalix.driver.ui.main.reports.report_booking_detail.report_fare_detail.ReportFareDetailActivity
import dagger.Module
import dagger.Provides

@Module
abstract class ReportIntentModule {
    @Module
    companion object{
        @Provides
        @JvmStatic
        fun provideReportIntent(activity: ReportFareDetailActivity): ReportFareModel {
            return activity.intent.getSerializableExtra("ReportIntent") as ReportFareModel
        }

    }
}
