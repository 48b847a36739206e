/*
 * Hyperbolic sine for expressions, computed with Math.sinh on the single argument, e.g. sinh(0)
 * gives 0.
 */
package expr.functions;

final class Sinh extends UnaryFunction {
	final Expression expression;

	Sinh(Expression expression, String symbol)
	  throws FunctionException {
		super(symbol);
		this.expression = expression;
	}

	@Override
	public final double apply(double... v) {
		return Math.sinh(v[0]);
	}
}
