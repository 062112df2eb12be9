/*
 * Thin wrappers that read named settings from system properties through the coroutine library's
 * systemProp helpers. Defaults and bounds are passed straight through.
 */
package unnamed;

import kotlinx.coroutines.internal.SystemPropsKt;

public final class ParamsKt {
    public static final int defaultValue() {
        return SystemPropsKt.getAVAILABLE_PROCESSORS();
    }

    /**
     * Arguments are the property name, the default value, the minimum and the maximum, in that
     * order.
     */
    public static final int getIntParam(String str, int i, int i2, int i3) {
        return SystemPropsKt.systemProp(str, i, i2, i3);
    }

    public static final long getLongParam(String str, long j, long j2, long j3) {
        return SystemPropsKt.systemProp(str, j, j2, j3);
    }

    public static final String getStringParam(String str) {
        return SystemPropsKt.systemProp(str);
    }

    public static final boolean getBooleanParam(String str, boolean z) {
        return SystemPropsKt.systemProp(str, z);
    }

    /**
     * Kotlin default-argument bridge: bit 4 of the mask puts a minimum of 1 and bit 8 puts a
     * maximum of Integer.MAX_VALUE in place of the passed values. For example, mask 12 applies
     * both defaults.
     */
    public static int getIntParamOrDefault$default(String str, int i, int i2, int i3, int i4, Object obj) {
        return SystemPropsKt.systemProp(str, i, (i4 & 4) != 0 ? 1 : i2, (i4 & 8) != 0 ? Integer.MAX_VALUE : i3);
    }

    /**
     * Same masks as the int version, with defaults of 1L and Long.MAX_VALUE.
     */
    public static long getLongParamOrDefault$default(String str, long j, long j2, long j3, int i, Object obj) {
        return SystemPropsKt.systemProp(str, j, (i & 4) != 0 ? 1L : j2, (i & 8) != 0 ? Long.MAX_VALUE : j3);
    }
}
