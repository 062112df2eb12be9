/*
 * Builds LauncherViewModel objects: get creates a fresh instance through newInstance and then
 * injects a repository fetched from repositoryProvider. Each get call therefore yields a new view
 * model and calls the provider once.
 */
package unnamed;

import javax.inject.Provider;

public final class LauncherViewModelFactory implements Factory2<LauncherViewModel> {
    public final Provider<LocalRemoteRepository> repositoryProvider;

    public LauncherViewModelFactory(Provider<LocalRemoteRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static LauncherViewModelFactory create(
        Provider<LocalRemoteRepository> provider) {
        return new LauncherViewModelFactory(provider);
    }

    public static LauncherViewModel newInstance() {
        return new LauncherViewModel();
    }

    @Override
    public LauncherViewModel get() {
        LauncherViewModel result = newInstance();
        Injector.inject(result, this.repositoryProvider.get());
        return result;
    }
}
