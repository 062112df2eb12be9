/*
 * Declares one accessor through which an implementer reports a Class object.
 */
package unnamed;

public interface ClassProvider {
    Class<?> getTargetClass();
}
