package com.quavaren.player.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landrover.officialmagazine.R;
import com.quavaren.player.auth.Authenticator;
import com.quavaren.player.config.AppConfig;
import com.quavaren.player.coverflow.CoverFlow;
import com.quavaren.player.download.InfinityDownloader;
import com.quavaren.player.download.ProgressListener;
import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.error.BillingHelper;
import com.quavaren.player.error.InventoryQueryCallback;
import com.quavaren.player.error.Purchase;
import com.quavaren.player.gcm.GcmRegistrar;
import com.quavaren.player.grid.GridAdapter;
import com.quavaren.player.grid.GridItem;
import com.quavaren.player.list.IssueListAdapter;
import com.quavaren.player.model.Counter;
import com.quavaren.player.model.ItemInfo;
import com.quavaren.player.model.Layout;
import com.quavaren.player.model.SkinSpec;
import com.quavaren.player.util.Common;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The launcher: loads the library catalogue, shows its issues as a cover flow, a grid or a list,
 * and opens the chosen issue in Player, or in Infinity for an HTML edition.
 */
public class FrontEnd extends Activity {
	/** Read by worker threads: the screen is going away. */
	static volatile boolean exiting;
	/** While paused, error dialogs are not shown. */
	static boolean paused;
	static boolean suppressDialogs;
	/** The live screen, for the static calls of worker threads. */
	private static FrontEnd instance;

	Handler handler;
	ViewGroup rootLayout;
	View libraryView;
	View loadingView;
	TextView titleView;
	View readButton;
	View downloadButton;
	View deleteButton;
	View buyButton;
	Animation introAnimation;
	CoverFlow coverFlow;
	GridView gridView;
	ListView listView;
	GridAdapter coverAdapter;
	int coverWidth;
	int coverHeight;
	boolean largeCovers;

	PublicationIndex publicationIndex;
	/** Ids of the issues the reader hid: marked in the grid, left out of the list. */
	Set hiddenIssues = new HashSet();
	Integer selectedId;
	boolean inlineMode;
	View overlayLayout;
	View overlayImage;
	View pageView;
	ViewGroup contentLayout;
	UrlQueue downloadLinks = new UrlQueue(this);
	LoadedPackage packageInfo;
	/**
	 * -1 until a catalogue has been read; getAndParsePackageXML sets it to 0.
	 */
	int startState = -1;
	long startTime;
	Thread player;
	boolean purchasesEnabled;
	BillingHelper billingHelper;
	InventoryQueryCallback inventoryListener = new InventoryQueryListener(this);
	boolean recoverCorrupted;
	/**
	 * volatile: finishCheck writes it on the main thread and worker threads read it.
	 */
	volatile boolean downloadsAllowed;
	boolean autoDownload;
	boolean downloading;
	DownloadQueue downloadQueue;
	int introIndex;
	final IssuePanel sidePanel = new IssuePanel();
	Handler dialogHandler;
	android.app.ProgressDialog downloadDialog;
	/** Bytes received by the running download. */
	Counter progressListener = new Counter();
	boolean canceled;
	/** The queue's place and end. */
	int downloadIndex;
	int downloadCount;
	/** The issue being downloaded, of how many, and the files done and failed. */
	int downloadedCount;
	int totalCount;
	int progressCount;
	int failedCount;
	/** Download all: the issues done, whatever their result. */
	int completedCount;
	final DownloadAllListener pageListener = new DownloadAllListener();
	/** Download all's downloader of HTML editions, stopped by Cancel. */
	InfinityDownloader loader;
	/** Download all reads each edition XML with a Player made for that (parseEntry). */
	Player entryParser;
	int downloadProgress;
	Runnable progressUpdater = new DownloadProgressUpdater(this);
	ProgressListener downloadListener = new DownloadCounterListener(this);

	Runnable hideIntroTask;
	Runnable introFlipRunnable;
	Runnable packageLoadedRunnable;
	Runnable retryTask;

	/** 1 cover flow, 2 grid, 3 list; saved as "Last"/"ViewMode". */
	int viewMode = 1;
	int selectedIndex;
	int lastIssueId;
	Object selectedIssue;
	Object selectedGroup;
	String selectedGroupName;
	boolean online;
	/** The device and app details an error report carries. */
	String debugInfo;
	GcmRegistrar gcmRegistrar;
	/** 1 push notifications on, 2 off; handed to Player, which offers the other. */
	int notificationState;

	/** The app login: its form, and the user whose library is shown. */
	static final String LOGIN_URL = "http://public.player.example/requests/android_preview.asp";
	View loginPanel;
	TextView usernameField;
	TextView passwordField;
	View progressView;
	View logoView;
	boolean loginRequired;
	boolean autoLogin;
	String savedUsername;
	String savedPassword;
	/** The last login reply, for the diagnostics report. */
	String lastAuthResponse;
	/** The editions of the logged-in user's library, "*" for all. */
	String userEditions;
	UrlQueue urlQueue = new UrlQueue(this);
	/** The issues' login sites and the credentials that passed there; download all signs in with them. */
	UrlQueue loginSiteList = new UrlQueue(this);
	/** A task a dialog confirms (ActionClickListener) or cancels (DismissCancelListener). */
	AsyncTask pendingAction;
	CharSequence errorMessage;
	/** The library's screens: cover flow, grid and list. */
	ViewGroup container;
	final Dialogs dialogs = new Dialogs();
	Runnable refreshRunnable;
	int currentIssueId;
	/** The issue waiting for its PIN or login, and how it is then opened. */
	int currentIssue;
	int openMode;
	/** Issues whose login passed in this session. */
	final Set authorizedIds = new HashSet();

	/** The selected issue's title and buttons. */
	final class IssuePanel {
		void refresh() {
			openIssue(currentPosition());
		}

		/** The notification item of the options menu follows the state. */
		void update() {
			invalidateOptionsMenu();
		}
	}

	/** Download all's progress: an issue done, all done, and the counters set back when its dialog goes. */
	final class DownloadAllListener {
		void onPageDownloaded(int id, int type) {
			publicationIndex.entries[publicationIndex.indexOfId(id)].downloaded = isIssueDownloaded(id);
		}

		void onDownloadComplete() {
			downloadQueue.finish();
		}

		void reset() {
			resetDownloadProgress();
		}
	}

	/** The dialog on screen that its buttons close. */
	final class Dialogs {
		AlertDialog shown;

		void close() {
			if (shown != null) {
				shown.dismiss();
			}
		}
	}

	/** The catalogue file that was read. */
	static final class LoadedPackage {
		final File file;

		LoadedPackage(File file) {
			this.file = file;
		}
	}

	/**
	 * Finds the views and wires their listeners, restores the last view mode and issue, then logs
	 * in with saved credentials or loads the catalogue.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// verifyPurchase and updateCoverStatus reach the screen through this static; a newer
		// screen replaces it.
		instance = this;
		// The static flag outlives an earlier screen's onDestroy, so a new screen clears it.
		exiting = false;
		setContentView(R.layout.frontend);
		handler = new Handler();
		dialogHandler = handler;
		startTime = SystemClock.uptimeMillis();
		rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
		libraryView = findViewById(R.id.libraryView);
		container = (ViewGroup) libraryView;
		loadingView = findViewById(R.id.progressLoading);
		titleView = (TextView) findViewById(R.id.textIssueTitle);
		readButton = findViewById(R.id.buttonRead);
		downloadButton = findViewById(R.id.buttonDownload);
		deleteButton = findViewById(R.id.buttonDelete);
		buyButton = findViewById(R.id.buttonBuy);
		coverFlow = (CoverFlow) findViewById(R.id.coverFlow);
		gridView = (GridView) findViewById(R.id.gridView);
		listView = (ListView) findViewById(R.id.listView);
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Screens 1200 px wide or more count as large.
		largeCovers = metrics.widthPixels >= 1200;
		// Three covers across at 3:4. A 1080 px screen gives 360 x 480. Multiplying before
		// dividing rounds the height only once.
		coverWidth = metrics.widthPixels / 3;
		coverHeight = coverWidth * 4 / 3;
		introAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		final View.OnClickListener buttons = new ViewClickListener(this);
		readButton.setOnClickListener(buttons);
		downloadButton.setOnClickListener(buttons);
		buyButton.setOnClickListener(buttons);
		deleteButton.setOnClickListener(buttons);
		findViewById(R.id.buttonList).setOnClickListener(buttons);
		findViewById(R.id.buttonCoverFlow).setOnClickListener(new ResetXyClickListener(this));
		findViewById(R.id.buttonGrid).setOnClickListener(new ResetBClickListener(this));
		findViewById(R.id.buttonWebsite).setOnClickListener(new OpenUrlClickListener(this));
		findViewById(R.id.buttonNews).setOnClickListener(new OpenBrowserClickListener(this));
		findViewById(R.id.buttonRefresh).setOnClickListener(new RefreshClickListener(this));
		findViewById(R.id.buttonMenu).setOnClickListener(new OptionsMenuClickListener(this));
		titleView.setOnLongClickListener(new ErrorReportSender(this));
		findViewById(R.id.introFlip).setOnClickListener(new BrowserClickListener(this));
		loginPanel = findViewById(R.id.loginPanel);
		usernameField = (TextView) findViewById(R.id.editUsername);
		passwordField = (TextView) findViewById(R.id.editPassword);
		progressView = findViewById(R.id.progressLogin);
		logoView = findViewById(R.id.introFlip);
		findViewById(R.id.buttonUserLibrary).setOnClickListener(buttons);
		findViewById(R.id.buttonLogin).setOnClickListener(buttons);
		findViewById(R.id.buttonUnlock).setOnClickListener(new ShowPanelClickListener(this));
		coverFlow.setOnLongClickListener(new LongClickListener(this));
		titleView.setOnClickListener(new FrontEndButtonListener(this));
		coverFlow.setOnItemSelectedListener(new ItemSelectionListener(this));
		coverFlow.setOnItemClickListener(new ItemClickListener(this));
		listView.setOnItemClickListener(new ItemIdClickListener(this));
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));
		hideIntroTask = new HideIntroTask(this);
		introFlipRunnable = new IntroAnimationStarter(this);
		packageLoadedRunnable = new PostLoadRunnable(this);
		refreshRunnable = packageLoadedRunnable;
		retryTask = new FrontEndCheckTask(this);
		downloadQueue = new DownloadQueue(new DownloadController(this));
		// The defaults are the cover flow and issue 0 when none was opened.
		viewMode = getSharedPreferences("Last", MODE_PRIVATE).getInt("ViewMode", 1);
		lastIssueId = getSharedPreferences("Last", MODE_PRIVATE).getInt("Issue", 0);
		online = Common.isNetworkAvailable(this);
		debugInfo = "Device: " + android.os.Build.MODEL + ", Android " + android.os.Build.VERSION.RELEASE;
		gcmRegistrar = new GcmRegistrar(this);
		gcmRegistrar.listener = new GcmRegistrationListener(this);
		// A stored, non-empty registration id means push is on (1); otherwise the state is 2.
		notificationState = getSharedPreferences("GCM", MODE_PRIVATE).getString("gcm_reg_id", "").length() > 0 ? 1 : 2;
		savedUsername = getSharedPreferences("Login", MODE_PRIVATE).getString("user", null);
		savedPassword = getSharedPreferences("Login", MODE_PRIVATE).getString("password", null);
		autoLogin = savedUsername != null;
		// Saved credentials log in first. Without them, the catalogue download starts on its own
		// thread, off the main thread.
		if (autoLogin) {
			usernameField.setText(savedUsername);
			passwordField.setText(savedPassword);
			loginRequired = true;
			progressView.setVisibility(View.VISIBLE);
			new AuthenticateTask(this).execute(new Integer[] {Integer.valueOf(0)});
		} else {
			new Thread(new PackageXmlLoader(this), "getAndParsePackageXML").start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Worker threads read this static to stop.
		exiting = true;
		super.onDestroy();
	}

	String getLocalizedString(int id) {
		return getResources().getString(id);
	}

	Drawable getAppIcon() {
		return getResources().getDrawable(R.drawable.specific_app_icon);
	}

	/**
	 * Fetches the catalogue into its cache file (the cached copy serves when that fails) and
	 * reads it: 0 when it lists issues, -3 when there is no catalogue, -1 when it can't be read,
	 * -2 when it is empty.
	 */
	int getAndParsePackageXML(boolean refresh) throws Exception {
		// The cache file's name is hashed; clearCache builds the same path and must stay in step
		// with it.
		final File file = new File(Environment.getExternalStorageDirectory() + ResourceCache.ROOT + "misc/" + Common.md5Hex("package.dump"));
		// A cancelled or failed download leaves the flag set; the catalogue load starts clear, as the downloads do.
		ResourceCache.cancelled = false;
		// A refresh drops the cached copy first, so a failed fetch then gives -3 instead of the
		// old catalogue.
		if (refresh) {
			file.delete();
		}
		ResourceCache.downloadFromUrl(AppConfig.packageUrl, file.getPath(), null);
		// File.length is 0 for a file that does not exist, so a missing download and an empty one
		// both land here.
		if (file.length() <= 0) {
			return -3;
		}
		final NodeList issues;
		try {
			// Only a parse error maps to -1; an I/O error is thrown to the caller.
			issues = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("issue");
		} catch (org.xml.sax.SAXException e) {
			return -1;
		}
		if (issues.getLength() == 0) {
			return -2;
		}
		final PublicationIndex index = new PublicationIndex(this, issues.getLength());
		for (int i = 0; i < issues.getLength(); i++) {
			final Element issue = (Element) issues.item(i);
			final PublicationEntry entry = index.entries[i];
			// A missing numeric attribute reads as an empty string, and parseInt throws on it out
			// of this method.
			entry.id = Integer.parseInt(issue.getAttribute("id"));
			entry.kind = Integer.parseInt(issue.getAttribute("kind"));
			entry.status = Integer.parseInt(issue.getAttribute("status"));
			entry.version = Integer.parseInt(issue.getAttribute("version"));
			entry.pageCount = Integer.parseInt(issue.getAttribute("pages"));
			entry.title = issue.getAttribute("title");
			entry.name = entry.title;
			entry.date = issue.getAttribute("date");
			entry.code = entry.date;
			entry.description = issue.getAttribute("description");
			entry.project = issue.getAttribute("project");
			entry.edition = issue.getAttribute("edition");
			entry.url = issue.getAttribute("url");
			entry.folder = issue.getAttribute("cover");
			entry.thumbnail = issue.getAttribute("thumb");
			entry.size = entry.thumbnail;
			entry.productId = issue.getAttribute("productId");
			// null when absent; read and downloadIssue treat null as no login.
			entry.loginUrl = issue.hasAttribute("login") ? issue.getAttribute("login") : null;
			// Anything but "true", ignoring case, is false, a missing attribute included.
			entry.locked = Boolean.parseBoolean(issue.getAttribute("locked"));
			entry.downloaded = isIssueDownloaded(entry.id);
			// The id is boxed, so hiddenIssues must hold Integer ids.
			entry.hidden = hiddenIssues.contains(entry.id);
			index.ids.add(entry.id);
			index.indexByName.put(entry.name, i);
		}
		// The index is assigned only after every entry is filled.
		publicationIndex = index;
		packageInfo = new LoadedPackage(file);
		startState = 0;
		buildGrid();
		player = new Thread(new BackgroundCoverDownloadTask(this), "backgroundCoverDownload");
		// The thumbnails follow in the background once downloads are allowed.
		new Thread(new BackgroundThumbsDownloadTask(this), "backgroundThumbsDownload").start();
		// The check runs on the main thread after this worker returns.
		handler.post(retryTask);
		if (billingHelper == null) {
			// The store is asked once which issues are bought; a failed setup turns buying off.
			purchasesEnabled = true;
			handler.post(new BillingSetupTask(this));
		}
		return 0;
	}

	/** Called once the start-up checks ran: covers may now be fetched. */
	void finishCheck() {
		downloadsAllowed = true;
		loadingView.setVisibility(View.GONE);
	}

	int getCurrentScreen() {
		return viewMode;
	}

	/** Shows the library as a cover flow (1), a grid (2) or a list (3), and saves the choice. */
	void showScreen(int screen, int x, int y) {
		final boolean changed = screen != viewMode;
		viewMode = screen;
		coverFlow.setVisibility(screen == 1 ? View.VISIBLE : View.GONE);
		gridView.setVisibility(screen == 2 ? View.VISIBLE : View.GONE);
		listView.setVisibility(screen == 3 ? View.VISIBLE : View.GONE);
		if (screen == 1) {
			coverFlow.setAdapter(new CoverGalleryAdapter(this, this));
			coverFlow.setSelection(selectedIndex);
		} else if (screen == 2) {
			buildGrid();
			gridView.setAdapter(coverAdapter);
		} else {
			listView.setAdapter(new IssueListAdapter(this, publicationIndex.toLibraryItems(false)));
		}
		// Only a real change is saved, and on its own thread, since it writes preferences.
		if (changed) {
			new Thread(new SaveViewModeTask(this), "saveViewMode").start();
		}
	}

	/** Builds the grid's items once the catalogue is read; the cover flow and list read the index. */
	private void buildGrid() {
		final ArrayList items = new ArrayList();
		for (PublicationEntry entry : publicationIndex.entries) {
			// The version is part of the cover's file name, so a new version needs a new cover
			// file.
			final String cover = Environment.getExternalStorageDirectory() + ResourceCache.ROOT + "covers/" + entry.id + ".cover." + entry.version;
			// Cover state: 2 for sale (status 3), which wins over downloaded (1); otherwise 0.
			items.add(new GridItem(entry.title, entry.date, cover, entry.folder, entry.id, entry.version, entry.status == 3 ? 2 : entry.downloaded ? 1 : 0, false, entry.hidden));
		}
		coverAdapter = new GridAdapter(this, items);
		coverAdapter.setListener(new IssueGridListener(this));
	}

	/**
	 * The shared button listener's dispatch by view id.
	 */
	void handleViewClick(int viewId) {
		if (viewId == R.id.buttonList) {
			showScreen(3, 0, 0);
		} else if (viewId == R.id.buttonUserLibrary) {
			showLoginForm();
		} else if (viewId == R.id.buttonLogin) {
			progressView.setVisibility(View.VISIBLE);
			new AuthenticateTask(this).execute(new Integer[] {Integer.valueOf(0)});
		} else if (viewId == R.id.buttonDelete) {
			deleteIssue(currentPosition());
		} else if (viewId == R.id.buttonBuy) {
			buyMagazine(publicationIndex.entries[currentPosition()]);
		} else if (viewId == R.id.buttonRead) {
			read(currentPosition());
		} else if (viewId == R.id.buttonDownload && !downloading) {
			// A queue of one: position 4 gives downloadIndex 4 and downloadCount 5.
			downloadIndex = currentPosition();
			downloadCount = downloadIndex + 1;
			autoDownload = true;
			downloadQueue.next();
		}
	}

	/** Starts buying an issue for sale; without the store's billing service it says so. */
	void buyMagazine(PublicationEntry issue) {
		if (!purchasesEnabled) {
			handler.post(new BillingUnavailableDialogTask(this));
			return;
		}
		billingHelper.launchPurchaseFlow(issue.productId, new PurchaseFinishedListener(this));
	}

	/** The purchase check: a purchase counts only with the store's signature for the app's key. */
	static boolean verifyPurchase(Purchase purchase) {
		// false while no screen or billing helper exists.
		return instance != null && instance.billingHelper != null && instance.billingHelper.verify(purchase);
	}

	void disableBilling() {
		purchasesEnabled = false;
		handler.post(new BillingUnavailableDialogTask(this));
	}

	void finishLoading() {
		loadingView.setVisibility(View.GONE);
	}

	/** The library shown again with the issues' purchase states. */
	void onRefresh() {
		refreshLibrary();
	}

	/** Download all: the issues not downloaded yet, in turn, by DownloadTask. */
	void prepareDownloadAll() {
		// 0 when every issue is already downloaded.
		totalCount = 0;
		for (PublicationEntry entry : publicationIndex.entries) {
			if (!entry.downloaded) {
				totalCount++;
			}
		}
	}

	void resetDownloadProgress() {
		downloadIndex = 0;
		downloadedCount = 0;
		completedCount = 0;
		progressCount = 0;
		failedCount = 0;
		downloadProgress = 0;
	}

	/** Cancel: the running download and the rest of the queue stop. */
	void stopDownloadAll() {
		canceled = true;
		// Setting the end to the current place leaves the queue nothing further to take.
		downloadCount = downloadIndex;
	}

	/** Delete: the issue's downloaded files go, after a confirmation. */
	void deleteIssue(final int position) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getLocalizedString(R.string.clear_publication_cache_title));
		dialog.setMessage(getLocalizedString(R.string.clear_publication_cache_msg));
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getLocalizedString(R.string.yes_capitalized), new android.content.DialogInterface.OnClickListener() {
			public void onClick(android.content.DialogInterface d, int which) {
				// The whole issue folder goes, the edition XML with the pages.
				Common.deleteRecursively(new File(ResourceCache.getBookDirectory(publicationIndex.entries[position].id)));
				// An HTML copy's mark goes with it, as Infinity's own clear drops it.
				getSharedPreferences("Downloaded", MODE_PRIVATE).edit().remove(Integer.toString(publicationIndex.entries[position].id)).commit();
				publicationIndex.entries[position].downloaded = false;
				refreshLibrary();
				new ButtonStateListener(FrontEnd.this).onClick(d, which);
			}
		});
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getLocalizedString(R.string.no_capitalized), new DismissDialogListener(this));
		dialog.show();
	}

	/** Shows download all's dialog and starts DownloadTask and its progress poster. */
	void startDownloadAll() {
		// Posted, so the dialog and threads start on the main thread after the caller returns.
		handler.post(new Runnable() {
			public void run() {
				downloading = true;
				canceled = false;
				ResourceCache.cancelled = false;
				// A fresh counter, so the byte count starts at zero for this run.
				progressListener = new Counter();
				startTime = SystemClock.uptimeMillis();
				loader = new InfinityDownloader();
				entryParser = Player.editionParser(FrontEnd.this);
				showDownloadDialog(getLocalizedString(R.string.download_all_title));
				downloadDialog.setOnDismissListener(new DismissListener(FrontEnd.this));
				new Thread(new DownloadTask(FrontEnd.this, loader, true), "downloadAll").start();
				new Thread(new ProgressPoster(FrontEnd.this), "downloadProgress").start();
			}
		});
	}

	/** A pause point between page downloads, for the screen's threads. */
	static void throttle() {
		Thread.yield();
	}

	/** DownloadTask's last counts shown before the summary. */
	void onDownloadDone() {
		handler.post(progressUpdater);
	}

	/** Reads an issue's edition XML, that download all fetched, with Player's parser. */
	int parseEntry(int id, String url, String name, String key, SkinSpec skinSpec, String[] paths, Layout layout,
			String[] pageNames, ItemInfo item, boolean smallScreen) throws Exception {
		final Player reader = entryParser;
		reader.prepareEdition(id, url, layout.cells.length, item, smallScreen);
		final int result = reader.loadEdition(true);
		if (result == 0) {
			layout.cells = Player.book.cells;
			skinSpec.entries = reader.contents.entries;
			// Copies only as many names as both arrays hold. Surplus names are dropped, and
			// unfilled slots keep their values.
			System.arraycopy(reader.pageNames, 0, pageNames, 0, Math.min(pageNames.length, reader.pageNames.length));
			// paths needs at least two slots.
			paths[0] = reader.baseUrl;
			paths[1] = reader.baseUrl2;
		}
		return result;
	}

	/** The issue the buttons act on: the centred cover in the cover flow, else the last chosen. */
	int currentPosition() {
		// getSelectedItemPosition is -1 when nothing is selected; then the last chosen index
		// serves.
		return viewMode == 1 && coverFlow.getSelectedItemPosition() >= 0 ? coverFlow.getSelectedItemPosition() : selectedIndex;
	}

	boolean hasPendingDownload() {
		return downloading;
	}

	void endDownload() {
		downloading = false;
		autoDownload = false;
	}

	void selectNextDownload() {
		// Takes the current place, then advances: downloadIndex 4 selects issue 4 and leaves 5.
		selectedIndex = downloadIndex++;
	}

	/** Downloads the selected issue on a worker thread, with the progress dialog up. */
	void startNextDownload() {
		downloading = true;
		canceled = false;
		ResourceCache.cancelled = false;
		failedCount = 0;
		progressCount = 0;
		// The dialog's counts: issue downloadIndex of downloadCount.
		downloadedCount = downloadIndex;
		totalCount = downloadCount;
		progressListener = new Counter();
		startTime = SystemClock.uptimeMillis();
		showDownloadDialog(publicationIndex.entries[selectedIndex].title);
		// Copied, so the worker keeps this issue if the selection moves.
		final int index = selectedIndex;
		new Thread(new Runnable() {
			public void run() {
				if (downloadIssue(index, null, null, publicationIndex.entries[index].url) != 0) {
					failedCount++;
				}
				// Back on the main thread, where the queue's listener works with views.
				handler.post(new Runnable() {
					public void run() {
						downloadQueue.next();
					}
				});
			}
		}, "downloadIssue").start();
	}

	/** The progress dialog with Cancel (which also stops the HTML downloader) and Hide. */
	private void showDownloadDialog(String title) {
		downloadDialog = new android.app.ProgressDialog(this);
		downloadDialog.setTitle(title);
		downloadDialog.setMessage(getLocalizedString(R.string.download_message_start));
		downloadDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getLocalizedString(R.string.cancel), new CancelDownloadClickListener(this, loader));
		downloadDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getLocalizedString(R.string.hide), new HideDialogClickListener(this, downloadDialog));
		downloadDialog.show();
	}

	void updateDownloadProgress(int current, int total) {
		// Percent done: page 3 of 12 gives 25. total is at least 1, since only the page loop calls
		// this.
		downloadProgress = current * 100 / total;
		handler.post(new ProgressUpdater3(this));
	}

	/** Fetches the issue's edition XML and its pages into its folder; 0 when all arrived. */
	int downloadIssue(int index, String user, String password, String url) {
		final PublicationEntry entry = publicationIndex.entries[index];
		// An issue behind a login is downloaded for a user it admits.
		if (entry.loginUrl != null && user != null && authenticateUser(index, user, password, null) != 0) {
			return 1;
		}
		final File xml = new File(getXmlPath(entry.id));
		// The XML is written beside its final name and renamed only after every page arrived.
		// Until then, isIssueDownloaded stays false for a partial copy.
		if (!ResourceCache.downloadFromUrl("http://media.content-host.example/" + url, xml.getPath() + ".new", progressListener)) {
			return 1;
		}
		downloadListener.onItemDone(true);
		int failed = 0;
		// Pages are numbered from 1 to pageCount inclusive.
		for (int page = 1; page <= entry.pageCount; page++) {
			final String pageUrl = Player.buildRequestUrl("http://content.publisher.example/", "canvas.asp?p=" + page, entry.project, entry.edition);
			if (ResourceCache.downloadPageForThread(pageUrl, entry.id, page, false, progressListener) == null) {
				failed++;
			}
			downloadListener.onItemDone(true);
			updateDownloadProgress(page, entry.pageCount);
			handler.post(progressUpdater);
		}
		// Only a complete download marks the issue downloaded; a cancel leaves pages missing.
		if (failed == 0) {
			new File(xml.getPath() + ".new").renameTo(xml);
			entry.downloaded = true;
		}
		// The number of failed pages. The early returns give 1, so only 0 means complete.
		return failed;
	}

	/** Shows the issue at this position: its title and the buttons that apply to it. */
	void openIssue(int position) {
		selectedIndex = position;
		// setSelection is called only when the cover flow shows another issue.
		if (viewMode == 1 && coverFlow.getSelectedItemPosition() != position) {
			coverFlow.setSelection(position);
		}
		titleView.setText(publicationIndex.entries[position].title);
		updateActionButtons(publicationIndex.entries[position].status);
	}

	/** Type 3 is for sale: only buying applies; otherwise reading, and downloading or deleting. */
	void updateActionButtons(int type) {
		// Before a catalogue exists, nothing counts as downloaded.
		final boolean downloaded = publicationIndex != null && publicationIndex.entries[currentPosition()].downloaded;
		readButton.setEnabled(type != 3);
		downloadButton.setEnabled(type != 3 && !downloaded);
		deleteButton.setEnabled(type != 3 && downloaded);
		buyButton.setEnabled(type == 3);
	}

	/** Offers to hide the issue with this id, or to show it again. */
	void setSelected(int id) {
		final PublicationEntry entry = publicationIndex.entries[publicationIndex.indexOfId(id)];
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(entry.title);
		// The listener gets the state to set: hidden when the issue is shown now.
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(entry.hidden ? R.string.show : R.string.hide), new ToggleClickListener(this, !entry.hidden, Integer.valueOf(id)));
		dialog.show();
	}

	/** Cover flow: drawn again. */
	void resetLayout() {
		showScreen(viewMode, 0, 0);
	}

	/** Grid: its items made again, with the hidden marks. */
	void reloadContent() {
		showScreen(viewMode, 0, 0);
	}

	/** Reads the issue: from its last page when the reader chooses to continue. */
	private void read(int position) {
		selectedIndex = position;
		final int id = publicationIndex.entries[position].id;
		final PublicationEntry entry = publicationIndex.entries[position];
		// && binds before ||. The panel is needed for a locked issue without a remembered PIN, or
		// for one needing a login not passed this session.
		if (entry.locked && !getSharedPreferences("PIN", MODE_PRIVATE).getBoolean(Integer.toString(id), false)
				|| loginRequired && entry.loginUrl != null && !authorizedIds.contains(id)) {
			// The issue's PIN, or its login, first (ShowPanelClickListener, AuthCheckTask).
			currentIssue = position;
			openMode = 0;
			showPanel(false);
			return;
		}
		// No saved page, or page 1, opens from the start without asking.
		final int lastPage = getSharedPreferences("LastPage", MODE_PRIVATE).getInt(Integer.toString(id), 1);
		if (lastPage <= 1) {
			resetReading(this);
			return;
		}
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(publicationIndex.entries[position].title);
		dialog.setMessage(getString(R.string.continue_reading, lastPage));
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.continue_caption), new ConfirmClickListener(this));
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.start_over), new ResetClickListener(this));
		dialog.show();
		dialogs.shown = dialog;
	}

	static void resetReading(FrontEnd frontEnd) {
		new Thread(new CoverDownloadCheck(frontEnd, frontEnd, frontEnd.selectedIndex, 1), "openIssue").start();
	}

	static void continueReading(FrontEnd frontEnd) {
		final int id = frontEnd.publicationIndex.entries[frontEnd.selectedIndex].id;
		final int page = frontEnd.getSharedPreferences("LastPage", MODE_PRIVATE).getInt(Integer.toString(id), 1);
		new Thread(new CoverDownloadCheck(frontEnd, frontEnd, frontEnd.selectedIndex, page), "openIssue").start();
	}

	/** Opens the issue at this position at page requestId: Player for pages, Infinity for HTML. */
	void openDownloadedIssue(int index, int requestId) {
		final PublicationEntry entry = publicationIndex.entries[index];
		getSharedPreferences("Last", MODE_PRIVATE).edit().putInt("Issue", entry.id).commit();
		final Intent intent;
		// Kind 2 opens in Infinity. local_server pairs the URL up to its last '/'
		// ("a/b/index.html" gives "a/b/") with the downloaded copy's folder.
		if (entry.kind == 2) {
			// Links below the edition's folder, online or in the downloaded copy, stay in the edition.
			intent = new Intent(this, Infinity.class).putExtra("URL", entry.url).putExtra("paramDownloadHTML", entry.url)
					.putExtra("local_server", entry.url.substring(0, entry.url.lastIndexOf('/') + 1) + "|file://" + ResourceCache.getBookDirectory(entry.id) + "/inf/")
					.putExtra("paramOfflineMode", !online);
		} else {
			// paramFree is true for every status but 3, the issues for sale.
			intent = new Intent(this, Player.class).putExtra("paramPageId", requestId).putExtra("paramProject", entry.project)
					.putExtra("paramEdition", entry.edition).putExtra("paramAllPages", entry.pageCount)
					.putExtra("paramUniqueId", entry.id).putExtra("paramEditionXML", entry.url)
					.putExtra("paramFree", entry.status != 3).putExtra("paramNotifications", notificationState);
		}
		intent.putExtra("paramEditionId", entry.id).putExtra("paramEditionTitle", entry.title)
				.putExtra("paramVersionId", entry.version).putExtra("paramAllCount", publicationIndex.entries.length);
		// The issue id is the request code; a negative id would bring no result back.
		startActivityForResult(intent, entry.id);
	}

	/**
	 * Reports a failed open; code, index and requestId do not change the message.
	 */
	void showIssueError(int code, int index, int requestId) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getLocalizedString(R.string.error));
		dialog.setMessage(getLocalizedString(R.string.error_loading_publication));
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getLocalizedString(R.string.ok), new ButtonStateListener(this));
		dialog.setIcon(getAppIcon());
		dialog.show();
	}

	/** Player's and Infinity's results: open another issue, leave, or show a cleared cache. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1000003 opens another issue from the index at its "page", at least 1; an id not in the
		// index is ignored.
		if (resultCode == 1000003 && data != null && publicationIndex.indexOfId(data.getIntExtra("open", 0)) != -1) {
			selectedIndex = publicationIndex.indexOfId(data.getIntExtra("open", 0));
			new Thread(new CoverDownloadCheck(this, this, selectedIndex, Math.max(1, data.getIntExtra("page", 1))), "openIssue").start();
		} else if (resultCode == 1000002) {
			// Count the issues to fetch, zero the counters, then start.
			prepareDownloadAll();
			resetDownloadProgress();
			startDownloadAll();
		} else if (resultCode == 1000004) {
			// Leaving the app: a download dialog goes first.
			handler.post(downloadDialog != null ? new DismissAndFinishTask(this) : new FinishTask(this));
		} else if (resultCode == 1000005) {
			toggleNotifications();
		} else if (resultCode == 1000001 && data != null && publicationIndex.indexOfId(data.getIntExtra("id", 0)) != -1) {
			// 1000001: the issue's downloaded state is read again from disk.
			publicationIndex.entries[publicationIndex.indexOfId(data.getIntExtra("id", 0))].downloaded = isIssueDownloaded(data.getIntExtra("id", 0));
			refreshLibrary();
		}
	}

	void setNotificationState(int state) {
		notificationState = state;
	}

	/** Signs up for push messages, or off them, with the push server. */
	void toggleNotifications() {
		if (notificationState == 1) {
			gcmRegistrar.unregister();
		} else if (gcmRegistrar.register() == 300) {
			setNotificationState(1);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// The titles are read here; IssuePanel.update rebuilds the menu after a state change.
		menu.add(0, 1, 0, notificationState == 1 ? R.string.notifications_disable : R.string.notifications_enable);
		menu.add(0, 2, 0, R.string.refresh);
		menu.add(0, 3, 0, R.string.view_mode);
		menu.add(0, 4, 0, R.string.tools);
		menu.add(0, 5, 0, R.string.website);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				toggleNotifications();
				break;
			case 2:
				new RefreshClickListener(this).onClick(null);
				break;
			case 3:
				// Cycles 1, 2, 3, 1.
				showScreen(viewMode % 3 + 1, 0, 0);
				break;
			case 4:
				startActivity(new Intent(this, Tools.class).putExtra("authResponse", lastAuthResponse));
				break;
			default:
				new OpenUrlClickListener(this).onClick(null);
				break;
		}
		return true;
	}

	void showNotReady() {
		Toast.makeText(this, getLocalizedString(R.string.no_internet), Toast.LENGTH_SHORT).show();
	}

	/** Forgets the cached catalogue and covers; refreshView fetches them again. */
	static void clearCache(FrontEnd frontEnd) {
		// The same path as getAndParsePackageXML's cache file.
		new File(Environment.getExternalStorageDirectory() + ResourceCache.ROOT + "misc/" + Common.md5Hex("package.dump")).delete();
		Common.deleteRecursively(new File(Environment.getExternalStorageDirectory() + ResourceCache.ROOT + "covers"));
	}

	void refreshView() {
		loadingView.setVisibility(View.VISIBLE);
		new Thread(new PackageXmlLoader(this), "getAndParsePackageXML").start();
	}

	/** The form under the library: the app login's or an issue's unlock button. */
	private void showPanel(boolean appLogin) {
		loginPanel.setVisibility(View.VISIBLE);
		findViewById(R.id.buttonLogin).setVisibility(appLogin ? View.VISIBLE : View.GONE);
		findViewById(R.id.buttonUnlock).setVisibility(appLogin ? View.GONE : View.VISIBLE);
		findViewById(R.id.buttonUnlock).setEnabled(true);
	}

	/** The app login: the form's credentials are checked (AuthenticateTask). */
	void showLoginForm() {
		loginRequired = true;
		autoLogin = false;
		showPanel(true);
	}

	void resetLogin() {
		passwordField.setText(null);
		savedPassword = null;
	}

	/** Logs in to the app: 0, 1 bad credentials, 3 no valid reply, 5 offline, 6 an empty library. */
	int authenticateDevice(String user, String password, int requestedId) {
		if (!online) {
			return 5;
		}
		final String reply = Authenticator.authenticateApp(LOGIN_URL, Authenticator.composeRequestDetails(user, password));
		lastAuthResponse = reply;
		final int code = Authenticator.evaluateResponse(reply);
		if (code != 0) {
			return code;
		}
		// 10 is the length of "&editions=". A missing key leaves start at 9, which means all
		// editions. For example, "&editions=12,15&x" gives "12,15".
		final int start = reply.indexOf("&editions=") + 10;
		userEditions = start < 10 ? "*" : reply.substring(start, reply.indexOf('&', start));
		// An empty list of editions is reported as 6.
		return userEditions.length() == 0 ? 6 : 0;
	}

	/** Fetches the catalogue again for the library the login opened. */
	int cacheLibrary(boolean refresh) throws Exception {
		return getAndParsePackageXML(refresh);
	}

	void onLoginSucceeded() {
		// The credentials are stored for the next start, where onCreate logs in with them.
		getSharedPreferences("Login", MODE_PRIVATE).edit().putString("user", savedUsername).putString("password", savedPassword).commit();
		loginRequired = true;
		setLoggedIn(true);
	}

	/** The form stays up until a login passes. */
	void setLoggedIn(boolean loggedIn) {
		loginPanel.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
		progressView.setVisibility(View.GONE);
	}

	/** The user's library: only the editions their login names. */
	void createPublicationIndexParser() {
		// "*" keeps the full index.
		if (userEditions.equals("*")) {
			return;
		}
		final ArrayList kept = new ArrayList();
		for (PublicationEntry entry : publicationIndex.entries) {
			// Commas on both sides match whole ids: ",12,15," holds ",12," but not ",1,".
			if (("," + userEditions + ",").contains("," + entry.id + ",")) {
				kept.add(entry);
			}
		}
		final PublicationIndex index = new PublicationIndex(this, kept.size());
		for (int i = 0; i < kept.size(); i++) {
			// The kept entries are the same objects as in the full index.
			index.entries[i] = (PublicationEntry) kept.get(i);
			index.ids.add(index.entries[i].id);
			index.indexByName.put(index.entries[i].name, i);
		}
		publicationIndex = index;
	}

	/** The grid of the user's library. */
	void createPublicationParser() {
		buildGrid();
	}

	/** The user's library opens at its first issue. */
	void createPageParser() {
		selectedIndex = 0;
		lastIssueId = 0;
	}

	void cancelPendingTask() {
		if (pendingAction != null) {
			pendingAction.cancel(true);
		}
	}

	/** How the issue waiting for its PIN or login is opened. */
	void setMode(int mode) {
		openMode = mode;
	}

	/** A screen's views that left give up their pictures. */
	static void recycleView(FrontEnd frontEnd, View view) {
		// Images are cleared at any depth of the view tree.
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				recycleView(frontEnd, ((ViewGroup) view).getChildAt(i));
			}
		}
	}

	void updateIndex(int id) {
		selectedIndex = publicationIndex.indexOfId(id);
	}

	void openPublication(int index, int mode) {
		read(index);
	}

	/**
	 * While busy, the unlock button is disabled so it cannot start a second check.
	 */
	static void setBusy(FrontEnd frontEnd, boolean busy) {
		frontEnd.progressView.setVisibility(busy ? View.VISIBLE : View.GONE);
		frontEnd.findViewById(R.id.buttonUnlock).setEnabled(!busy);
	}

	/** A PIN that passed is remembered for the issue. */
	void correctPin(int id) {
		// commit writes before returning, so the PIN holds across restarts.
		getSharedPreferences("PIN", MODE_PRIVATE).edit().putBoolean(Integer.toString(id), true).commit();
	}

	/**
	 * Checks the credentials (or the stored Base64 ones) at the issue's login URL: 0, 1 bad
	 * credentials, 2 not for this issue, 3 no valid reply, 5 offline.
	 */
	int authenticateUser(int index, String user, String password, String credentials) {
		if (!online) {
			return 5;
		}
		final PublicationEntry entry = publicationIndex.entries[index];
		// Stored credentials, when given, are used instead of user and password.
		lastAuthResponse = Authenticator.authenticate(entry.loginUrl,
				credentials != null ? credentials : Authenticator.composeRequestDetails(user, password), entry.id);
		final int code = Authenticator.evaluateResponse(lastAuthResponse);
		if (code == 0) {
			authorizedIds.add(entry.id);
			// Typed credentials are remembered once per login site, held in the entry's url field,
			// for download all.
			if (credentials == null && !loginSiteList.urls.contains(entry.loginUrl)) {
				loginSiteList.addUrl(entry.loginUrl);
				loginSiteList.entries.get(loginSiteList.entries.size() - 1).url = Authenticator.composeRequestDetails(user, password);
			}
		}
		return code;
	}

	static int authenticateEntry(FrontEnd frontEnd, int index, String user, String password, String credentials) {
		return frontEnd.authenticateUser(index, user, password, credentials);
	}

	/** The issue waiting for its PIN or login is shown again, and the form closed. */
	void loadIssuePreview(int position, int x, int y) {
		setLoggedIn(true);
		openIssue(position);
	}

	void cancelAuthentication() {
		passwordField.setText(null);
		progressView.setVisibility(View.GONE);
	}

	void resetSelection() {
		openMode = 0;
	}

	/** Redraws the library in its mode, the covers' states brought up to date. */
	void refreshLibrary() {
		buildGrid();
		showScreen(viewMode, 0, 0);
		openIssue(selectedIndex);
	}

	static String getXmlPath(int id) {
		return ResourceCache.getBookDirectory(id) + "/" + Common.md5Hex("data.dump");
	}

	/** A page edition's XML in its folder, or the mark Infinity leaves for its downloaded HTML copy. */
	boolean isIssueDownloaded(int id) {
		// Either mark counts: an XML with content, or a nonzero "Downloaded" value.
		return new File(getXmlPath(id)).length() > 0 || getSharedPreferences("Downloaded", MODE_PRIVATE).getInt(Integer.toString(id), 0) != 0;
	}

	static void updateCoverStatus() {
		// Read once, so the check and the use see the same screen.
		final FrontEnd frontEnd = instance;
		if (frontEnd != null && frontEnd.coverAdapter != null) {
			new CoverStatusUpdater(frontEnd).run();
		}
	}

	void unregisterGestures() {
		rootLayout.setOnClickListener(null);
	}

	void disableCoverLongClick() {
		coverFlow.setLongClickable(false);
	}

	void clearCoverLongClickListener() {
		coverFlow.setOnItemLongClickListener(null);
	}

	/** With a single issue, a tap anywhere reads it. */
	void registerGestureHandler(View view) {
		view.setOnClickListener(new FrontEndClickListener(this));
	}

	void handleClick() {
		read(selectedIndex);
	}

	/** A tap on the title reads the issue it names. */
	void handleButtonClick() {
		read(currentPosition());
	}

	/** A long press on the covers offers to hide the centred issue, or show it again. */
	void handleLongClick() {
		setSelected(publicationIndex.entries[currentPosition()].id);
	}
}
