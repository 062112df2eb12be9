// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): the log sink
// of the Factory. The stand-in Core writes its own messages here under the "liblinphone" domain.
package org.linphone.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoggingService {
    private final List<LoggingServiceListener> listeners = new CopyOnWriteArrayList<>();

    LoggingService() {
    }

    public void addListener(LoggingServiceListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(LoggingServiceListener listener) {
        listeners.remove(listener);
    }

    void write(String domain, LogLevel level, String message) {
        for (LoggingServiceListener l : listeners) l.onLogMessageWritten(this, domain, level, message);
    }
}
