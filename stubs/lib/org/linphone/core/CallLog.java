// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): the log entry
// of one call.
package org.linphone.core;

public class CallLog {
    private final String callId;
    private Call.Status status;

    CallLog(String callId, Call.Status status) {
        this.callId = callId;
        this.status = status;
    }

    public String getCallId() {
        return callId;
    }

    public Call.Status getStatus() {
        return status;
    }

    void setStatus(Call.Status status) {
        this.status = status;
    }
}
