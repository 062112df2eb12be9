// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): an audio
// codec of the core, which can be switched on or off.
package org.linphone.core;

public class PayloadType {
    private final String mimeType;
    private boolean enabled = true;

    PayloadType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void enable(boolean enable) {
        enabled = enable;
    }

    public boolean enabled() {
        return enabled;
    }
}
