/*
 * Dagger module that gives the detail screen the Document passed in its intent's "Document" extra;
 * a missing or wrongly typed extra makes the cast throw.
 */
package unnamed

import com.ralvalix.driver.ui.documents.detail.DocumentDetailActivity
import dagger.Module
import dagger.Provides

@Module
abstract class DocumentModule {

    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideDocument(activity: DocumentDetailActivity): Document {
            return activity.intent.getSerializableExtra("Document") as Document
        }
    }
}
