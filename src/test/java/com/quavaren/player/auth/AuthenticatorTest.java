/*
 * Checks Authenticator's reply classifier and its request helpers. evaluateResponse maps a reply
 * string to one of four codes. 0 means an accepted login with a token, 1 a login error, and 2 an
 * accepted login whose token is missing, "err" or too short. 3 covers anything unrecognised,
 * including null. The second test feeds live replies from authenticate and authenticateApp into
 * the same classifier.
 */
package com.quavaren.player.auth;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login reply classification and the Basic credentials that the login jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorTest {

	@Test
	public void classifiesLoginReplies() {
		assertEquals(0, Authenticator.evaluateResponse("&user_login=ok&token=0123456789AB&"));
		assertEquals(1, Authenticator.evaluateResponse("&login_error&"));
		// The error marker wins even when an ok reply with a good token follows it in the same
		// string.
		assertEquals(1, Authenticator.evaluateResponse("&login_error&&user_login=ok&token=0123456789AB&"));
		assertEquals(2, Authenticator.evaluateResponse("&user_login=ok&token=err&"));
		// A five-letter token fails where the twelve-character one above passes.
		assertEquals(2, Authenticator.evaluateResponse("&user_login=ok&token=short&"));
		assertEquals(2, Authenticator.evaluateResponse("&user_login=ok&"));
		assertEquals(3, Authenticator.evaluateResponse("<html>maintenance</html>"));
		assertEquals(3, Authenticator.evaluateResponse(null));
	}

	@Test
	public void logsInAgainstTheServersUsers() {
		com.quavaren.player.TestServer.start();
		final String login = "http://public.player.example/requests/login.asp";
		assertEquals(0, Authenticator.evaluateResponse(Authenticator.authenticate(login, Authenticator.composeRequestDetails("reader", "secret"), 101)));
		assertEquals(1, Authenticator.evaluateResponse(Authenticator.authenticate(login, Authenticator.composeRequestDetails("reader", "wrong"), 101)));
		assertEquals(2, Authenticator.evaluateResponse(Authenticator.authenticate(login + "?x=1", Authenticator.composeRequestDetails("guest", "guest123"), 102)));
		assertEquals(0, Authenticator.evaluateResponse(Authenticator.authenticateApp("http://public.player.example/requests/android_preview.asp", Authenticator.composeRequestDetails("guest", "guest123"))));
		// A null address yields a reply that classifies as 3 rather than throwing.
		assertEquals(3, Authenticator.evaluateResponse(Authenticator.authenticate(null, "x", 1)));
	}

	@Test
	public void composesBasicCredentials() {
		final String creds = Authenticator.composeRequestDetails("reader", "päss");
		// The round trip through NO_WRAP Base64 and UTF-8 shows that "user:password" is encoded as
		// UTF-8 bytes, so the non-ASCII ä survives.
		assertEquals("reader:päss", new String(Base64.decode(creds, Base64.NO_WRAP), java.nio.charset.StandardCharsets.UTF_8));
	}
}
