package expr.functions;

/**
 * A function of one argument, called by its name in an expression, as in sin(x).
 */
public abstract class UnaryFunction {
	final String name;

	UnaryFunction(String name) throws FunctionException {
		// A letter or underscore first, then letters, digits or underscores: sin2 passes, 2sin
		// fails.
		if(!name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			throw new FunctionException("Invalid function name: " + name);
		}
		this.name = name;
	}

	public abstract double apply(double... v);
}
