/*
 * Starts GcmMessageHandler for each push intent and keeps a partial wake lock for it in a static
 * map, under a fresh id carried in the intent; completeWakefulIntent uses that id to release and
 * drop the lock.
 */
package com.quavaren.player.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives push messages and hands each to GcmMessageHandler, keeping the device awake until the
 * handler calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver
{
	private static final String EXTRA_WAKE_LOCK_ID = "com.quavaren.player.gcm.wakelockid";
	private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
	private static int nextId = 1;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final Intent service = new Intent(intent).setComponent(new ComponentName(context.getPackageName(), GcmMessageHandler.class.getName()));
		synchronized (wakeLocks)
		{
			// Ids start at 1, so an intent without the extra, read as 0, matches no lock.
			final int id = nextId++;
			service.putExtra(EXTRA_WAKE_LOCK_ID, id);
			// A lock is taken only when startService found the service.
			if (context.startService(service) != null)
			{
				final PowerManager.WakeLock lock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MagazineApp:gcm");
				lock.setReferenceCounted(false);
				// Not reference-counted and timed to 60 seconds, so one release frees it and it
				// lapses on its own if the handler never completes.
				lock.acquire(60 * 1000);
				wakeLocks.put(id, lock);
			}
		}
	}

	/**
	 * Releases the wake lock that onReceive took for this intent.
	 */
	public static boolean completeWakefulIntent(Intent intent)
	{
		final int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		synchronized (wakeLocks)
		{
			final PowerManager.WakeLock lock = wakeLocks.get(id);
			if (lock == null) return false;
			lock.release();
			wakeLocks.remove(id);
			return true;
		}
	}
}
