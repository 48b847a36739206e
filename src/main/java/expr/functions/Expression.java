/*
 * Turns an infix formula into a postfix token list with the shunting-yard method, then evaluates
 * that list on a stack of doubles. Tokens in the list are Double literals, String variable names
 * looked up at evaluation time, and UnaryFunction and BinaryOperator objects. Variables must be
 * set before build(), since an unknown name is rejected while parsing; their values may still
 * change afterwards, and evaluate() needs a successful build() first.
 */
package expr.functions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An infix expression over named variables: numbers, + - * / %, unary minus, parentheses and the
 * functions sin, sinh, sqrt, tan and tanh. Variables are set first; build() parses the text into
 * postfix order and evaluate() computes it.
 */
public class Expression {
	/** Unary minus binds tighter than * / %, which bind tighter than + -. */
	private static final int NEGATE_PRECEDENCE = 3;

	private final String text;
	private final Map<String, Double> variables = new HashMap<String, Double>();
	private final Map<String, BinaryOperator> operators = new HashMap<String, BinaryOperator>();
	private final Map<String, UnaryFunction> functions = new HashMap<String, UnaryFunction>();
	private final BinaryOperator negate;
	/**
	 * Null until build() succeeds.
	 */
	private List<Object> postfix;

	public Expression(String text) {
		this.text = text;
		this.operators.put("+", new Add(this, "+"));
		this.operators.put("-", new Subtract(this, "-"));
		this.operators.put("*", new Multiply(this, "*"));
		this.operators.put("/", new Divide(this, "/"));
		this.operators.put("%", new Modulo(this, "%"));
		// Prefix minus cannot share the "-" key with subtraction, so it is kept apart and pushed
		// only where an operand is expected.
		this.negate = new Negate(this, "-", NEGATE_PRECEDENCE);
	}

	public Expression setVariable(String name, double value) {
		this.variables.put(name, value);
		return this;
	}

	/**
	 * Prefix operators carry their own level; among two-operand symbols + and - get 1 and all
	 * others 2, so in 1+2*3 the + waits on the stack while * is pushed.
	 */
	private static int precedence(BinaryOperator operator) {
		if(operator.operandCount == 1) {
			return operator.precedence;
		}
		return operator.symbol.equals("+") || operator.symbol.equals("-") ? 1 : 2;
	}

	/**
	 * Parses the text (shunting-yard) against the variables set so far.
	 */
	public Expression build() throws SyntaxException {
		try {
			for(UnaryFunction f : new UnaryFunction[] {new Sin(this, "sin"), new Sinh(this, "sinh"),
					new Sqrt(this, "sqrt"), new Tan(this, "tan"), new Tanh(this, "tanh")}) {
				this.functions.put(f.name, f);
			}
		} catch(FunctionException e) {
			throw new SyntaxException(e.getMessage());
		}
		final List<Object> out = new ArrayList<Object>();
		final Deque<Object> stack = new ArrayDeque<Object>();
		// True where an operand may start: at the beginning, after an operator, after '(' and
		// after a function name.
		boolean expectOperand = true;
		int i = 0;
		while(i < this.text.length()) {
			final char c = this.text.charAt(i);
			if(Character.isWhitespace(c)) {
				i++;
			} else if(Character.isDigit(c) || c == '.') {
				int end = i;
				// Takes every digit and dot; a run such as 1.2.3 fails in Double.valueOf and is
				// reported as a bad number.
				while(end < this.text.length() && (Character.isDigit(this.text.charAt(end)) || this.text.charAt(end) == '.')) {
					end++;
				}
				if(!expectOperand) {
					throw new SyntaxException("Operator expected at " + i + " in " + this.text);
				}
				try {
					out.add(Double.valueOf(this.text.substring(i, end)));
				} catch(NumberFormatException e) {
					throw new SyntaxException("Bad number at " + i + " in " + this.text);
				}
				expectOperand = false;
				i = end;
			} else if(Character.isLetter(c) || c == '_') {
				int end = i;
				while(end < this.text.length() && (Character.isLetterOrDigit(this.text.charAt(end)) || this.text.charAt(end) == '_')) {
					end++;
				}
				final String name = this.text.substring(i, end);
				if(!expectOperand) {
					throw new SyntaxException("Operator expected before " + name + " in " + this.text);
				}
				i = end;
				while(i < this.text.length() && Character.isWhitespace(this.text.charAt(i))) {
					i++;
				}
				// A name followed by '(', even after spaces as in sin (x), is a function call; the
				// '(' itself is handled on the next pass.
				if(i < this.text.length() && this.text.charAt(i) == '(') {
					if(!this.functions.containsKey(name)) {
						throw new SyntaxException("Unknown function " + name + " in " + this.text);
					}
					stack.push(this.functions.get(name));
				} else {
					if(!this.variables.containsKey(name)) {
						throw new SyntaxException("Unknown variable " + name + " in " + this.text);
					}
					out.add(name);
					expectOperand = false;
				}
			} else if(c == '(') {
				if(!expectOperand) {
					throw new SyntaxException("Operator expected at " + i + " in " + this.text);
				}
				stack.push("(");
				i++;
			} else if(c == ')') {
				if(expectOperand) {
					throw new SyntaxException("Operand expected at " + i + " in " + this.text);
				}
				while(!stack.isEmpty() && !"(".equals(stack.peek())) {
					out.add(stack.pop());
				}
				if(stack.isEmpty()) {
					throw new SyntaxException("Unbalanced ')' in " + this.text);
				}
				stack.pop();
				// A function waits below its '(' and is emitted as soon as its argument is closed.
				if(stack.peek() instanceof UnaryFunction) {
					out.add(stack.pop());
				}
				i++;
			} else if(this.operators.containsKey(String.valueOf(c))) {
				if(expectOperand) {
					// A sign where an operand is due: minus negates, plus changes nothing.
					if(c == '-') {
						stack.push(this.negate);
					} else if(c != '+') {
						throw new SyntaxException("Operand expected at " + i + " in " + this.text);
					}
				} else {
					final BinaryOperator operator = this.operators.get(String.valueOf(c));
					// Pops operators of equal or higher level first, which makes - and /
					// left-associative: a-b-c becomes a b - c -. The loop stops at '(' and at
					// functions, which are not BinaryOperator.
					while(stack.peek() instanceof BinaryOperator && precedence((BinaryOperator) stack.peek()) >= precedence(operator)) {
						out.add(stack.pop());
					}
					stack.push(operator);
					expectOperand = true;
				}
				i++;
			} else {
				throw new SyntaxException("Unexpected '" + c + "' in " + this.text);
			}
		}
		if(expectOperand) {
			throw new SyntaxException("Operand expected at the end of " + this.text);
		}
		while(!stack.isEmpty()) {
			if("(".equals(stack.peek())) {
				throw new SyntaxException("Unbalanced '(' in " + this.text);
			}
			out.add(stack.pop());
		}
		this.postfix = out;
		return this;
	}

	public double evaluate() throws EvalException {
		if(this.postfix == null) {
			throw new EvalException("Expression not built: " + this.text);
		}
		final Deque<Double> stack = new ArrayDeque<Double>();
		for(Object token : this.postfix) {
			if(token instanceof Double) {
				stack.push((Double) token);
			} else if(token instanceof String) {
				stack.push(this.variables.get(token));
			} else if(token instanceof UnaryFunction) {
				stack.push(((UnaryFunction) token).apply(stack.pop()));
			} else {
				final BinaryOperator operator = (BinaryOperator) token;
				// Operands are popped right to left, so v[0] is the left one: for 7 2 - the 2 goes
				// to v[1] and the result is 5; a prefix operator gets a one-element array.
				final double[] v = new double[operator.operandCount];
				for(int k = v.length - 1; k >= 0; k--) {
					v[k] = stack.pop();
				}
				try {
					stack.push(operator.apply(v));
				} catch(ArithmeticException e) {
					throw new EvalException(e.getMessage() + " in " + this.text);
				}
			}
		}
		// A well-formed expression leaves exactly one value.
		return stack.pop();
	}
}
