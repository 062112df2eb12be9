/*
 * ClassCastException subtype with constructors with and without a detail message.
 */
package unnamed;

public class TypeMismatchException extends ClassCastException {
	public TypeMismatchException() { }
	public TypeMismatchException(String message) {
		super(message);
	}
}
