package unnamed;

import dagger.MembersInjector;

public final class InjectionTargetMembersInjector implements MembersInjector<InjectionTarget> {
    /**
     * Assigns the field directly, so it must be non-private and visible from this package.
     */
    public static void injectService(InjectionTarget target, InjectedService service) {
        target.service = service;
    }
}
