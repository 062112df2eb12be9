/*
 * Immutable holder that ties a reflective Method to its owner class and to the receiver it will be
 * called on; the constructor sets each field once.
 */
package unnamed;

import java.lang.reflect.Method;

public final class MethodTarget {

    public final Class<?> ownerType;
    public final Method method;
    public final Object receiver;

    public MethodTarget(Class<?> ownerType, Method method, Object receiver) {
        this.ownerType = ownerType;
        this.method = method;
        this.receiver = receiver;
    }
}
