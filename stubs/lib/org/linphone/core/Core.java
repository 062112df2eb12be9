// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): the VoIP
// engine. There is no SIP stack or media in this build, so nothing connects: registering a proxy
// config goes Progress -> Failed, and an outgoing call goes OutgoingInit -> Error -> Released. It keeps
// everything that is set on it (accounts, auth infos, NAT policy, codecs, config) and, like liblinphone,
// tells its listeners about state changes from iterate().
package org.linphone.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Core {
    static final String NO_SERVICE = "No VoIP service in this build";

    private final Factory factory;
    private final Config config;
    private final List<CoreListenerStub> listeners = new CopyOnWriteArrayList<>();
    private final List<ProxyConfig> proxyConfigs = new ArrayList<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private final Deque<Runnable> pending = new ArrayDeque<>();
    private final AtomicInteger callIds = new AtomicInteger();
    /**
     * A fixed list of six audio codecs whatever the build or config, where liblinphone lists the
     * codecs its media library provides.
     */
    private final PayloadType[] audioPayloadTypes = {
            new PayloadType("opus"), new PayloadType("speex"), new PayloadType("PCMU"),
            new PayloadType("PCMA"), new PayloadType("G722"), new PayloadType("GSM")};
    private ProxyConfig defaultProxyConfig;
    private NatPolicy natPolicy = new NatPolicy();
    private PresenceModel presenceModel = new PresenceModel();
    private String userCertificatesPath;
    private String ring;
    private String ringback;
    private String userAgentName;
    private String userAgentVersion;
    private boolean ipv6;
    private boolean adaptiveRateControl;
    private boolean micEnabled = true;
    private boolean started;

    Core(Factory factory, Config config) {
        this.factory = factory;
        this.config = config;
    }

    // --- life cycle ---------------------------------------------------------------------------

    public void addListener(CoreListenerStub listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(CoreListenerStub listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        factory.log(LogLevel.Message, "Core started (" + userAgentName + "/" + userAgentVersion + "), " + NO_SERVICE);
    }

    /** Ends every call at once and stops; nothing is reported after stop. */
    public void stop() {
        synchronized (this) {
            for (Call call : new ArrayList<>(calls)) call.setState(Call.State.Released);
            calls.clear();
            pending.clear();
        }
        started = false;
    }

    /** Runs the state changes queued since the last call and tells the listeners. */
    public void iterate() {
        while (true) {
            Runnable next;
            synchronized (this) {
                next = pending.poll();
            }
            if (next == null) return;
            next.run();
        }
    }

    private synchronized void post(Runnable r) {
        pending.add(r);
    }

    // --- configuration ------------------------------------------------------------------------

    public Config getConfig() {
        return config;
    }

    public void loadConfigFromXml(String xmlUri) {
        config.loadXml(xmlUri);
    }

    public void setUserAgent(String name, String version) {
        userAgentName = name;
        userAgentVersion = version;
    }

    public String getUserCertificatesPath() {
        return userCertificatesPath;
    }

    public void setUserCertificatesPath(String path) {
        userCertificatesPath = path;
    }

    public void enableIpv6(boolean enable) {
        ipv6 = enable;
    }

    public void enableAdaptiveRateControl(boolean enable) {
        adaptiveRateControl = enable;
    }

    public String getRing() {
        return ring;
    }

    public void setRing(String path) {
        ring = path;
    }

    public String getRingback() {
        return ringback;
    }

    public void setRingback(String path) {
        ringback = path;
    }

    public PayloadType[] getAudioPayloadTypes() {
        return audioPayloadTypes.clone();
    }

    public NatPolicy getNatPolicy() {
        return natPolicy;
    }

    public void setNatPolicy(NatPolicy policy) {
        natPolicy = policy;
    }

    public PresenceModel getPresenceModel() {
        return presenceModel;
    }

    public void setPresenceModel(PresenceModel model) {
        presenceModel = model;
    }

    /**
     * Only recorded, like the IPv6 and rate-control switches: with no media or network nothing
     * changes, where liblinphone mutes the microphone of its calls.
     */
    public void enableMic(boolean enable) {
        micEnabled = enable;
    }

    // --- accounts -----------------------------------------------------------------------------

    public AccountCreator createAccountCreator(String xmlrpcUrl) {
        return new AccountCreator(this, xmlrpcUrl);
    }

    public synchronized ProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    /** Makes cfg the default account and starts its registration, which fails (no SIP server). */
    public void setDefaultProxyConfig(ProxyConfig cfg) {
        synchronized (this) {
            if (cfg != null && !proxyConfigs.contains(cfg)) proxyConfigs.add(cfg);
            defaultProxyConfig = cfg;
        }
        if (cfg != null) register(cfg);
    }

    public void ensureRegistered() {
        ProxyConfig cfg = getDefaultProxyConfig();
        if (cfg != null && cfg.getState() != RegistrationState.Progress) register(cfg);
    }

    private void register(ProxyConfig cfg) {
        cfg.setState(RegistrationState.Progress);
        post(() -> notifyRegistration(cfg, RegistrationState.Progress, "Registration in progress"));
        post(() -> {
            cfg.setState(RegistrationState.Failed);
            factory.log(LogLevel.Warning, "Registration of " + cfg.getServerAddr() + " failed: " + NO_SERVICE);
            notifyRegistration(cfg, RegistrationState.Failed, NO_SERVICE);
        });
    }

    private void notifyRegistration(ProxyConfig cfg, RegistrationState state, String message) {
        for (CoreListenerStub l : listeners) l.onRegistrationStateChanged(this, cfg, state, message);
    }

    public void clearProxyConfig() {
        List<ProxyConfig> removed;
        synchronized (this) {
            removed = new ArrayList<>(proxyConfigs);
            proxyConfigs.clear();
            defaultProxyConfig = null;
        }
        for (ProxyConfig cfg : removed) {
            if (cfg.getState() != RegistrationState.None) {
                cfg.setState(RegistrationState.Cleared);
                post(() -> notifyRegistration(cfg, RegistrationState.Cleared, "Unregistered"));
            }
        }
    }

    public synchronized void addAuthInfo(AuthInfo info) {
        if (info != null) authInfos.add(info);
    }

    public synchronized void removeAuthInfo(AuthInfo info) {
        authInfos.remove(info);
    }

    public synchronized void clearAllAuthInfo() {
        authInfos.clear();
    }

    /** The auth info of username; realm and domain narrow the match when given. */
    public synchronized AuthInfo findAuthInfo(String realm, String username, String sipDomain) {
        for (AuthInfo info : authInfos) {
            if (username == null || !username.equals(info.getUsername())) continue;
            if (realm != null && info.getRealm() != null && !realm.equals(info.getRealm())) continue;
            if (sipDomain != null && info.getDomain() != null && !sipDomain.equals(info.getDomain())) continue;
            return info;
        }
        return null;
    }

    // --- calls --------------------------------------------------------------------------------

    /** A SIP URI as it is, or a bare user name at the default account's domain. */
    public Address interpretUrl(String url) {
        Address parsed = Address.parse(url);
        if (parsed != null) return parsed;
        ProxyConfig cfg = getDefaultProxyConfig();
        return cfg != null ? cfg.normalizeSipUri(url) : null;
    }

    public CallParams createCallParams(Call call) {
        return call != null ? new CallParams(call.getParams()) : new CallParams();
    }

    /** The call is created in OutgoingInit and fails at once: Error, then Released. */
    public Call inviteAddressWithParams(Address address, CallParams params) {
        if (address == null) return null;
        // Call ids are a counter with a fixed prefix, not the SIP Call-ID liblinphone takes from
        // the call's signalling.
        Call call = new Call(this, address, params != null ? params : new CallParams(),
                "stand-in-" + callIds.incrementAndGet(), Call.Status.Success);
        synchronized (this) {
            calls.add(call);
        }
        call.setState(Call.State.OutgoingInit);
        post(() -> notifyCall(call, Call.State.OutgoingInit, "Starting outgoing call"));
        failCall(call, Call.Status.Aborted, NO_SERVICE);
        return call;
    }

    public synchronized Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    public synchronized Call getCurrentCall() {
        for (Call call : calls) {
            if (call.getState() != Call.State.Released && call.getState() != Call.State.End
                    && call.getState() != Call.State.Error) return call;
        }
        return null;
    }

    public void terminateAllCalls() {
        for (Call call : getCalls()) endCall(call, null, "Call terminated");
    }

    /**
     * No call reaches StreamsRunning in this stub, so this never pauses one; liblinphone pauses
     * each running call.
     */
    public void pauseAllCalls() {
        for (Call call : getCalls()) {
            if (call.getState() == Call.State.StreamsRunning) {
                call.setState(Call.State.Paused);
                post(() -> notifyCall(call, Call.State.Paused, "Call paused"));
            }
        }
    }

    void failCall(Call call, Call.Status status, String message) {
        call.getCallLog().setStatus(status);
        call.setState(Call.State.Error);
        post(() -> {
            factory.log(LogLevel.Warning, "Call to " + call.getRemoteAddress() + " failed: " + message);
            notifyCall(call, Call.State.Error, message);
        });
        release(call);
    }

    void endCall(Call call, Call.Status status, String message) {
        Call.State s = call.getState();
        if (s == Call.State.End || s == Call.State.Released || s == Call.State.Error) return;
        if (status != null) call.getCallLog().setStatus(status);
        call.setState(Call.State.End);
        post(() -> notifyCall(call, Call.State.End, message));
        release(call);
    }

    private void release(Call call) {
        post(() -> {
            call.setState(Call.State.Released);
            synchronized (this) {
                calls.remove(call);
            }
            notifyCall(call, Call.State.Released, "Call released");
        });
    }

    private void notifyCall(Call call, Call.State state, String message) {
        for (CoreListenerStub l : listeners) l.onCallStateChanged(this, call, state, message);
    }
}
