/*
 * Sine function for expressions; the argument is in radians, so sin(pi/2) gives 1.
 */
package expr.functions;

final class Sin extends UnaryFunction {
	final Expression expression;

	Sin(Expression expression, String symbol)
	  throws FunctionException {
		super(symbol);
		this.expression = expression;
	}

	@Override
	public final double apply(double... v) {
		return Math.sin(v[0]);
	}
}
