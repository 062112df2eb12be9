// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): the entry
// point that makes the Core, configs, addresses and auth infos, and owns the LoggingService.
package org.linphone.core;

import android.content.Context;

public class Factory {
    private static Factory instance;

    private final LoggingService loggingService = new LoggingService();
    private String logCollectionPath;
    private boolean debugMode;
    private String debugTag;
    private LogCollectionState logCollectionState = LogCollectionState.Disabled;

    private Factory() {
    }

    public static synchronized Factory instance() {
        if (instance == null) instance = new Factory();
        return instance;
    }

    public LoggingService getLoggingService() {
        return loggingService;
    }

    public void setLogCollectionPath(String path) {
        logCollectionPath = path;
    }

    public void setDebugMode(boolean enable, String tag) {
        debugMode = enable;
        debugTag = tag;
    }

    public void enableLogCollection(LogCollectionState state) {
        logCollectionState = state;
    }

    /** A core configured from the ini file at configPath, then the factory file (whose values win). */
    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        Config config = Config.fromIniFile(configPath);
        Config factory = Config.fromIniFile(factoryConfigPath);
        return new Core(this, config.mergedWith(factory));
    }

    public Config createConfig(String path) {
        return Config.fromIniFile(path);
    }

    public Config createConfigFromString(String data) {
        return Config.fromIniString(data);
    }

    public Address createAddress(String address) {
        return Address.parse(address);
    }

    public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm,
                                   String domain) {
        // The ha1 argument is ignored and never reaches the AuthInfo in this stub, unlike
        // Linphone, where the auth info keeps the given ha1.
        return new AuthInfo(username, userid, passwd, realm, domain);
    }

    void log(LogLevel level, String message) {
        if (debugMode) android.util.Log.d(debugTag == null ? "Linphone" : debugTag, message);
        if (logCollectionState != LogCollectionState.Disabled && logCollectionPath != null) {
            try (java.io.FileWriter w = new java.io.FileWriter(new java.io.File(logCollectionPath, "linphone1.log"), true)) {
                w.write(level + " " + message + "\n");
            } catch (java.io.IOException e) {
                // log collection is best effort
            }
        }
        loggingService.write("liblinphone", level, message);
    }
}
