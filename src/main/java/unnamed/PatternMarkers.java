/*
 * Declares two constant marker strings, "*" and "+", for implementing types.
 */
package unnamed;

import java.io.Serializable;

public interface PatternMarkers extends Serializable {


    final String ANY_MARKER = "*";
    final String ANY_NON_NULL_MARKER = "+";
}
