/*
 * Writes diagnostic lines to standard error and reads system properties, treating a read the
 * security manager refuses the same as an unset property.
 */
package unnamed;

public final class Slf4jUtil {

    private static final String ERROR = "SLF4J: ";

    public static final void logInfo(String verbose) {
        System.err.println(ERROR + verbose);
    }


    public static final void logError(String verbose, Throwable throwable) {
        // Unlike logInfo, the message is printed without the prefix, followed by a marker line and
        // then the stack trace on standard error.
        System.err.println(verbose);
        System.err.println("Reported exception:");
        throwable.printStackTrace();
    }

    public static boolean getBooleanProperty(String property) {
        String value = getProperty(property);
        // Only a case-insensitive "true" gives true; an unset or refused property, or any other
        // text, gives false.
        return value == null ? false : value.equalsIgnoreCase("true");
    }

    public static String getProperty(String property) {
        if (property == null) {
            throw new IllegalArgumentException("null input");
        } else {
            String value = null;

            try {
                value = System.getProperty(property);
            } catch (SecurityException ignored) {
                // Access to system properties denied; treat as unset.
            }

            return value;
        }
    }
}
