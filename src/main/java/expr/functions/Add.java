/*
 * Addition operator for Expression: apply returns the left operand v[0] plus the right v[1].
 */
package expr.functions;

final class Add extends BinaryOperator {
	final Expression expression;

	Add(Expression expression, String symbol) {
		super(symbol);
		this.expression = expression;
	}

	@Override
	protected final double apply(double[] v) {
		return v[0]+v[1];
	}
}
