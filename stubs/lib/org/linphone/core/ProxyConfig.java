// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): a SIP account
// (identity, server address, route, custom headers). Registration never succeeds in this build: its
// state goes Progress -> Failed.
package org.linphone.core;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ProxyConfig {
    private final Core core;
    private final Address identity;
    private String serverAddr;
    private String route;
    private boolean pushNotificationAllowed = true;
    private final Map<String, String> headers = new HashMap<>();
    private RegistrationState state = RegistrationState.None;

    ProxyConfig(Core core, Address identity, String serverAddr) {
        this.core = core;
        this.identity = identity;
        this.serverAddr = serverAddr;
    }

    public RegistrationState getState() {
        return state;
    }

    void setState(RegistrationState state) {
        this.state = state;
    }

    Address getIdentityAddress() {
        return identity;
    }

    /** A bare user name becomes sip:user@domain of this account; a SIP URI is parsed as it is. */
    public Address normalizeSipUri(String username) {
        if (username == null || username.trim().isEmpty()) return null;
        Address parsed = Address.parse(username);
        if (parsed != null) return parsed;
        String domain = identity != null ? identity.getDomain() : null;
        Address server = Address.parse(serverAddr);
        if (domain == null && server != null) domain = server.getDomain();
        if (domain == null) return null;
        return new Address("sip", username.trim(), domain, null);
    }

    public AuthInfo findAuthInfo() {
        if (identity == null) return null;
        return core.findAuthInfo(null, identity.getUsername(), identity.getDomain());
    }

    /** The transport of the server address in lower case ("udp", "tcp", "tls"). */
    public String getTransport() {
        Address server = Address.parse(serverAddr);
        TransportType t = server != null ? server.getTransport() : null;
        return (t != null ? t : TransportType.Udp).name().toLowerCase(Locale.US);
    }

    public String getServerAddr() {
        return serverAddr;
    }

    public void setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setCustomHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getCustomHeader(String name) {
        return headers.get(name);
    }

    public boolean isPushNotificationAllowed() {
        return pushNotificationAllowed;
    }

    public void setPushNotificationAllowed(boolean allowed) {
        pushNotificationAllowed = allowed;
    }
}
