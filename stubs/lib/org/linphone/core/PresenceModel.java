// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): the presence
// the core publishes.
package org.linphone.core;

public class PresenceModel {
    private PresenceBasicStatus basicStatus = PresenceBasicStatus.Open;

    PresenceModel() {
    }

    public PresenceBasicStatus getBasicStatus() {
        return basicStatus;
    }

    public void setBasicStatus(PresenceBasicStatus status) {
        basicStatus = status;
    }
}
