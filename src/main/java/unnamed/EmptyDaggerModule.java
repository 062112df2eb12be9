/*
 * Dagger module that declares no bindings.
 */
package unnamed;

@dagger.Module
public abstract class EmptyDaggerModule {
}
