package expr.functions;

/**
 * A function was declared with a name that is not an identifier.
 */
public class FunctionException extends Exception {

	/**
	 * Thrown by UnaryFunction's constructor; build() rethrows it as a SyntaxException.
	 */
	public FunctionException(String message) {
		super(message);
	}
}
