// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): one SIP call.
// No call connects in this build: an outgoing call goes OutgoingInit -> Error -> Released, and a call
// that is terminated or declined goes End -> Released. State changes reach the core's listeners on
// Core.iterate().
package org.linphone.core;

public class Call {
    public enum State {
        Idle, IncomingReceived, IncomingEarlyMedia, OutgoingInit, OutgoingRinging, StreamsRunning, Paused,
        Error, End, Released
    }

    public enum Status {
        Success, Aborted, Missed, Declined
    }

    private final Core core;
    private final Address remoteAddress;
    private final CallParams params;
    private final CallLog callLog;
    private State state = State.Idle;

    Call(Core core, Address remoteAddress, CallParams params, String callId, Status initialStatus) {
        this.core = core;
        this.remoteAddress = remoteAddress;
        this.params = params;
        this.callLog = new CallLog(callId, initialStatus);
    }

    public State getState() {
        return state;
    }

    void setState(State state) {
        this.state = state;
    }

    public CallParams getParams() {
        return params;
    }

    public CallLog getCallLog() {
        return callLog;
    }

    Address getRemoteAddress() {
        return remoteAddress;
    }

    /** Ends the call: End, then Released. */
    public void terminate() {
        core.endCall(this, null, "Call terminated");
    }

    /** Nothing can be answered in this build: the call fails with Error, then Released. */
    public void acceptWithParams(CallParams params) {
        core.failCall(this, Status.Aborted, "No VoIP media in this build");
    }

    public void decline(Reason reason) {
        core.endCall(this, Status.Declined, "Call declined: " + reason);
    }
}
