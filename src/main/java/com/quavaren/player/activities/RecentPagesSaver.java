/*
 * Keeps the last three edition ids in the "Recent" preferences under keys "0" (newest) to "2". Old
 * "1" moves to "2", old "0" to "1", a missing key gives -1, and editionId goes to "0"; e.g. {0:7,
 * 1:3} then 9 gives {0:9, 1:7, 2:3}.
 */
package com.quavaren.player.activities;

import android.content.SharedPreferences;

final class RecentPagesSaver implements Runnable {

    final Player player;

    
    
    RecentPagesSaver(Player player) {
        this.player = player;
    }

    
    public final void run() {
        final SharedPreferences localSharedPreferences = player.getSharedPreferences("Recent", 0);
        final SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        localEditor.putInt(Integer.toString(2), localSharedPreferences.getInt(Integer.toString(1), -1));
        localEditor.putInt(Integer.toString(1), localSharedPreferences.getInt(Integer.toString(0), -1));
        localEditor.putInt(Integer.toString(0), Player.editionId);
        localEditor.commit();
    }
}
