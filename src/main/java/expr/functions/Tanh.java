/*
 * Hyperbolic tangent for expressions; results stay between -1 and 1, e.g. tanh(0) gives 0.
 */
package expr.functions;

final class Tanh extends UnaryFunction {
	final Expression expression;

	Tanh(Expression expression, String symbol)
	  throws FunctionException {
		super(symbol);
		this.expression = expression;
	}

	@Override
	public final double apply(double... v) {
		return Math.tanh(v[0]);
	}
}
