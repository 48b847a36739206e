package expr.functions;

/**
 * The expression text cannot be parsed: a bad token, an unknown name or unbalanced parentheses.
 */
public class SyntaxException extends Exception {

	/**
	 * build() puts the position or name at fault and the whole text into the message.
	 */
	public SyntaxException(String message) {
		super(message);
	}
}
