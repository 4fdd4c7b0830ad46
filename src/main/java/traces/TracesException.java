/*
 * A checked exception that carries only a message and no cause.
 */
package traces;

public class TracesException extends Exception {

	public TracesException(String message) {
		super(message);
	}
}
