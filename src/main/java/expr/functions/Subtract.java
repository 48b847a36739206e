/*
 * Subtraction operator; the second operand is taken from the first, e.g. 7 - 2 gives 5.
 */
package expr.functions;

final class Subtract extends BinaryOperator {
	final Expression expression;

	Subtract(Expression expression, String symbol) {
		super(symbol, (byte) 0);
		this.expression = expression;
	}

	@Override
	protected final double apply(double[] v) {
		return v[0]-v[1];
	}
}
