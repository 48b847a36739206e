package expr.functions;

/**
 * The expression cannot be computed, for example a division by zero.
 */
public class EvalException extends Exception {

	/**
	 * Also thrown when evaluate() runs before a successful build().
	 */
	public EvalException(String message) {
		super(message);
	}
}
