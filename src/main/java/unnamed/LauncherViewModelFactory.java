package unnamed;

import javax.inject.Provider;

public final class LauncherViewModelFactory implements Factory2<FaceMaskViewModel> {
    public final Provider<LocalRemoteRepository> repositoryProvider;

    public LauncherViewModelFactory(Provider<LocalRemoteRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static LauncherViewModelFactory create(
        Provider<LocalRemoteRepository> provider) {
        return new LauncherViewModelFactory(provider);
    }

    /**
     * Only constructs the view model; the repository is not injected here.
     */
    public static FaceMaskViewModel newInstance() {
        return new FaceMaskViewModel();
    }

    @Override
    public FaceMaskViewModel get() {
        // Each call makes a new view model and injects a repository taken from the provider at
        // that moment.
        FaceMaskViewModel result = newInstance();
        Injector.inject(result, this.repositoryProvider.get());
        return result;
    }
}
