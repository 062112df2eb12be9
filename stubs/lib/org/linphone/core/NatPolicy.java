// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): the core's
// STUN/TURN/ICE settings, kept as set.
package org.linphone.core;

/**
 * Keeps a STUN server, its user name and STUN, TURN, ICE switches, null or off until set.
 */
public class NatPolicy {
    private String stunServer;
    private String stunServerUsername;
    private boolean stun;
    private boolean turn;
    private boolean ice;

    NatPolicy() {
    }

    public String getStunServer() {
        return stunServer;
    }

    public void setStunServer(String stunServer) {
        this.stunServer = stunServer;
    }

    public String getStunServerUsername() {
        return stunServerUsername;
    }

    public void setStunServerUsername(String stunServerUsername) {
        this.stunServerUsername = stunServerUsername;
    }

    public void enableStun(boolean enable) {
        stun = enable;
    }

    public boolean stunEnabled() {
        return stun;
    }

    public void enableTurn(boolean enable) {
        turn = enable;
    }

    public boolean turnEnabled() {
        return turn;
    }

    public void enableIce(boolean enable) {
        ice = enable;
    }

    public boolean iceEnabled() {
        return ice;
    }
}
