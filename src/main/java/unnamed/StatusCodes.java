/*
 * Static table mapping text status names to numeric codes 2001 to 2006. It is filled once in the
 * static initializer and also reached through the companion's getter.
 */
package unnamed;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StatusCodes<T> {
  public static final HashMap<String,Integer> errorCodes;
  public static final StatusCodes.Companion companion = new StatusCodes.Companion((DefaultConstructorMarker)null);
  
  static {
    HashMap<String, Integer> hashMap = new HashMap();
    hashMap.put("ZERO_RESULTS", 2001);
    hashMap.put("OVER_QUERY_LIMIT", 2002);
    hashMap.put("REQUEST_DENIED", 2003);
    hashMap.put("INVALID_REQUEST", 2004);
    hashMap.put("UNKNOWN_ERROR", 2005);
    hashMap.put("USAGE_LIMIT_EXCEEDED", 2006);
    errorCodes = hashMap;
  }
  
  public static final class Companion {
    /**
     * Returns the shared map itself, not a copy, so a change made through it is seen by every
     * caller.
     */
    public final HashMap<String, Integer> getErrorCodes() {
      return errorCodes;
    }
    
    public Companion() {}

    /**
     * Forwards to the no-argument constructor; the marker argument is not used.
     */
    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
