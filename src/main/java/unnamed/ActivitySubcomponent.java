/*
 * Dagger subcomponent whose factory builds an AndroidInjector for TripsFragment instances.
 */
package unnamed;

import dagger.Subcomponent;

@Subcomponent
public interface ActivitySubcomponent extends AndroidInjector<TripsFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<TripsFragment> {
    }
}
