package com.quavaren.player.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.element.AnimatedView;
import com.quavaren.player.element.PageSelectListener;
import com.quavaren.player.element.PhotoGalleryElement;
import com.quavaren.player.model.Counter;
import com.quavaren.player.util.Common;
import com.quavaren.player.views.ViewAnimatorEx;
import com.landrover.officialmagazine.R;

/**
 * Page viewer activity that builds the toolbar and context menus, runs the publication download
 * with a progress dialog, and restores the page on resume.
 */
public class Player extends FragmentActivity implements View.OnTouchListener {

	int pageLimit;
	int downloadMode;
	int elapsedCount;
	int[] contentIds;
	private String[] contentTitles;
	private boolean autoOpened;
	boolean downloadFailed;
	boolean downloading;
	Thread downloadThread;
	int pageLoadInProgress;
	Counter downloadState;
	ImageView downloadButton;
	long downloadStartTime;
	ProgressBar loadProgress;
	ImageView bottomView;
	private int displayMode;
	private int allCount;
	int resultCode;
	public static boolean allowDownload;
	PageSelectListener gestureListener = new IndexChangeListener(this);
	
	static RelativeLayout[] pageLayouts;
	
	ImageView[] pageViews;
	
	static ViewAnimatorEx pageAnimator;

	static Matrix transformMatrix;

	boolean downloadStarted;

	public boolean busy;

	private float absMoveDeltaY;

	private long downTime;

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		switch (v.getId()) {
		case R.id.buttonTOC:
			// Each table-of-contents item uses the content id as its item id; contentTitles must
			// be at least as long as contentIds.
			for (int i = 0; i < contentIds.length; i++) {
				menu.add(Menu.NONE, contentIds[i], 0, contentTitles[i]);
			}
			break;
		default:
			// Toolbar and navigation items are offered only while the taskbar is not hidden.
			if (!hideTaskbar) {
				MenuItem mi = menu.add(Menu.NONE, 100000001, Menu.NONE, getLocalizedString(R.string.show_toolbar));
				mi.setIcon(android.R.drawable.ic_menu_agenda);
				mi = menu.add(Menu.NONE, 100000005, Menu.NONE, getLocalizedString(R.string.show_navigation));
				mi.setIcon(android.R.drawable.ic_menu_directions);
			}
			String capitalizedDownloadTitle;
			if (autoOpened) {
				capitalizedDownloadTitle = getLocalizedString(R.string.download_all_menu);
			}
			else {
				capitalizedDownloadTitle = getLocalizedString(R.string.download_capitalized);
			}
			// From API level 11 the app's own download drawable is used; older versions get the
			// system download icon.
			if (Build.VERSION.SDK_INT >= 11) {
	      MenuItem mi = menu.add(Menu.NONE, 100000004, Menu.NONE, capitalizedDownloadTitle);
	      mi.setIcon(R.drawable.download_menu);
			}
			else {
		      MenuItem mi = menu.add(Menu.NONE, 100000004, Menu.NONE, capitalizedDownloadTitle);
		      mi.setIcon(android.R.drawable.stat_sys_download);
			}
			// The notification toggle appears only when downloads are allowed and displayMode is
			// nonzero; mode 1 shows the disable label, any other mode the enable label.
			if (allowDownload && displayMode != 0) {
				MenuItem mi = menu.add(Menu.NONE, 1000000008, Menu.NONE, displayMode == 1 ? getLocalizedString(R.string.notifications_disable) : getLocalizedString(R.string.notifications_enable));
				mi.setIcon(android.R.drawable.stat_notify_chat);
			}
			MenuItem mi = menu.add(Menu.NONE, 100000002, Menu.NONE, getLocalizedString(R.string.clear_cache));
			mi.setIcon(android.R.drawable.ic_menu_delete);
			mi = menu.add(Menu.NONE, 100000003, Menu.NONE, getLocalizedString(R.string.about));
			mi.setIcon(android.R.drawable.ic_menu_info_details);
			// The view is unregistered after the default menu is built, so this context menu opens
			// only once per registration.
			unregisterForContextMenu(v);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Records that the options menu has been built.
		this.optionsMenuCreated = true;
		if (!hideTaskbar) {
			MenuItem mi = menu.add(Menu.NONE, 100000001, Menu.NONE, getLocalizedString(R.string.show_toolbar));
			mi.setIcon(android.R.drawable.ic_menu_agenda);
		}
		String capitalizedDownloadTitle;
		if (autoOpened) {
			capitalizedDownloadTitle = getLocalizedString(R.string.download_all_menu);
		}
		else {
			capitalizedDownloadTitle = getLocalizedString(R.string.download_capitalized);
		}
		if (Build.VERSION.SDK_INT >= 11) {
      MenuItem mi = menu.add(Menu.NONE, 100000004, Menu.NONE, capitalizedDownloadTitle);
      mi.setIcon(R.drawable.download_menu);
		}
		else {
	      MenuItem mi = menu.add(Menu.NONE, 100000004, Menu.NONE, capitalizedDownloadTitle);
	      mi.setIcon(android.R.drawable.stat_sys_download);
		}
		if (allowDownload && displayMode != 0) {
			MenuItem mi = menu.add(Menu.NONE, 1000000008, Menu.NONE, displayMode == 1 ? getLocalizedString(R.string.notifications_disable) : getLocalizedString(R.string.notifications_enable));
			mi.setIcon(android.R.drawable.stat_notify_chat);
		}
		MenuItem mi = menu.add(Menu.NONE, 100000002, Menu.NONE, getLocalizedString(R.string.clear_cache));
		mi.setIcon(android.R.drawable.ic_menu_delete);
		mi = menu.add(Menu.NONE, 100000003, Menu.NONE, getLocalizedString(R.string.about));
		mi.setIcon(android.R.drawable.ic_menu_info_details);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("eDitionPlayer.Player", "Player.Destroy start ...");

		if (pageAnimator != null) {
			pageAnimator.release();
		}
		final int ch = pageAnimator.getDisplayedChild();
		for (int j = pageLayouts[ch].getChildCount() - 1; j >= 0; j--) {
			if (pageLayouts[ch].getChildAt(j) instanceof PhotoGalleryElement) {
				((PhotoGalleryElement) pageLayouts[ch].getChildAt(j)).restartFlipping();
			}
			else if (pageLayouts[ch].getChildAt(j) instanceof AnimatedView) {
				pageLayouts[ch].getChildAt(j).clearAnimation();
			}
		}

		Log.d("eDitionPlayer.Player", "Player.Destroy end.");
		System.gc();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
		case 1000000008:
			// resultCode 1000005 is recorded before finishing, for the notification toggle.
			resultCode = 1000005;
			finish();
			return true;
		case 100000002:
			final AlertDialog clearCacheAlert = new AlertDialog.Builder(this).create();
			clearCacheAlert.setTitle(getLocalizedString(R.string.clear_publication_cache_title));
			clearCacheAlert.setMessage(getLocalizedString(R.string.clear_publication_cache_msg));
			clearCacheAlert.setIcon(createAppIcon());
			clearCacheAlert.setButton(AlertDialog.BUTTON_POSITIVE, getLocalizedString(R.string.yes_capitalized), new ClearCacheConfirmListener(this, clearCacheAlert));
			clearCacheAlert.setButton(AlertDialog.BUTTON_NEGATIVE, getLocalizedString(R.string.no_capitalized), new NoOpDialogListener(this));
			clearCacheAlert.show();
			return true;
		case 100000003:
			final Toast version = Toast.makeText(this, "Player version " + appVersion, Toast.LENGTH_LONG);
			version.setGravity(Gravity.TOP | Gravity.END, 0, 0);
			version.show();
			String cacheSize;
			// Directory size in bytes is shown in megabytes with two decimals, e.g. 5242880 bytes
			// gives "5.00 MB".
			cacheSize = String.format("%.2f", Common.directorySize(Environment.getExternalStorageDirectory() + ResourceCache.ROOT + editionId) / (1024.0f * 1024.0f))
			    + " MB";
			String savedPath = "";
			// The saved download path is appended only when it is not empty.
			if (!getSavedDownloadPath().equals("")) {
				savedPath = "\n\n" + getSavedDownloadPath();
			}
			final String buildInfo = aboutText.toString();
			final Toast copyright = Toast.makeText(this, buildInfo + "\n" + cacheSize + savedPath, Toast.LENGTH_LONG);
			copyright.setGravity(Gravity.BOTTOM | Gravity.START, 0, 0);
			copyright.show();
      Intent browser = new Intent(this, Browser.class);
      browser.putExtra("URL", "file:///android_asset/specific_about.html");
      browser.putExtra("local", "1");
      startActivity(browser);
      overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
			return true;
		case 100000001:
			hideThumbnailBar(true);
			return true;
		case 100000005:
			showNavigation();
			return true;
		case 100000004:
			// When the player was opened automatically, the download is not started here;
			// resultCode 1000002 is recorded and the activity finishes.
			if (autoOpened) {
				resultCode = 1000002;
				finish();
			}
			else {
				// A download is already running, so the existing dialog is shown again and its
				// Hide button re-enabled instead of starting a second thread.
				if (downloading) {
					progressDialog.show();
					progressDialog.show();
					progressDialog.getButton(DialogInterface.BUTTON3).setEnabled(true);
				}
				else {
					Log.d("eDitionPlayer.Player", "Download request started");
					// Disabling the button also hides the download menu item, because
					// onPrepareOptionsMenu checks downloadButton.isEnabled().
					downloadButton.setEnabled(false);
					progressDialog = null;
					downloadThread = null;
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getLocalizedString(R.string.download_message_start));
					if (allCount == 1) {
						progressDialog.setTitle(getLocalizedString(R.string.download_title) + " " + getLocalizedString(R.string.app_name));
						progressDialog.setIcon(createAppIcon());
					}
					else {
						progressDialog.setTitle(getLocalizedString(R.string.download_title) + " " + editionTitle);
						final Counter c = new Counter();
						// The thumbnail path can be null, in which case the app icon is used
						// instead.
						final String thumb = ResourceCache.downloadOtherResource("null", editionId, 0, "thumb", audioTrack, false, c);
						if (thumb != null) {
							progressDialog.setIcon(BitmapDrawable.createFromPath(thumb));
						}
						else {
							progressDialog.setIcon(createAppIcon());
						}
					}
					progressDialog.setMessage(getLocalizedString(R.string.download_message_start));
					progressDialog.getWindow().setGravity(Gravity.CENTER);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setProgress(0);
					// Mode 1 counts every page twice, so 10 pages give 20 steps.
					final int pages2Download = (downloadMode == 1) ? pageCount2 + pageCount2 : pageCount2;
					// Progress maximum is the page steps plus fixed steps and per-item weights,
					// e.g. pageCount2=10, mode 1, no galleries or videos, one content, two photos:
					// 20+2+1+1+0+1+1+16+8+2 = 52.
					int maxLimit = pages2Download + 2 + 1 + 1 + countGalleriesAndVideos() + 1 + 1 + 16 * countContents() + 4 * countPhotos() + 2
					    + (downloadMode == 2 ? pageCount2 : 0);
					progressDialog.setMax(maxLimit);
					progressDialog.setProgress(0);
					// The dialog cannot be dismissed with Back; only the Cancel and Hide buttons
					// close it.
					progressDialog.setCancelable(false);
					progressDialog.setButton(ProgressDialog.BUTTON2, getLocalizedString(R.string.cancel), new CancelDialogListener(this));
					progressDialog.setButton(ProgressDialog.BUTTON3, getLocalizedString(R.string.hide), new DialogDismissListener(this));
					progressDialog.setOnShowListener(new DialogShowListener(this));
					progressDialog.show();
					// Download state is reset before either thread starts, so the poller never
					// reads values left from an earlier run.
					downloading = true;
					pageLimit = 0;
					downloadFailed = false;
					downloadState.value = 0;
					downloadStartTime = SystemClock.uptimeMillis();
					elapsedCount = 0;
					loadProgress.setProgress(0);
					loadProgress.setVisibility(View.VISIBLE);
					downloadThread = new Thread(new PublicationDownloader(this), "***downloadPublication");
					downloadThread.setPriority(Thread.NORM_PRIORITY);
					downloadStarted = true;
					downloadThread.start();
					Thread poller = new Thread(new ProgressPollerTask(this));
					poller.setName("***UserExpirience");
					// The poller runs at minimum priority so it does not compete with the download
					// thread.
					poller.setPriority(Thread.MIN_PRIORITY);
					poller.start();
				}
			}

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		Log.d("eDitionPlayer.Player", "Player.Pause");
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		if (!hideTaskbar) {
			// The show-toolbar item is visible only while the controls are hidden.
			menu.findItem(100000001).setVisible(!isControlsVisible());
		}
		// The download item needs both an enabled download button and allowDownload.
		menu.findItem(100000004).setVisible(downloadButton.isEnabled() && allowDownload);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		Log.d("eDitionPlayer.Player", "Player.Resume");
		// A pending page other than -1 replays the current page selection before the activity
		// resumes.
		if (pendingPage != -1) {
			pageListener.onPageSelected(pageAnimator.getDisplayedChild(), currentPage);
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		Log.d("eDitionPlayer.Player", "Player.Start");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.d("eDitionPlayer.Player", "Player.Stop");
		// busy is set once the activity is no longer visible.
		busy = true;
		super.onStop();
	}

	public GalleryListener pageListener;

	private String appVersion;

	private StringBuilder aboutText;

	static int pendingPage;

	static int currentPage;

	int pageCount2;

	boolean hideTaskbar;

	int audioTrack;

	static int editionId;
	String editionTitle;

	boolean optionsMenuCreated;

	ProgressDialog progressDialog;

}
