/*
 * Registers and unregisters for push against TestServer. A callback records each kind of result in
 * its own slot of results. register returns a code at once and reports its final status later
 * through the callback, so await polls the main looper until that slot turns non-zero or about 5 s
 * pass.
 */
package com.quavaren.player.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quavaren.player.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push sign-up against the server: each result reaches the callback of its own kind. */
@RunWith(RobolectricTestRunner.class)
public class GcmRegistrarTest {

	private final int[] results = new int[2];

	private void await(int kind) throws InterruptedException {
		for (int i = 0; i < 500 && results[kind] == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void registersThenUnregisters() throws Exception {
		TestServer.start();
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final GcmRegistrar registrar = new GcmRegistrar(activity);
		registrar.listener = new GcmCallback() {
			@Override
			public void onRegistrationResult(int status) {
				results[0] = status;
			}

			@Override
			public void onUnregistrationResult(int status) {
				results[1] = status;
			}
		};
		assertEquals(400, registrar.register());
		await(0);
		assertEquals(103, results[0]);
		// results[1] still being 0 shows the registration status reached only the registration
		// callback.
		assertEquals(0, results[1]);
		// A second register call returns 300 where the first returned 400.
		assertEquals(300, registrar.register());

		registrar.unregister();
		await(1);
		// The unregistration status arrives through its own callback slot.
		assertEquals(203, results[1]);
	}
}
