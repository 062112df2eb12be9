// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): echo-canceller calibration outcome reported to CoreListenerStub.
package org.linphone.core;

public enum EcCalibratorStatus {
    InProgress, Done, Failed, DoneNoEcho
}
