package unnamed;

/**
 * Sibling of StartDispatcher: the receiver of a LifecycleEvent. No library is known to have this
 * type; only the member StartDispatcher calls is declared.
 */
public interface LifecycleCallback {
    void onStart();
}
