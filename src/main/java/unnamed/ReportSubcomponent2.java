/*
 * A Dagger subcomponent, created through its factory, that injects ReportFareDetailFragment.
 */
package unnamed;

import dagger.Subcomponent;

@Subcomponent
public interface ReportSubcomponent2 extends AndroidInjector<ReportFareDetailFragment> {
	@Subcomponent.Factory
	interface Factory2 extends AndroidInjector.Factory<ReportFareDetailFragment> {
	}
}
