/*
 * Square-root function for expressions; a negative argument yields NaN rather than an exception.
 */
package expr.functions;

final class Sqrt extends UnaryFunction {
	final Expression expression;

	Sqrt(Expression expression, String symbol)
	  throws FunctionException {
		super(symbol);
		this.expression = expression;
	}

	@Override
	public final double apply(double... v) {
		return Math.sqrt(v[0]);
	}
}
