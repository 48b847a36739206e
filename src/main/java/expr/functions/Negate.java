package expr.functions;

/**
 * Unary minus for the expression evaluator; only v[0] is used, e.g. 5 becomes -5.
 */
final class Negate extends BinaryOperator {
	final Expression expression;

	Negate(Expression expression, String symbol, int p) {
		super(symbol, p, 1);
		this.expression = expression;
	}

	@Override
	protected final double apply(double[] v) {
		return -v[0];
	}
}
