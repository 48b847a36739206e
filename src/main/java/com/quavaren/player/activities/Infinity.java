/*
 * Hosts a full-screen WebView that shows an edition's web content and lets the page drive native
 * features through special navigation URLs, which getUrlType maps to action codes for the web
 * client. Depending on whether the edition is offline or already downloaded, onCreate opens either
 * the cached inf/start.html or a remote URL. startDownload runs a background download thread and a
 * low-priority feedback thread, and shows a progress dialog, while shared fields (downloadedParts,
 * totalParts, stopRequested, downloadStats) carry state between them. Results flow back to the
 * page as JavaScript appAction calls, and per-edition counters live in SharedPreferences keyed by
 * the edition id.
 */
package com.quavaren.player.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quavaren.player.download.InfinityDownloader;
import com.quavaren.player.download.ProgressListener;
import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.model.Counter;
import com.quavaren.player.util.Common;
import com.landrover.officialmagazine.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class Infinity extends Activity {
	String downloadHtml;
	WebView webView;
	com.google.android.gms.analytics.Tracker tracker;
	String currentUrl;
	List localServers;
	InfinityDownloader publicationLoader;
	boolean downloadFailed;
	int resultCode;
	
	public boolean finished;
	int editionId;
	String editionTitle;
	int allCount;
	int versionId;
	long startTime;
	int totalParts;
	int downloadedParts;
	
	boolean stopRequested;
	boolean cacheCleared;
	
	int lastProgress;
	Handler handler;
	/**
	 * Static, so one flag is seen by every instance and thread; finish sets it to cut waitMillis
	 * loops short, and onCreate resets it.
	 */
	private static boolean closing;
	Thread downloadThread;
	ProgressDialog progressDialog;
	boolean downloading;
	public	Callback actionCallback;
	/**
	 * Installed as actionCallback in onCreate; actionCallback is public so it can be replaced
	 * later.
	 */
	private Callback defaultCallback = new DownloadCallback(this);
	boolean offlineMode;
	
	Counter downloadStats;
	private int screenWidth;
	private int screenHeight;
	
	final Runnable uiUpdater = new DownloadMessageUpdater(this);
	
	final Runnable progressUpdater = new ProgressUpdater(this);
		
	final Runnable maxUpdater = new MaxUpdater(this);
		
	ProgressListener downloadListener = new DownloadProgressListener(this);
	
	
	/*
	 * Maps a navigation URL to the action code handled by the web client
	 */
	static int getUrlType(String url) {
		if (!url.startsWith("*edge_external_link*") && !url.startsWith("*edge_internal_link*")) {
			if (url.startsWith("edd://exit"))
				return 2;
			if (url.startsWith("edd://analytics"))
				return 3;
			if (url.startsWith("edd://load"))
				return 4;
			if (url.startsWith("mailto:"))
				return 5;
			if (url.startsWith("edd://inf_issue_delete"))
				return 8;
			if (url.startsWith("edd://inf_issue_download"))
				return 6;
			if (url.startsWith("edd://inf_issue_update"))
				return 7;
			if (url.startsWith("edd://inf_issue_reload"))
				return 9;
			if (url.startsWith("edd://"))
				return -1;
		}
		return 0;
	}
		
	/**
	 * Also caches the screen size in screenWidth and screenHeight as a side effect. The icon is
	 * 128 px square when the longer screen side is under 1000 px, otherwise 256, e.g. 800x1280
	 * gives 256.
	 */
	final Drawable getAppIcon() {
		    DisplayMetrics dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
		    screenWidth = dm.widthPixels;
		    screenHeight = dm.heightPixels;
		    
		    int targetSize = (Math.max(screenWidth, screenHeight) < 1000 ? 128 : 256 );
		    
		    Bitmap result = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.specific_app_icon), targetSize, targetSize, true);
		    BitmapDrawable drawable = new BitmapDrawable(result);
		    return drawable;    
	}	
	
	
	String loadString(int id) { 
		return getResources().getString(id);
	} 
	
	
	/**
	 * Sleeps in 50 ms steps until more than limit ms have passed or closing is set, e.g. limit 120
	 * sleeps at 0, 50 and 100 and stops at 150.
	 */
	public static void waitMillis(long limit) {
		long startTime = 0;
		while (!closing && startTime < limit + 1) {
			SystemClock.sleep(50);
			startTime += 50;
		}
	}
	
	
	/**
	 * Stores a readable summary under the edition id in the "Download" preferences, e.g. 12.5 and
	 * 3.2 become "12.50 MB @ 3.20 Mbps".
	 */
	void saveDownloadSpeed(float sizeMb, float speedMbps) {
		SharedPreferences preferences = getSharedPreferences("Download", Context.MODE_PRIVATE);
		String key = Integer.toString(editionId);
		preferences.edit().putString(key, String.format("%.2f", sizeMb) + " MB @ " + String.format("%.2f", speedMbps) + " Mbps").commit();
	}
	
	
	void trackAnalytics(String url) {
		String value = null;
		String[] parts = url.replace("edd://analytics".concat("/"), "").split("/");
		if (parts.length >= 3) {
			String trackerId = parts[0];
			if (trackerId.length() != 0) {
				String hitType = parts[1];
				String action;
				String category;
				String label;
				if (hitType.equals("pageview")) {
					try {
						action = URLDecoder.decode(parts[2], "UTF-8");
						category = null;
						label = null;
					}
					catch (UnsupportedEncodingException e) {
						action = parts[2];
						category = null;
						label = null;
					}
				}
				else {
					// Hit types other than pageview and event are dropped. For an event, parts 2
					// to 5 are category, action, label and value, e.g. ".../T1/event/Cat/Act"
					// gives category Cat, action Act, label and value null.
					if (!hitType.equals("event"))
						return;
					
					try {
						category = parts.length > 2 ? URLDecoder.decode(parts[2], "UTF-8") : null;
					}
					catch (UnsupportedEncodingException e) {
						category = parts[2];
					}
					try {
						action = parts.length > 3 ? URLDecoder.decode(parts[3], "UTF-8") : null;
					}
					catch (UnsupportedEncodingException e) {
						action = parts[3];
					}
					try {
						label = parts.length > 4 ? URLDecoder.decode(parts[4], "UTF-8") : null;
					}
					catch (UnsupportedEncodingException e) {
						label = parts[4];
					}
					try {
						if (parts.length > 5)
							value = URLDecoder.decode(parts[5], "UTF-8");
					}
					catch (UnsupportedEncodingException e) {
						value = parts[5];
					}
				}
				// The array order hitType, category, action, label, value is what the task
				// receives; for a pageview only action is set.
				new AnalyticsTrackTask(this, trackerId).execute(new String[]{hitType, category, action, label, value});
			}
		}
	}
	
	
	/**
	 * With withHack, about:blank is loaded first, so currentUrl is navigated to afresh rather than
	 * reloading the same entry.
	 */
	private void reloadPage(boolean withHack) {
		if (withHack)
			webView.loadUrl("about:blank");
		
		webView.loadUrl( currentUrl );
	}
	
	
	/**
	 * Returns 0 when nothing is stored for this edition; onCreate treats any non-zero count as a
	 * downloaded edition.
	 */
	final int getDownloadedCount() {
		SharedPreferences preferences = getSharedPreferences("Downloaded", Context.MODE_PRIVATE);
		String key = Integer.toString(editionId);
		return preferences.getInt(key, 0);
	}
	
	
	/**
	 * Turns a text file into content for a JavaScript string literal, with each line escaped and
	 * followed by the two characters backslash and n. Any IOException gives an empty string.
	 */
	private static String readEscapedFile(String fileName) {
        InputStream fIn;
        String result = ""; 
        
        try {
        	File file = new File(fileName);
        	
        	fIn = new FileInputStream(file);         
            BufferedReader in = new BufferedReader(new InputStreamReader(fIn));
            StringBuilder value = new StringBuilder();
            
            boolean eof = false;
            
            do {
                String line = in.readLine();
            	eof = (line == null);
            	
                if (line != null) {
                	// Backslashes are doubled first; otherwise the backslashes added before quotes
                	// would be doubled too, e.g. a"b becomes a\"b.
                	line = line.replace("\\","\\\\").replace("\"", "\\\"").replace("'", "\\'");
                	value.append( line + "\\n");
                }
            } while (!eof);
            
    		in.close();
    		fIn.close();
        	return value.toString();
        }
        catch (IOException eject) {
        	return result;
        }   
	}
	
	
	private static boolean isInsideDirectory(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			// Appending the separator keeps a sibling such as ".../inf2/x" from matching
			// ".../inf", and it excludes the base directory itself. Canonical paths resolve ".."
			// before comparing.
			return file.getCanonicalPath().startsWith(basePath + File.separator);
		}
		catch (IOException e) {
			return false;
		}
	}
	
	
	/**
	 * Clearing the cache writes 0 here, and onCreate reads a non-zero count to take the local
	 * start page.
	 */
	void saveDownloadedCount(int count) {
		SharedPreferences preferences = getSharedPreferences("Downloaded", Context.MODE_PRIVATE);
		String key = Integer.toString(editionId);
		preferences.edit().putInt(key, count).commit();
	}
	
	
	void loadFileIntoPage(String url) {
		String[] params = null;
		try {
			// The whole URL is decoded before splitting; a malformed escape throws
			// IllegalArgumentException and leaves params null, so nothing is run.
			params = URLDecoder.decode(url, "UTF-8").replace("edd://load/?url=", "").split("&");
		}
		catch (UnsupportedEncodingException | IllegalArgumentException e) {
		}
		
		if (params != null && params.length == 2) {
			String infDirectory = ResourceCache.getBookDirectory(editionId) + "/inf";
			String filePath = infDirectory + "/" + params[0];
			// A path that resolves outside the inf directory, e.g. through "..", is never read,
			// and the callback then gets an empty string.
			String content = isInsideDirectory(new File(infDirectory), new File(filePath)) ? readEscapedFile(filePath) : "";
			String script = params[1].replace("cb=", "").replace("[[FILECONT]]", content);
			// evaluateJavascript exists only from KitKat; earlier versions run the script through
			// a javascript: URL.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				webView.evaluateJavascript(script, null);
			}
			else {
				webView.loadUrl("javascript:" + script);
			}
		}
	}
	
	
	void closeToolbarMenus() {
		sendAction("closetoolbarmenus");
	}
	
	
	/**
	 * Each action becomes a self-invoking script that calls appAction only when the page defines
	 * it as a function, so pages without it ignore the call.
	 */
	final void sendAction(String action) {
		String script = null;
		
		if (action.equals("issuedownloadcomplete")) {
			script = "(function (){if (typeof(appAction)==\"function\"){appAction(\"#ACTION\", #PARAMS)}})()".replace("#ACTION", "issuedownloadcomplete").replace("#PARAMS", "{}");
		}
		else
			if (action.equals("closetoolbarmenus")) {
				script = "(function (){if (typeof(appAction)==\"function\"){appAction(\"#ACTION\", #PARAMS)}})()".replace("#ACTION", "closetoolbarmenus").replace("#PARAMS", "{}");
			}
			else
				if (action.equals("issuedownloadprogress")) {
					// Progress is sent as a fraction, not a percentage, e.g. 3 of 12 parts gives
					// 0.25.
					float percents = (float)downloadedParts/(float)totalParts;
					script = "(function (){if (typeof(appAction)==\"function\"){appAction(\"#ACTION\", #PARAMS)}})()".replace("#ACTION", "issuedownloadprogress").replace("#PARAMS", "{ percents :" +Float.toString(percents) + ", update:true }");
				}
				
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript(script, null);
		}
		else {
			webView.loadUrl("javascript:" + script);
		}
	}
	
	
	/**
	 * Plain prefix match against the servers parsed from the local_server extra in onCreate.
	 */
	boolean isLocalServerUrl(String url) {
		for (Object server : localServers) {
			if (url.startsWith((String) server))
				return true;
		}
		return false;
	}
	
	
	void notifyDownloadComplete() {
		sendAction("issuedownloadcomplete");
	}
	
	
	/**
	 * Any failure, such as having no default notification sound, is swallowed and nothing is
	 * played.
	 */
	void playNotificationSound() {
		try {
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			RingtoneManager.getRingtone(getApplicationContext(), soundUri).play();
		}
		catch (Exception e) {
		}
	}
	
	
	void forceReload() {
		reloadPage(true);
	}
	
	
	void startDownload() {
		// A second request while a download runs only re-shows the existing dialog and re-enables
		// its Hide button, and no new threads are started.
		if (downloading) {
			progressDialog.show();
			progressDialog.show();
			progressDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
		}
		else {
			Log.d("eDitionPlayer.Player", "Download request started");
			webView.clearHistory();
			if (handler == null)
				handler = new Handler();
			
			progressDialog = null;
			downloadThread = null;
			stopRequested = false;
			downloadFailed = false;
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(loadString(R.string.download_message_start));
			// A single edition is titled with the app name. Otherwise the edition title is used,
			// with the cached thumbnail as icon when its path exists and the app icon when it
			// doesn't.
			if (allCount == 1) {
				progressDialog.setTitle(loadString(R.string.download_title) + " " + loadString(R.string.app_name));
				progressDialog.setIcon(getAppIcon());
			}
			else {
				progressDialog.setTitle(loadString(R.string.download_title) + " " + editionTitle);
				Counter thumbStats = new Counter();
				String thumbPath = ResourceCache.getCachedFilePath("null", editionId, 0, "thumb", versionId, false, thumbStats);
				if (thumbPath != null)
					progressDialog.setIcon(BitmapDrawable.createFromPath(thumbPath));
				else
					progressDialog.setIcon(getAppIcon());
			}
			progressDialog.setMessage(loadString(R.string.download_message_start));
			progressDialog.getWindow().setGravity(17);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgress(0);
			// The bar runs on a 0 to 100000 scale, finer than a percentage.
			progressDialog.setMax(100000);
			// Not cancelable, so only the Cancel and Hide buttons dismiss it.
			progressDialog.setCancelable(false);
			progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, loadString(R.string.cancel), new CancelDownloadListener(this));
			progressDialog.setButton(AlertDialog.BUTTON_NEUTRAL, loadString(R.string.hide), new HideDialogListener(this));
			progressDialog.setOnShowListener(new DisableButtonOnShowListener(this));
			progressDialog.show();
			
			// These counters are reset before either thread starts, so the workers never see
			// values left from an earlier run; downloadStats is reused across runs.
			downloading = true;
			downloadedParts = 0;
			stopRequested = false;
			if (downloadStats == null)
				downloadStats = new Counter();
			downloadStats.value = 0;
			startTime = SystemClock.uptimeMillis();
			lastProgress = 0;
			
			downloadThread = new Thread(new DownloadTask2(this), "***downloadPublication");
			downloadThread.setPriority(Thread.NORM_PRIORITY);
			downloadThread.start();
			
			// Runs at minimum priority beside the normal-priority download thread.
			Thread feedbackThread = new Thread(new ProgressPollRunnable(this));
			feedbackThread.setName("***UserExpirience");
			feedbackThread.setPriority(Thread.MIN_PRIORITY);
			feedbackThread.start();
		}
	}
	
	
	void showClearCacheDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(loadString(R.string.clear_publication_cache_title));
		dialog.setMessage(loadString(R.string.clear_publication_cache_msg));
		dialog.setIcon(getAppIcon());
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, loadString(R.string.yes_capitalized), new ClearCacheClickListener(this, dialog));
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, loadString(R.string.no_capitalized), new NoOpClickListener(this));
		dialog.show();
	}
	
	
	void markCacheCleared() {
		cacheCleared = true;
	}
	
	
	/**
	 * Resets the downloaded count and the stored version to 0 and sets resultCode, which finish
	 * returns to the caller.
	 */
	void clearCache() {
		Log.d("eDitionPlayer.Player", "Infinity.clearCache.Start ...");
		saveDownloadedCount(0);
		String bookPath = Environment.getExternalStorageDirectory() + ResourceCache.ROOT + editionId;
		File deletedDir = new File(bookPath + ".deleted");
		// Any leftover ".deleted" directory from an earlier run is removed first, so the rename
		// target is free.
		if (deletedDir.exists())
			Common.deleteRecursively(deletedDir);
		
		// rename first so the old content disappears at once, then delete it
		new File(bookPath).renameTo(deletedDir);
		if (deletedDir.isDirectory())
			Common.deleteRecursively(deletedDir);
		
		SharedPreferences preferences = getSharedPreferences("Versions", Context.MODE_PRIVATE);
		String key = Integer.toString(editionId);
		preferences.edit().putInt(key, 0).commit();
		resultCode = 1000001;
		Log.d("eDitionPlayer.Player", "Infinity.clearCache.End");
	}
	
	
	@Override
	public void finish() {
		Log.d("eDitionPlayer.Player", "Infinity.finish");
		finished = true;
		// Setting the static closing flag ends any waitMillis loop still running in background
		// threads. The result intent carries the edition id with resultCode, e.g. 1000001 after
		// clearCache.
		closing = true;
		Intent returnIntent = new Intent();
		returnIntent.putExtra("id", editionId);
		setResult(resultCode, returnIntent);     
		super.finish();
	}
	
	
    /**
     * Only applies the slide transition; the result itself is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    
    @Override
	public void onBackPressed() {
	    // Goes back inside the WebView when there is history and the current entry index isn't 1;
	    // otherwise the default back handling runs.
	    if(webView.canGoBack() && (webView.copyBackForwardList().getCurrentIndex() != 1)) {
	        webView.goBack();
	    } else {
	        super.onBackPressed();
	    }
	}
	
	
		
		

		@Override
		public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.infinity);
		    
		    Log.d("eDitionPlayer.Player", "Infinity.start");
		    finished = false;
		    // closing is static and may still be true from a previous instance, so it must be
		    // cleared before any download waits on it.
		    closing = false;

		    Intent intent = getIntent();

		    editionId = intent.getIntExtra("paramEditionId", 0);
		    allCount = intent.getIntExtra("paramAllCount", 1);
		    versionId = intent.getIntExtra("paramVersionId", 0);
		    editionTitle = intent.getStringExtra("paramEditionTitle");
		    downloadHtml = intent.getStringExtra("paramDownloadHTML");

		    offlineMode = intent.getBooleanExtra("paramOfflineMode", true);
		    // Offline mode, which is the default when the extra is missing, or any earlier
		    // download switches to the local start page; an empty or missing file shows a dialog
		    // whose OK button finishes the activity.
		    if ((offlineMode) || (getDownloadedCount() != 0)) {
		    	Log.d("eDitionPlayer.Player", "Infinity.offline");
		    	File file = new File(ResourceCache.getBookDirectory(editionId) + "/inf/start.html");
				
		    	if (file.exists() && (file.length() > 0))
		      		this.currentUrl = "file://" +ResourceCache.getBookDirectory(editionId) + "/inf/start.html";
		    	else {
		    		currentUrl ="about:blank";
				    AlertDialog localAlertDialog = new AlertDialog.Builder(this).create();
				    localAlertDialog.setIcon(getAppIcon());
				    localAlertDialog.setCancelable(false);
				    localAlertDialog.setTitle(loadString(R.string.offline_mode_upper));
				    localAlertDialog.setMessage(loadString(R.string.unavailable_content_offline));
				    localAlertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok), new FinishOnClickListener(this));
				    localAlertDialog.show();
		    	}
		    }
		    else
		       	currentUrl = intent.getStringExtra("URL");
		    
		    localServers = new ArrayList();
		    // The list is split on "|", and empty entries are dropped, e.g. "a||b" gives a and b.
		    String[] servers = intent.getStringExtra("local_server").split("\\|");
		    for (int i=0; i<servers.length; i++) {
		        if (!servers[i].equals(""))
		      		localServers.add(servers[i]);
		    }
			
		    actionCallback = defaultCallback;
		    webView = ((WebView)findViewById(R.id.webViewInfinity));
		    webView.setLayerType(2, null);
		    WebSettings settings = webView.getSettings();
		    settings.setJavaScriptEnabled(true);
		    settings.setJavaScriptCanOpenWindowsAutomatically(true);
		    if (Build.VERSION.SDK_INT < 18)
		      settings.setPluginState(WebSettings.PluginState.ON);
		    
		    settings.setUseWideViewPort(true);
		    settings.setLoadWithOverviewMode(true);
		    
		    if (Build.VERSION.SDK_INT >= 17)
		      settings.setMediaPlaybackRequiresUserGesture(false);
		    
		    InfinityWebClient webClient = new InfinityWebClient(this);
		    
		    cacheCleared = false;
		    webView.setWebViewClient(webClient);
		    webView.setWebChromeClient(new WebChromeClient());
		    // Passing false clears only the in-memory cache and keeps disk files.
		    webView.clearCache(false);
		    webView.clearHistory();
		    
		    stopRequested = false;
		    reloadPage(false);		    
		}


	  protected void onDestroy()
	  {
	    super.onDestroy();
	  }


}
