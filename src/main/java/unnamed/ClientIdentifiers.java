/*
 * Gives each application package one Glide cache Key, computed once and then reused from a
 * process-wide concurrent map. The key is the installed version code, so cached entries stop
 * matching once the version code changes.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.StringSignature;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientIdentifiers {
    public static final ConcurrentHashMap<String, Key> identifierCache = new ConcurrentHashMap<>();

    public static Key getIdentifier(Context context) {
        String packageName = context.getPackageName();
        // A lookup without locking handles the common case, and putIfAbsent settles races: when
        // two threads both build a key, only the first one stored is kept, and both threads return
        // that one.
        Key identifier = identifierCache.get(packageName);
        if (identifier == null) {
            Key identifier2 = createIdentifier(context);
            Key putIfAbsent = identifierCache.putIfAbsent(packageName, identifier2);
            return putIfAbsent != null ? putIfAbsent : identifier2;
        }
        return identifier;
    }

    public static Key createIdentifier(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, a random UUID is used instead, so the key is unique to the
        // first caller and then stays fixed in the cache.
        return new StringSignature(packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString());
    }
}
