// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): the
// credentials the core holds for one SIP or TURN user.
package org.linphone.core;

/**
 * Holds credentials: user name, user id and password are settable, realm and domain fixed; clone()
 * copies all five.
 */
public class AuthInfo {
    private String username;
    private String userid;
    private String password;
    private final String realm;
    private final String domain;

    AuthInfo(String username, String userid, String password, String realm, String domain) {
        this.username = username;
        this.userid = userid;
        this.password = password;
        this.realm = realm;
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    String getRealm() {
        return realm;
    }

    String getDomain() {
        return domain;
    }

    public AuthInfo clone() {
        return new AuthInfo(username, userid, password, realm, domain);
    }
}
