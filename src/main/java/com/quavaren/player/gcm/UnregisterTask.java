/*
 * Mirrors RegisterTask for removal and reports through onUnregistrationResult.
 */
package com.quavaren.player.gcm;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

final class UnregisterTask extends AsyncTask
{
	final GcmRegistrar outer;
	
	UnregisterTask(GcmRegistrar registrar){	this.outer = registrar;	}

	
	/**
	 * The status ends at 200 when the backend refuses, 202 if the service's unregister throws
	 * IOException, and 203 after the stored id is also cleared. The backend is told before the
	 * device unregisters from the service.
	 */
	private String unregisterInBackground() 
	{
		try 
		{
			if(this.outer.gcmClient == null) this.outer.gcmClient = GoogleCloudMessaging.getInstance(this.outer.context);
			this.outer.status = 200;
    		if(this.outer.sendUnregistrationToBackend(this.outer.regId))
    		{
    			this.outer.status = 202;
    			this.outer.gcmClient.unregister();
    			this.outer.status = 201;
    			this.outer.clearRegistrationId();
    			this.outer.status = 203;
    		}
			this.outer.gcmClient = null;
		} 
		catch(IOException e) 
		{
			Log.e("MagazineApp.Player", "GCM.unregisterInBackground.Error: " + e.getMessage());
		}
		return null;
	}	
		
	protected final Object doInBackground(Object... Params)
	{
		return this.unregisterInBackground();
	}
		
	protected final void onPostExecute(Object unused)
	{
		this.outer.listener.onUnregistrationResult(this.outer.status);
	}
	
}
