/*
 * Remainder operator; a zero divisor throws ArithmeticException, and the result takes the
 * dividend's sign, e.g. -7 % 3 gives -1.
 */
package expr.functions;

final class Modulo extends BinaryOperator {
	final Expression expression;

	Modulo(Expression expression, String symbol) {
		super(symbol);
		this.expression = expression;
	}

	@Override
	protected final double apply(double[] v) {
		if(v[1] == 0)
			throw new ArithmeticException("Division by zero!");
		return v[0]%v[1];
	}
}
