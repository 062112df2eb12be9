// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): whether the Factory collects log files.
package org.linphone.core;

public enum LogCollectionState {
    Disabled, Enabled, EnabledWithoutPreviousLogHandler
}
