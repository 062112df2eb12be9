/*
 * Dagger subcomponent whose factory builds injectors for MarketFilterFragment.
 */
package unnamed;

import dagger.Subcomponent;
import unnamed.AndroidInjector;

@Subcomponent
public interface TripsSubcomponent extends AndroidInjector<MarketFilterFragment> {

	@Subcomponent.Factory
	interface TripsSubcomponentFactory extends AndroidInjector.Factory<MarketFilterFragment> { }
}
