/*
 * Builds a ProviderMap from two injected providers, one giving a Class-keyed map and one a
 * String-keyed map. Each get() call fetches both maps at that moment and wraps them in a new
 * ProviderMap, caching nothing between calls.
 */
package unnamed;

import java.util.Map;

import javax.inject.Provider;

public final class MapProviderFactory<T> implements cg1<ProviderMap<T>> {
    public final Provider<Map<Class<?>, Provider<mf1.a<?>>>> classProviders;
    public final Provider<Map<String, Provider<mf1.a<?>>>> namedProviders;

    public MapProviderFactory(Provider<Map<Class<?>, Provider<mf1.a<?>>>> provider, Provider<Map<String, Provider<mf1.a<?>>>> provider1) {
        this.classProviders = provider;
        this.namedProviders = provider1;
    }

    public static <T> MapProviderFactory<T> create(Provider<Map<Class<?>, Provider<mf1.a<?>>>> provider, Provider<Map<String, Provider<mf1.a<?>>>> provider1) {
        return new MapProviderFactory<>(provider, provider1);
    }

    /**
     * Builds a ProviderMap straight from maps already in hand, without going through the
     * providers.
     */
    public static <T> ProviderMap<T> newInstance(Map<Class<?>, Provider<mf1.a<?>>> map, Map<String, Provider<mf1.a<?>>> map1) {
        return new ProviderMap<>(map, map1);
    }

    @Override
    public ProviderMap<T> get() {
        return newInstance(classProviders.get(), namedProviders.get());
    }
}
