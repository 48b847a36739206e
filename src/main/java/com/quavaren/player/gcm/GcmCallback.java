/*
 * Receives the integer status codes that the background registration and unregistration tasks
 * finish with.
 */
package com.quavaren.player.gcm;

public abstract interface GcmCallback 
{
	public abstract void onRegistrationResult(int status);
	public abstract void onUnregistrationResult(int status);
}
