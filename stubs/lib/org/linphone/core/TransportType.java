// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): SIP transport of an address or account.
package org.linphone.core;

public enum TransportType {
    Udp, Tcp, Tls, Dtls
}
