/*
 * Runs registration off the UI thread and hands the final status to the listener on the UI thread.
 */
package com.quavaren.player.gcm;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

final class RegisterTask extends AsyncTask
{
	final GcmRegistrar outer;
	
	RegisterTask(GcmRegistrar registrar){	this.outer = registrar;	}

	
	/**
	 * Writes progress into outer.status: 100 before asking the service for an id, 101 once one is
	 * returned, and 103 after the backend accepts it and it is stored. If register throws
	 * IOException, the status stays 100; a backend refusal leaves 101 with nothing stored.
	 */
	private String registerInBackground() 
	{
		try 
		{
			if(this.outer.gcmClient == null) this.outer.gcmClient = GoogleCloudMessaging.getInstance(this.outer.context);
			this.outer.status = 100;
			String googleProjectID = "YOUR_GCM_SENDER_ID";
			this.outer.regId = this.outer.gcmClient.register(googleProjectID);
			if(this.outer.regId != null) 
			{
				this.outer.status = 101;
        		if(this.outer.sendRegistrationToBackend(this.outer.regId))
        		{
        			this.outer.storeRegistrationId(this.outer.regId);
        			this.outer.status = 102;
    				this.outer.status = 103;
        		}
			}
			// Cleared so the next run calls getInstance again.
			this.outer.gcmClient = null;
		} 
		catch(IOException e) 
		{
			Log.e("MagazineApp.Player", "GCM.AsyncRegister.Error: " + e.getMessage());
		}
		return null;
	}	
		
	protected final Object doInBackground(Object... Params)
	{
		return this.registerInBackground();
	}
		
	protected final void onPostExecute(Object unused)
	{
		this.outer.listener.onRegistrationResult(this.outer.status);
	}
}
