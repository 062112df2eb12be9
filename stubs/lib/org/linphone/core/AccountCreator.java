// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): builds a SIP
// account (ProxyConfig plus its AuthInfo) from user name, password, domain and transport.
package org.linphone.core;

import java.util.Locale;

public class AccountCreator {
    private final Core core;
    private final String xmlRpcUrl;
    private String language;
    private String username;
    private String domain;
    private String password;
    private String displayName;
    private TransportType transport;

    AccountCreator(Core core, String xmlRpcUrl) {
        this.core = core;
        this.xmlRpcUrl = xmlRpcUrl;
        reset();
    }

    public void reset() {
        language = null;
        username = null;
        domain = null;
        password = null;
        displayName = null;
        transport = TransportType.Udp;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setTransport(TransportType transport) {
        this.transport = transport;
    }

    /** The account sip:username@domain with server sip:domain;transport=x; its AuthInfo is added to the core. */
    public ProxyConfig createProxyConfig() {
        String d = domain == null ? "" : domain;
        Address identity = new Address("sip", username, d, null);
        String server = "sip:" + d + ";transport=" + transport.name().toLowerCase(Locale.US);
        ProxyConfig config = new ProxyConfig(core, identity, server);
        if (username != null) {
            core.addAuthInfo(new AuthInfo(username, username, password, null, d));
        }
        return config;
    }
}
