/*
 * Builds and sends an HTTP Basic login and interprets the server's reply. composeRequestDetails
 * turns login and password into the Base64 credential that authenticate or authenticateApp send in
 * an Authorization header on a GET request. Either one returns the response body as text, and
 * evaluateResponse sorts that text into one of four codes by looking for marker substrings. The
 * methods are static and share no state, and every failure is logged and comes back as null.
 * Callers compose first, then send, then evaluate.
 */
package com.quavaren.player.auth;

import android.util.Base64;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public final class Authenticator
{
    public static int evaluateResponse(String s)
    {
        Log.d("eDitionPlayer.Player", "evaluateResponse");
        byte const_login_error = 1;
        byte const_ok = 0;
        byte const_error = 2;
        byte const_unknown = 3;
        // A null reply is never inspected and falls through to the unknown code (3).
        if (s != null)
        {
            // The login-error marker is tested first, so it wins even when the ok marker is also
            // present.
            if (s.contains("&login_error&"))
            {
                return const_login_error;
            }
            else if (s.contains("&user_login=ok&"))
            {
                // The explicit token error is tested before the general token check, which it
                // would otherwise pass.
                if (s.contains("&token=err&"))
                {
                    return const_error;
                }

                else if (s.contains("token"))
                {
                    // The offset is +5, so r_token starts at the '='. For
                    // "&user_login=ok&token=abcdefghijkl&", r_token is "=abcdefghijkl&", the '&'
                    // sits at 13 and indexOfAmp is 12, which is exactly the token's length. If no
                    // '&' follows the token, indexOfAmp is -2 and the result is an error.
                    String r_token = s.substring(s.indexOf("token=") + 5, s.length());
                    int indexOfAmp = r_token.indexOf("&") - 1;

                    // Is min 11 long
                    if (indexOfAmp < 11)
                    {
                        return const_error;
                    }
                    return const_ok;
                }
                else
                {
                    return const_error;
                }
            }
        }
        return const_unknown; // No analysis performed at this point
    }

    public static String composeRequestDetails(String login, String pass)
    {
        String result = null;
        try
        {
            StringBuilder builder = new StringBuilder();
            builder.append(login);
            builder.append(":");
            builder.append(pass);
            // NO_WRAP keeps the Base64 output free of line breaks so it fits in one header value.
            // On an encoding failure the method returns null.
            result = Base64.encodeToString(builder.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            Log.d("eDitionPlayer.Player", "Authenticator.composeRequestDetails: " + e.getMessage());
        }
        return result;
    }

    public static String authenticate(String login_url, String login_request, int eid)
    {
        Log.d("eDitionPlayer.Player", "authenticate");
        if (login_url == null)
        {
            Log.d("eDitionPlayer.Player", "Authenticator.authenticate: no login URL");
            return null;
        }
        else
        {
            String request_url;
            // The eid parameter is joined with '&' when the URL already has a query, otherwise
            // with '?'. For example "login?x=1" with eid 5 becomes "login?x=1&eid=5".
            if (login_url.indexOf("?") != -1)
            {
                request_url = login_url + "&eid=" + String.valueOf(eid);
            }
            else
            {
                request_url = login_url + "?eid=" + String.valueOf(eid);
            }
            try
            {
                HttpClient httpclient;
                BasicHttpParams _btp = new BasicHttpParams();
                // Only the 30-second socket read timeout is set; the connect timeout is left at
                // the client default.
                HttpConnectionParams.setSoTimeout(_btp, 30000);

                httpclient = new DefaultHttpClient(_btp);
                HttpGet httpget = new HttpGet(request_url);

                httpget.addHeader("Authorization", "Basic " + login_request);

                HttpResponse response = httpclient.execute(httpget);
                HttpEntity entity = response.getEntity();

                return EntityUtils.toString(entity);
            }
            catch (Exception e)
            {
                Log.d("eDitionPlayer.Player", "Authenticator.authenticate: " + e.getMessage());
                return null;
            }
        }
    }

    /**
     * Works the same way as authenticate, except the URL is sent exactly as given, with no eid
     * added and no null check before the request.
     */
    public static String authenticateApp(String request_url, String login_request)
    {
        Log.d("eDitionPlayer.Player", "authenticateApp");
        try
        {
            HttpClient httpclient;
            BasicHttpParams _btp = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(_btp, 30000);

            httpclient = new DefaultHttpClient(_btp);
            HttpGet httpget = new HttpGet(request_url);

            httpget.addHeader("Authorization", "Basic " + login_request);

            HttpResponse response = httpclient.execute(httpget);

            HttpEntity entity = response.getEntity();

            return EntityUtils.toString(entity);
        }
        catch (Exception e)
        {
            Log.d("eDitionPlayer.Player", "Authenticator.authenticateApp: " + e.getMessage());
            return null;
        }
    }
}
