/*
 * Receives the GCM registration and unregistration results and records the new notification state
 * on FrontEnd. On success it shows a short toast; after either outcome it updates the side panel.
 */
package com.quavaren.player.activities;

import android.util.Log;
import android.widget.Toast;

import com.quavaren.player.gcm.GcmCallback;
import com.landrover.officialmagazine.R;

final class GcmRegistrationListener implements GcmCallback {
    final FrontEnd frontEnd;

    GcmRegistrationListener(FrontEnd end)
    {
        this.frontEnd = end;
    }

    @Override
    public final void onUnregistrationResult(int code)
    {
        // Only code 203 counts as a successful unregistration and stores notification state 2. Any
        // other code logs a warning and leaves the state unchanged.
        if (code == 203) {
            Log.i("eDitionPlayer.Player", "GCM unregistered.");
            this.frontEnd.setNotificationState(2);
            Toast.makeText(this.frontEnd, this.frontEnd.getLocalizedString(R.string.notifications_disabled), 0).show();
        } else {
            Log.w("eDitionPlayer.Player", "GCM unregister failed.");
        }
        this.frontEnd.sidePanel.update();
    }

    @Override
    public final void onRegistrationResult(int code)
    {
        // Only code 103 counts as a successful registration and stores notification state 1. Other
        // codes just log a warning.
        if (code == 103) {
            Log.i("eDitionPlayer.Player", "GCM registered.");
            this.frontEnd.setNotificationState(1);
            Toast.makeText(this.frontEnd, this.frontEnd.getLocalizedString(R.string.notifications_enabled), 0).show();
        } else {
            Log.w("eDitionPlayer.Player", "GCM register failed.");
        }
        this.frontEnd.sidePanel.update();
    }
}
