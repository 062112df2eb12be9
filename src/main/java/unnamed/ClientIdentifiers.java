package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-package key from the app's versionCode, computed once and cached for the life of the
 * process.
 */
public final class ClientIdentifiers {
    public static final ConcurrentHashMap<String, CacheKey> identifierCache = new ConcurrentHashMap<>();

    public static CacheKey getIdentifier(Context context) {
        String packageName = context.getPackageName();
        CacheKey identifier = identifierCache.get(packageName);
        if (identifier == null) {
            CacheKey identifier2 = createIdentifier(context);
            // Two threads may both create a key; putIfAbsent makes every caller return the first
            // one stored.
            CacheKey putIfAbsent = identifierCache.putIfAbsent(packageName, identifier2);
            return putIfAbsent != null ? putIfAbsent : identifier2;
        }
        return identifier;
    }

    public static CacheKey createIdentifier(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, a random UUID is used: stable within this process,
        // different in the next.
        return new StringCacheKey(packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString());
    }
}
