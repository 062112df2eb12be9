/*
 * Forwards logging calls to a delegate that is set later through setDelegate. Until then, calls go
 * to the shared no-op logger when nopEnabled is true, and otherwise to an EventRecordingLogger
 * created on demand with this logger and the event queue. invokeLogMethod passes a recorded
 * LogEvent to a delegate that has a public log(LogEvent) method, found once by reflection and
 * cached. Equality and hashing use only the name.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Queue;

public class DelegatingLogger implements LoggerApi {

    public final String name;
    /**
     * Volatile, so a delegate set on one thread is seen by logging calls on others; null means
     * none is assigned yet.
     */
    public volatile LoggerApi delegate;
    public Method logMethod;
    /**
     * Null until hasLogMethod first runs; afterwards it holds that answer, so the reflection
     * lookup happens once.
     */
    public Boolean logMethodFound;
    public EventRecordingLogger queuingLogger;
    public final boolean nopEnabled;
    public Queue<QueuedLogEvent> eventQueue;

    public DelegatingLogger(String name, Queue<QueuedLogEvent> eventQueue, boolean nopEnabled) {
        this.name = name;
        this.eventQueue = eventQueue;
        this.nopEnabled = nopEnabled;
    }
    
    /**
     * Chosen on every call: the delegate if set, otherwise the no-op logger when nopEnabled,
     * otherwise the recording logger.
     */
    public LoggerApi getLogger() {
        LoggerApi logger;

        if (delegate != null) {
            logger = delegate;
        }
        else if (nopEnabled) {
            logger = NopLogger.NOP_LOGGER;
        }
        else {
            logger = getQueuingLogger();
        }
        return logger;
    }

    /**
     * Created on first use and reused on later calls.
     */
    public final LoggerApi getQueuingLogger() {
        if(queuingLogger==null) {
            queuingLogger = new EventRecordingLogger(this, eventQueue);
        }
        return queuingLogger;
    }

    public String getName() {
        return name;
    }

    /**
     * The first call needs a non-null delegate because it calls delegate.getClass(). getMethod
     * finds only public methods.
     */
    public boolean hasLogMethod() {
        if (logMethodFound != null) {
            return logMethodFound;
        }
        
        try {
            logMethod = delegate.getClass().getMethod("log", LogEvent.class);
            logMethodFound = Boolean.TRUE;
        } catch (NoSuchMethodException e) {
            logMethodFound = Boolean.FALSE;
        }
        
        return logMethodFound;
    }

    @Override
    public void debug(String str) {
        getLogger().debug(str);
    }

    public boolean isNopDelegate() {
        return (delegate instanceof NopLogger);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Exact class comparison, so an instance of a subclass never equals a DelegatingLogger.
        if ((o == null) || (DelegatingLogger.class != o.getClass()))
            return false;
        DelegatingLogger that = (DelegatingLogger) o;

        if (!name.equals(that.name))
            return false;
        return true;
    }

    @Override
    public void error(String str, Object... objects) {
        getLogger().error(str, objects);
    }

    public boolean hasNoDelegate() {
        return delegate == null;
    }

    /**
     * Does nothing when the delegate has no public log(LogEvent) method.
     */
    public void invokeLogMethod(LogEvent record) {
        if(hasLogMethod()) {
                try {
                    logMethod.invoke(delegate, record);
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    // the event is dropped when the delegate cannot be invoked
                }
        }
    }

    public void setDelegate(LoggerApi delegate) {
        this.delegate = delegate;
    }

    /**
     * Agrees with equals, which also compares only name.
     */
    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public void info(String str) {
        getLogger().info(str);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        getLogger().warn(format, arg1, arg2);
    }

    @Override
    public void info(String format, Object arg) {
        getLogger().info(format, arg);
    }

    @Override
    public void info(String msg, Throwable t) {
        getLogger().info(msg, t);
    }
}
