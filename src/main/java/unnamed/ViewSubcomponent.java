/*
 * Dagger subcomponent that injects IntercityRequestFragment and is created through its nested
 * Factory.
 */
package unnamed;

import dagger.Subcomponent;

@Subcomponent
public interface ViewSubcomponent extends AndroidInjector<IntercityRequestFragment> {

    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<IntercityRequestFragment> {
    }

}
