/*
 * Forwards dispatch to the callback's onStart and does nothing else.
 */
package unnamed;

public class StartDispatcher implements LifecycleEvent {
    @Override
    public void dispatch(LifecycleCallback callback) {
        callback.onStart();
    }
}
