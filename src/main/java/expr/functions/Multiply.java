/*
 * Multiplication operator for the expression evaluator, returning the product of its two operands.
 */
package expr.functions;

final class Multiply extends BinaryOperator {
	final Expression expression;

	Multiply(Expression expression, String symbol) {
		super(symbol, '\0');
		this.expression = expression;
	}

	@Override
	protected final double apply(double[] v) {
		return v[0]*v[1];
	}
}
