/*
 * Dagger subcomponent that injects DeliveryFragment, with a factory Dagger uses to create it.
 */
package unnamed;

import dagger.Subcomponent;

@Subcomponent
public interface TripSubcomponent extends AndroidInjector<DeliveryFragment> {

    @Subcomponent.Factory
    public interface TripSubcomponentFactory extends AndroidInjector.Factory<DeliveryFragment> {
    }
}
