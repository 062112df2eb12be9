// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): the
// parameters of a call (custom SIP headers, media options).
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

public class CallParams {
    private final Map<String, String> headers = new HashMap<>();
    private boolean video;
    private boolean videoMulticast;
    private boolean lowBandwidth;
    private int audioBandwidthLimit;

    CallParams() {
    }

    CallParams(CallParams other) {
        headers.putAll(other.headers);
        video = other.video;
        videoMulticast = other.videoMulticast;
        lowBandwidth = other.lowBandwidth;
        audioBandwidthLimit = other.audioBandwidthLimit;
    }

    public void addCustomHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getCustomHeader(String name) {
        return headers.get(name);
    }

    /**
     * Video, multicast and low-bandwidth switches are only recorded here, since no call in this
     * stub gets media, whereas liblinphone applies them to the call.
     */
    public void enableVideo(boolean enable) {
        video = enable;
    }

    public void enableVideoMulticast(boolean enable) {
        videoMulticast = enable;
    }

    public void enableLowBandwidth(boolean enable) {
        lowBandwidth = enable;
    }

    public int getAudioBandwidthLimit() {
        return audioBandwidthLimit;
    }

    public void setAudioBandwidthLimit(int limit) {
        audioBandwidthLimit = limit;
    }
}
