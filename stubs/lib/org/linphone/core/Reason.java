// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): why a call is declined or ended.
package org.linphone.core;

public enum Reason {
    None, Busy, Declined
}
