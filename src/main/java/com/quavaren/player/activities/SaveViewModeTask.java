/*
 * Runnable that stores the front end's current viewMode under ViewMode in the private Last
 * preferences file.
 */
package com.quavaren.player.activities;

import android.content.Context;
import android.content.SharedPreferences;

final class SaveViewModeTask implements Runnable
{
	final FrontEnd frontEnd;

	SaveViewModeTask(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
	}

	@Override
	public void run()
	{
		SharedPreferences.Editor e = frontEnd.getSharedPreferences("Last", Context.MODE_PRIVATE).edit();
		e.putInt("ViewMode", frontEnd.viewMode);
		// commit writes synchronously and blocks until the value is saved.
		e.commit();
	}
}
