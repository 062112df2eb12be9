// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): basic presence status of the core's presence model.
package org.linphone.core;

public enum PresenceBasicStatus {
    Open, Closed
}
