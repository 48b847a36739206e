/*
 * Stores Player.currentPage in the private "LastPage" preferences, keyed by the current edition id
 * as text, so each edition keeps its own last page; commit() writes synchronously.
 */
package com.quavaren.player.activities;

import android.content.SharedPreferences;

final class LastPageSaver implements Runnable {
    final Player player;
    
    
    LastPageSaver(Player player) {
        this.player = player;
    }

    
    public final void run() {
    	final SharedPreferences localSharedPreferences = player.getSharedPreferences(
    	        "LastPage", 
    	        0);
    	final SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    	localEditor.putInt(Integer.toString(Player.editionId), Player.currentPage);
    	localEditor.commit();
    }
}
