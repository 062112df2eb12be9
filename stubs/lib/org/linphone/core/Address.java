// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): a SIP address
// such as "sip:alice@sip.example.org;transport=tls".
package org.linphone.core;

import java.util.Locale;

public class Address {
    private final String scheme;
    private final String username;
    private final String domain;
    private TransportType transport;

    Address(String scheme, String username, String domain, TransportType transport) {
        this.scheme = scheme;
        this.username = username;
        this.domain = domain;
        this.transport = transport;
    }

    /** Parses "sip:[user@]domain[;transport=x]"; returns null for anything else. */
    static Address parse(String text) {
        if (text == null) return null;
        String s = text.trim();
        String scheme;
        // A display-name form such as Alice <sip:a@b> gives null here, though liblinphone parses
        // it.
        if (s.startsWith("sip:")) scheme = "sip";
        else if (s.startsWith("sips:")) scheme = "sips";
        else return null;
        s = s.substring(scheme.length() + 1);
        TransportType transport = null;
        int semi = s.indexOf(';');
        if (semi >= 0) {
            for (String param : s.substring(semi + 1).split(";")) {
                if (param.toLowerCase(Locale.US).startsWith("transport=")) {
                    transport = transportOf(param.substring("transport=".length()));
                }
            }
            // Parameters other than transport are dropped, and a port stays in the domain
            // (sip:a@b:5060 gives domain b:5060), while liblinphone keeps both apart.
            s = s.substring(0, semi);
        }
        String user = null;
        int at = s.indexOf('@');
        if (at >= 0) {
            user = s.substring(0, at);
            s = s.substring(at + 1);
        }
        if (s.isEmpty()) return null;
        return new Address(scheme, user, s, transport);
    }

    private static TransportType transportOf(String name) {
        for (TransportType t : TransportType.values()) {
            if (t.name().equalsIgnoreCase(name)) return t;
        }
        return null;
    }

    String getUsername() {
        return username;
    }

    String getDomain() {
        return domain;
    }

    TransportType getTransport() {
        return transport;
    }

    public void setTransport(TransportType transport) {
        this.transport = transport;
    }

    public String asString() {
        StringBuilder sb = new StringBuilder(scheme).append(':');
        if (username != null && !username.isEmpty()) sb.append(username).append('@');
        sb.append(domain);
        if (transport != null) sb.append(";transport=").append(transport.name().toLowerCase(Locale.US));
        return sb.toString();
    }

    @Override
    public String toString() {
        return asString();
    }
}
