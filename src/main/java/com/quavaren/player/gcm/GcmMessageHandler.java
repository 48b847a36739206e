/*
 * Handles incoming push intents on the IntentService worker thread, one intent at a time. It works
 * out the message type and URL-decodes the "message" extra. It then logs the message and posts it
 * as a notification that opens FrontEnd. Last, it releases the wake lock held for the intent
 * through GcmBroadcastReceiver.
 */
package com.quavaren.player.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quavaren.player.activities.FrontEnd;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.landrover.officialmagazine.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GcmMessageHandler extends IntentService
{
	private String message;
	NotificationManager notificationManager;
	
	@Override
	public void onCreate() {	super.onCreate();	}
	
		
	public GcmMessageHandler() {	super("GcmMessageHandler");	}

	
	@Override protected void onHandleIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging.getInstance(this);
        String messageType;
        // Only the RECEIVE action gets a type: the "message_type" extra, or "gcm" when that extra
        // is absent; for any other action a null type is logged.
        if(!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) messageType = null;
        else
        {
            messageType = intent.getStringExtra("message_type");
            if(messageType == null) messageType = "gcm";
        }
        // The payload is URL-encoded; an intent without a "message" extra shows nothing.
        if (extras != null && extras.getString("message") != null)
        {
            // URLDecoder turns "%20" and "+" into spaces, so "Hi%20there+now" becomes "Hi there
            // now"; if UTF-8 were unsupported, the raw extra is shown instead.
            try {	this.message = URLDecoder.decode(extras.getString("message"), "UTF-8");	}
            catch(UnsupportedEncodingException e) {	this.message = extras.getString("message");	}
            Log.i("MagazineApp.Player", "GCM Received: (" + messageType + ") " + this.message);
            sendNotification(this.message);
        }
        // Reached on both branches, so the wake lock taken for this intent is released even when
        // no notification is posted.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	private void sendNotification(String msg) 
	{
		this.notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, FrontEnd.class), 0);
		Notification.Builder mNotifyBuilder = new Notification.Builder(this).setSmallIcon(R.drawable.specific_app_icon).setContentTitle(getResources().getString(R.string.app_name)).setStyle(new Notification.BigTextStyle().bigText(msg)).setContentText(msg);
		mNotifyBuilder.setContentIntent(contentIntent);
		// The fixed id 1 makes each new message replace the previous notification rather than add
		// another.
		this.notificationManager.notify(1, mNotifyBuilder.build());
	}
}
