package unnamed;

/**
 * Sibling of StartDispatcher: a lifecycle event that hands itself to a callback. No library is known
 * to have this type; only what StartDispatcher uses is declared.
 */
public interface LifecycleEvent {
    void dispatch(LifecycleCallback callback);
}
