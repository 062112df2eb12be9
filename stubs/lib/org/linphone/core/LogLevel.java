// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): level of a message handed to LoggingServiceListener.
package org.linphone.core;

public enum LogLevel {
    Debug, Trace, Message, Warning, Error, Fatal
}
