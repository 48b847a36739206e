/*
 * Performs one blocking HTTP GET and returns the response body as text, or else a status code as a
 * string.
 */
package com.quavaren.player.download;

import android.util.Log;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class HttpFetcher {
	public static String fetchUrl(String url) {
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet();
			request.setURI(new URI(url));
			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			// An error status or a missing entity returns the code's digits, like "404", which
			// download rejects as shorter than 10 characters.
			if (statusCode < 400) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					return EntityUtils.toString(entity);
				}
			}
			return Integer.toString(statusCode);
		} catch (Exception e) {
			Log.e("eDitionPlayer.Player", "getResponseFromURL: (" + url + ") " + e.getMessage());
			return "599";
		}
	}
}
