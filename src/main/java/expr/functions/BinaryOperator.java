package expr.functions;

/**
 * An operator of an expression, taking two operands or, for a prefix operator, one. Expression
 * knows the precedence of the two-operand symbols; a prefix operator is given its own.
 */
public abstract class BinaryOperator {
	final String symbol;
	final int precedence;
	final int operandCount;

	BinaryOperator(String symbol) {
		// Two operands and precedence 0. Expression ranks two-operand symbols by their symbol, so
		// this precedence is never read for them.
		this(symbol, 0, 2);
	}

	/**
	 * The int parameter only picks this overload.
	 */
	BinaryOperator(String symbol, int unused) {
		this(symbol);
	}

	BinaryOperator(String symbol, int precedence, int operandCount) {
		this.symbol = symbol;
		this.precedence = precedence;
		this.operandCount = operandCount;
	}

	protected abstract double apply(double[] v);
}
