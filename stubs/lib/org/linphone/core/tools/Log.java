// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): the SDK's
// logger; writes its arguments, joined, to android.util.Log under the tag "Linphone".
package org.linphone.core.tools;

public final class Log {
    private Log() {
    }

    public static void e(Object... objects) {
        android.util.Log.e("Linphone", join(objects));
    }

    public static void i(Object... objects) {
        android.util.Log.i("Linphone", join(objects));
    }

    private static String join(Object[] objects) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objects) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(o instanceof Throwable ? android.util.Log.getStackTraceString((Throwable) o) : String.valueOf(o));
        }
        return sb.toString();
    }
}
