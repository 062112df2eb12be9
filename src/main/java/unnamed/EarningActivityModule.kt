/*
 * Dagger module that takes the launch extras of an EarningActivity, its "bundle" Bundle and its
 * serialized "report", and provides them for injection.
 */
package unnamed

import android.os.Bundle
import com.ralvalix.driver.ui.main.reports.home.earningdetail.EarningActivity
import dagger.Module
import dagger.Provides

@Module
abstract class EarningActivityModule {

    @Module
    companion object {

        @JvmStatic
        @Provides
        fun provideBundle(activity: EarningActivity): Bundle =
            activity.intent.getBundleExtra("bundle")

        @JvmStatic
        @Provides
        fun provideReport(activity: EarningActivity) =
            activity.intent.getSerializableExtra("report") as Response
    }
}
