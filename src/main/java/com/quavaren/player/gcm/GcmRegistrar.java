/*
 * Registers and unregisters the device for push messages and records the result in a private "GCM"
 * preferences file and on a remote registry. register and unregister run on the caller's thread
 * and read the stored id. When work is needed, they start RegisterTask or UnregisterTask. Those
 * tasks reach back into the package-private fields gcmClient, regId and status, and they call the
 * backend and storage methods from a worker thread. The listener must be assigned before either
 * call, because the tasks report to it in onPostExecute without a null check.
 */
package com.quavaren.player.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.TimeZone;

public final class GcmRegistrar 
{
	private Activity activity;
    Context context;
    GoogleCloudMessaging gcmClient;
    String regId;
    int status;
	public GcmCallback listener;
	
	/**
	 * Returns false when Play services is not ready. For a recoverable cause it also shows the
	 * library's error dialog over the activity; otherwise it only logs.
	 */
	private boolean checkPlayServices()
	{
		boolean ok = true;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context);
		// Zero is ConnectionResult.SUCCESS, so any other result code counts as unavailable.
		if(resultCode != 0)
		{
			if(GooglePlayServicesUtil.isUserRecoverableError(resultCode))
				GooglePlayServicesUtil.getErrorDialog(resultCode, this.activity, 0).show();
			else
				Log.i("MagazineApp.Player", "GCM.checkGooglePlayServices: This device is not supported.");
			ok = false;
		}
		return ok;
	}
	
	public GcmRegistrar(Activity act) 
	{
		this.activity = act;
    	this.context = act.getApplicationContext();
	}
	
	private String getStoredRegistrationId() 
	{
		final SharedPreferences prefs = this.activity.getSharedPreferences("GCM", Context.MODE_PRIVATE);
		String registrationId = prefs.getString("gcm_reg_id", null);
		return registrationId;
	}	
	
	
	/**
	 * Returns 300 when an id is already stored, 500 when Play services is unavailable, and 400
	 * once a RegisterTask has been started. The task's own outcome arrives later through
	 * listener.onRegistrationResult.
	 */
	public final int register()
	{
		int status = 0;
		this.regId = this.getStoredRegistrationId();
		if(this.regId != null)	status = 300; // registration id is available, nothing to do
		else
		{
			if(!this.checkPlayServices()) status = 500;
			else
			{
				this.gcmClient = GoogleCloudMessaging.getInstance(this.context);
				// Reset so the value passed to the listener comes only from this run; RegisterTask
				// overwrites it with 100 before contacting the service.
				this.status = -1;
				new RegisterTask(this).execute(new String[]{null, null, null});
				status = 400;
			}
		}
		return status;
	}
	
	public final void storeRegistrationId(String regId) 
	{
    	final SharedPreferences prefs = this.activity.getSharedPreferences("GCM", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString("gcm_reg_id", regId);
		// commit writes synchronously; its only caller here is RegisterTask's worker thread, after
		// the backend has accepted the id.
		editor.commit();
	}
	
	/**
	 * Does nothing, and never calls the listener, when no id is stored.
	 */
	public final void unregister()
	{
		this.regId = this.getStoredRegistrationId();
		if(this.regId != null)
		{
			this.status = -1;
			new UnregisterTask(this).execute(new String[]{null, null, null});
		}
	}
	
	public final void clearRegistrationId() 
	{
    	final SharedPreferences prefs = this.activity.getSharedPreferences("GCM", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.remove("gcm_reg_id");
		editor.commit();
	}	
	
	final boolean sendRegistrationToBackend(String regId) 
	{
		boolean registered = false;
		String fullUrl = "http://registry.example/requests/add_gcm.asp?regid=#REGID#&appid=#APPID#&package=#PACKAGE#&timezone=#TZ#";
		fullUrl = fullUrl.replace("#REGID#", regId);
		fullUrl = fullUrl.replace("#APPID#", this.context.getPackageName());
		String edit = "landrover";
		fullUrl = fullUrl.replace("#PACKAGE#", edit);
		// getRawOffset is in milliseconds and ignores daylight saving. Integer division truncates
		// toward zero, so +5:30 (19800000 ms) sends 5 and -3:30 sends -3.
		int timezone = java.util.TimeZone.getDefault().getRawOffset();
		fullUrl = fullUrl.replace("#TZ#", Integer.toString(timezone/1000/3600));
		URL url = null;
		try {	url = new URL(fullUrl); }
		catch(MalformedURLException e) 
		{
			Log.e("MagazineApp.Player", "GCM.MalformedURLException (" + fullUrl + "): " + e.getMessage());
			return false;
		}
		try 
		{
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			InputStream is = con.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 1024);
			String line = null;
			String result = "";
			while ((line = reader.readLine()) != null) result += line;
			reader.close();
			con.disconnect();
			// Success needs the response, with its lines joined without separators, to contain
			// "&ok=true&"; any other body is logged and yields false.
			if(result.contains("&ok=true&"))	registered = true;
			else Log.w("MagazineApp.Player", "GCM.sendRegistrationIdToBackend.Response: " + result);
		}
		catch (Exception e) 
		{
			// Any connection or read failure, including an HTTP error status raised by
			// getInputStream, ends here and returns false.
			Log.e("MagazineApp.Player", "GCM.sendRegistrationIdToBackend.Error: " + e.getMessage());
			registered = false;
		}
		return registered;
	}
	
	final boolean sendUnregistrationToBackend(String regId) 
	{
		boolean unregistered = false;
		// The same request as registration with "&remove=1" appended, judged by the same
		// "&ok=true&" rule.
		String fullUrl = "http://registry.example/requests/add_gcm.asp?regid=#REGID#&appid=#APPID#&package=#PACKAGE#&timezone=#TZ#&remove=1";
		fullUrl = fullUrl.replace("#REGID#", regId);
		fullUrl = fullUrl.replace("#APPID#", this.context.getPackageName());
		String pkg = "landrover";
		fullUrl = fullUrl.replace("#PACKAGE#", pkg);
		int timezone = java.util.TimeZone.getDefault().getRawOffset();
		fullUrl = fullUrl.replace("#TZ#", Integer.toString(timezone/1000/3600));
		URL url = null;
		try {	url = new URL(fullUrl); }
		catch(MalformedURLException e) 
		{
			Log.e("MagazineApp.Player", "GCM.MalformedURLException (" + fullUrl + "): " + e.getMessage());
			return false;
		}
		try 
		{
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			InputStream is = con.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 1024);
			String line = null;
			String result = "";
			while ((line = reader.readLine()) != null) result += line;
			reader.close();
			con.disconnect();
			if(result.contains("&ok=true&"))	unregistered = true;
			else Log.w("MagazineApp.Player", "GCM.sendUnregisterToBackend.Response: " + result);
		}
		catch (Exception e) 
		{
			Log.e("MagazineApp.Player", "GCM.sendUnregisterToBackend.Error: " + e.getMessage());
			unregistered = false;
		}
		return unregistered;
	}
	
	public final boolean isPlayServicesAvailable()
	{
		return this.checkPlayServices();
	}
}
