/*
 * Division operator for the expression evaluator; a zero divisor throws ArithmeticException
 * instead of giving infinity or NaN.
 */
package expr.functions;

final class Divide extends BinaryOperator {
	final Expression expression;

	Divide(Expression expression, String symbol) {
		super(symbol, '\0');
		this.expression = expression;
	}

	@Override
	protected final double apply(double[] v) {
		if(v[1] == 0) {
			throw new ArithmeticException("Division by zero!");
		}
		return v[0]/v[1];
	}
}
