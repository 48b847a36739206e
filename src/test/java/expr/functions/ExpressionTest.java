/*
 * Drives Expression through a helper that binds w=40, PW=1000 and x=3. It checks precedence, left
 * associativity, unary minus and sqrt/sin. Malformed text or an unknown name must throw
 * SyntaxException, and division by zero throws EvalException.
 */
package expr.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The evaluator that animation scripts' position and size values go through. */
public class ExpressionTest {

	private static double eval(String text) throws Exception {
		return new Expression(text).setVariable("w", 40).setVariable("PW", 1000).setVariable("x", 3).build().evaluate();
	}

	@Test
	public void evaluatesWithPrecedenceSignsFunctionsAndVariables() throws Exception {
		// (1000-40)/2 = 480.
		assertEquals(480, eval("(PW-w)/2"), 1e-9);
		assertEquals(14, eval("2+3*4"), 1e-9);
		// Subtraction groups left: (2-3)-0 = -1, not 2-(3-0) = -1 by chance; 12/3/2 below tells
		// them apart.
		assertEquals(-1, eval("2-3-0"), 1e-9);
		assertEquals(2, eval("12/3/2"), 1e-9);
		assertEquals(1, eval("7%3"), 1e-9);
		assertEquals(-6, eval("-x*2"), 1e-9);
		assertEquals(6, eval("x*-(-2)"), 1e-9);
		assertEquals(3, eval("sqrt(x*3)"), 1e-9);
		assertEquals(1.5, eval(" sin(0) + 1.5 "), 1e-9);
	}

	@Test
	public void rejectsMalformedTextAndUnknownNames() {
		// "h" and "cos" are not bound, so they are rejected like broken syntax.
		for (String text : new String[] {"2+", "(1+2", "1+2)", "w w", "h*2", "cos(1)", "1.2.3", "2#3", ""}) {
			try {
				eval(text);
				fail(text);
			} catch (SyntaxException expected) {
			} catch (Exception e) {
				fail(text + ": " + e);
			}
		}
	}

	@Test(expected = EvalException.class)
	public void divisionByZeroFailsTheEvaluation() throws Exception {
		// x-3 is 0, so this divides 40 by zero.
		eval("w/(x-3)");
	}
}
