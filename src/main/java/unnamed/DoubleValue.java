/*
 * Mutable serializable box for one double, printed with String.valueOf.
 */
package unnamed;

import java.io.Serializable;

public final class DoubleValue implements Serializable {
    public double element;

    @Override
    public String toString() {
        return String.valueOf(this.element);
    }
}
