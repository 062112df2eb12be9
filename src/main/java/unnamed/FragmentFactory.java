/*
 * Factory that makes a new NotificationViewModel on each get and puts the repository from the
 * provider into it before returning it.
 */
package unnamed;

import javax.inject.Provider;

public final class FragmentFactory implements InstanceFactory<NotificationViewModel> {
    public final Provider<LocalRemoteRepository> provider;

    public FragmentFactory(Provider<LocalRemoteRepository> provider) {
        this.provider = provider;
    }

    public static FragmentFactory create(Provider<LocalRemoteRepository> provider) {
        return new FragmentFactory(provider);
    }

    /**
     * Uses the no-argument constructor only. The repository is injected afterwards, so a view
     * model made here alone has none.
     */
    public static NotificationViewModel newInstance() {
        return new NotificationViewModel();
    }

    @Override
    public NotificationViewModel get() {
        NotificationViewModel notificationViewModelNewInstance = newInstance();
        // The provider is asked again on every get, so whether view models share one repository
        // depends on how that provider is scoped.
        Injector.injectRepository(notificationViewModelNewInstance, this.provider.get());
        return notificationViewModelNewInstance;
    }
}
