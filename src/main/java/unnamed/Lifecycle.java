/*
 * Abstract lifecycle contract in which subclasses manage observers and report the current State.
 * scopeRef gives holders an atomically swappable slot for an associated object.
 */
package unnamed;

import androidx.lifecycle.LifecycleObserver;
import java.util.concurrent.atomic.AtomicReference;

public abstract class Lifecycle {
  public AtomicReference<Object> scopeRef = new AtomicReference();

  public abstract void addObserver(LifecycleObserver paramLifecycleObserver);
  
  public abstract State getCurrentState();
  
  public abstract void removeObserver(LifecycleObserver paramLifecycleObserver);
  
  public enum Event {
    ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_ANY
  }
  
  public enum State {
    DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED;
    
    public boolean isAtLeast(State param1State) {
      // Compares by declaration order, so RESUMED is at least STARTED and DESTROYED is below every
      // other state.
      return (compareTo(param1State) >= 0);
    }
  }
}
