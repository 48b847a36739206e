/*
 * Follows a push from the broadcast receiver to the handler service to the posted notification.
 * The receiver must start GcmMessageHandler with the received intent's extras. The test then runs
 * the handler's onHandleIntent directly and reads notification id 1 from the shadow notification
 * manager. A second intent, with no message, must leave that same notification in place.
 */
package com.quavaren.player.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quavaren.player.activities.FrontEnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message: the receiver hands it to the handler, which shows it as a notification. */
@RunWith(RobolectricTestRunner.class)
public class GcmMessageHandlerTest {

	@Test
	public void aReceivedMessageIsShownDecodedAndOpensTheLibrary() {
		final Application app = RuntimeEnvironment.getApplication();
		// The message arrives URL-encoded, with + for a space and %21 for "!", and the
		// notification must show it decoded.
		new GcmBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New+issue%21"));
		final Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmMessageHandler.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GcmMessageHandler.class, started).create().get().onHandleIntent(started);
		final Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("New issue!", shadowOf(notification).getContentText().toString());
		// The notification's content intent must launch FrontEnd.
		assertEquals(FrontEnd.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// A push without a message shows nothing and leaves the last one.
		final Intent empty = new Intent("com.google.android.c2dm.intent.RECEIVE");
		Robolectric.buildIntentService(GcmMessageHandler.class, empty).create().get().onHandleIntent(empty);
		assertEquals(notification, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
	}
}
