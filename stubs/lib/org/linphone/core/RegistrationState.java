// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): state of a proxy config's SIP registration (this stand-in never reaches Ok).
package org.linphone.core;

public enum RegistrationState {
    None, Progress, Ok, Cleared, Failed
}
