/*
 * Dagger members injector that fills the service field of an InjectionTarget with a fresh value
 * from its provider on each injectMembers call.
 */
package unnamed;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class InjectionTargetMembersInjector implements MembersInjector<InjectionTarget> {
    private final Provider<InjectedService> serviceProvider;

    public InjectionTargetMembersInjector(Provider<InjectedService> serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    public void injectMembers(InjectionTarget instance) {
        injectService(instance, serviceProvider.get());
    }

    /**
     * Static so that other generated code can set the field directly with a service it already
     * has, without going through a provider.
     */
    public static void injectService(InjectionTarget target, InjectedService service) {
        target.service = service;
    }
}
