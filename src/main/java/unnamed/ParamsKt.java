package unnamed;

public final class ParamsKt {
    public static final int defaultValue() {
        // The default is the processor count as reported.
        return SystemProps.availableProcessors();
    }

    public static final int getIntParam(String str, int i, int i2, int i3) {
        // Arguments are forwarded unchanged; their meaning is defined by SystemPropsParsing.
        return SystemPropsParsing.getInt(str, i, i2, i3);
    }

    public static final long getLongParam(String str, long j, long j2, long j3) {
        return SystemPropsParsing.getLong(str, j, j2, j3);
    }

    public static final String getStringParam(String str) {
        return SystemProps.getProperty(str);
    }

    public static final boolean getBooleanParam(String str, boolean z) {
        return SystemPropsParsing.getBoolean(str, z);
    }

    /**
     * Kotlin default-argument form: bits of i4 mark which arguments take their default; obj is
     * unused.
     */
    public static int getIntParamOrDefault$default(String str, int i, int i2, int i3, int i4, Object obj) {
        return SystemPropsParsing.getInt$default(str, i, i2, i3, i4, obj);
    }

    public static long getLongParamOrDefault$default(String str, long j, long j2, long j3, int i, Object obj) {
        return SystemPropsParsing.getLong$default(str, j, j2, j3, i, obj);
    }
}
