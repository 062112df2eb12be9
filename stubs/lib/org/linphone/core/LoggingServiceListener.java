// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): receives the
// messages written to the LoggingService.
package org.linphone.core;

public interface LoggingServiceListener {
    void onLogMessageWritten(LoggingService logService, String domain, LogLevel level, String message);
}
