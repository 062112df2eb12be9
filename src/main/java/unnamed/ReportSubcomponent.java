/*
 * Declares a Dagger subcomponent for MessagesFragment with a nested factory, Factory2.
 */
package unnamed;

import dagger.Subcomponent;

@Subcomponent
public interface ReportSubcomponent extends mf1<MessagesFragment> {

    @Subcomponent.Factory
    interface Factory2 extends mf1.a<MessagesFragment> {
    }
}
