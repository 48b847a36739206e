/*
 * Tangent function for expressions; the argument is in radians, so tan(pi/4) is about 1.
 */
package expr.functions;

final class Tan extends UnaryFunction {
	final Expression expression;

	Tan(Expression expression, String symbol)
	  throws FunctionException {
		super(symbol);
		this.expression = expression;
	}

	@Override
	public final double apply(double... v) {
		return Math.tan(v[0]);
	}
}
