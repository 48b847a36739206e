package com.quavaren.player.activities;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quavaren.player.views.ViewAnimatorEx;
import java.util.List;

public class Player extends FragmentActivity implements View.OnTouchListener {

	// --- static shared state ---
	public static com.quavaren.player.data.Book book;
	public static boolean finished;
	public static boolean allowDownload;
	private static float initialTouchScale;
	static ViewAnimatorEx pageAnimator;
	static RelativeLayout[] bottomLayers;
	static Matrix pageMatrix;
	static int[] pageSampleSizes;
	static int currentPage;
	static int editionId;
	static float density;
	static BitmapHolder elements;
	static RelativeLayout.LayoutParams layoutParams;
	static int[] screenModes;
	static int screenModeIndex;
	static boolean[] picturesDownloaded;
	static float minScale;
	static boolean cancelled;
	static Handler mainHandler;

	ImageView[] pageViews;
	Matrix baseMatrix;
	public boolean busy;
	public boolean stopped;
	public GalleryListener pageListener;
	String baseUrl;
	RelativeLayout[] middleLayers;
	RelativeLayout[] topLayers;
	int currentFreeIndex;
	int singlePageSampleSize;
	int spreadSampleSize;
	Bitmap.Config bitmapConfig;

	// --- touch-tracking state ---
	private float touchStartX;
	private float touchStartY;
	private float touchStartSpacing;
	private double lastScaleValue;
	private long downTime;
	private double pinchDistance;

	ListHolder bitmapPool;
	int pageCount;
	String authToken;
	String editionName;
	int currentVersion;
	int lastPageIndex;
	long lastPageChangeTime;
	boolean pageChanging;
	com.quavaren.player.data.PageNavigator pageNavigator;
	com.quavaren.player.data.Contents contents;
	SlotHolder elementList;
	boolean hasMediaElements;
	com.quavaren.player.elements.MediaElement[] mediaElements;
	private com.quavaren.player.elements.EffectElement[] effectElements;
	LinkSet links;

	// --- UI views ---
	ProgressBar loadingBar;
	private Animation prevInAnimation;
	Animation slideInFromBottom;
	Animation slideInFromTop;
	Animation fadeInAnim;
	Animation fadeOutAnim;
	Interpolator interpolator;
	boolean downloadStopped;
	boolean[] pagesDownloaded;
	boolean[] galleriesDownloaded;
	float viewWidth;
	String[] pageNames;
	int targetPage;
	TextView pageLabel;
	List pendingPictureIds;
	int downloadMode;
	private boolean isLowResDevice;
	Button backButton;
	ImageView overlayImage;
	ImageView bottomView;
	ProgressDialog progressDialog;
	private PointF pinchCenter = new PointF();
	com.quavaren.player.elements.PanelListener panelListener = new PanelCallback(this);
	Animation.AnimationListener animationEndListener = new AnimationEndListener(this);

	private float getBaseTranslateX() {
		return com.quavaren.player.util.Common.getMatrixValue(baseMatrix, 2);
	}

	// binds the views of pages 3 to 5 and creates the page change animations
	static void initSecondaryPages(Player player) {
		player.pageViews[3] = (ImageView) player.findViewById(com.landrover.officialmagazine.R.id.imageView3);
		player.pageViews[3].setOnTouchListener(player);
		player.pageViews[4] = (ImageView) player.findViewById(com.landrover.officialmagazine.R.id.imageView4);
		player.pageViews[4].setOnTouchListener(player);
		player.pageViews[5] = (ImageView) player.findViewById(com.landrover.officialmagazine.R.id.imageView5);
		player.pageViews[5].setOnTouchListener(player);
		bottomLayers[3] = (RelativeLayout) player.findViewById(com.landrover.officialmagazine.R.id.layerBottom3);
		bottomLayers[4] = (RelativeLayout) player.findViewById(com.landrover.officialmagazine.R.id.layerBottom4);
		bottomLayers[5] = (RelativeLayout) player.findViewById(com.landrover.officialmagazine.R.id.layerBottom5);
		player.middleLayers[3] = (RelativeLayout) player.findViewById(com.landrover.officialmagazine.R.id.layerMiddle3);
		player.middleLayers[4] = (RelativeLayout) player.findViewById(com.landrover.officialmagazine.R.id.layerMiddle4);
		player.middleLayers[5] = (RelativeLayout) player.findViewById(com.landrover.officialmagazine.R.id.layerMiddle5);
		player.topLayers[3] = (RelativeLayout) player.findViewById(com.landrover.officialmagazine.R.id.layerTop3);
		player.topLayers[4] = (RelativeLayout) player.findViewById(com.landrover.officialmagazine.R.id.layerTop4);
		player.topLayers[5] = (RelativeLayout) player.findViewById(com.landrover.officialmagazine.R.id.layerTop5);
		player.slideInFromBottom = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 1.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f);
		player.slideInFromBottom.setDuration(500L);
		player.slideInFromBottom.setAnimationListener(player.animationEndListener);
		player.slideInFromBottom.setInterpolator(player.interpolator);
		player.slideInFromTop = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, -1.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f);
		player.slideInFromTop.setDuration(500L);
		player.slideInFromTop.setAnimationListener(player.animationEndListener);
		player.slideInFromTop.setInterpolator(player.interpolator);
		player.fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
		player.fadeInAnim.setDuration(500L);
		player.fadeInAnim.setAnimationListener(player.animationEndListener);
		player.fadeInAnim.setInterpolator(player.interpolator);
		player.fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
		player.fadeOutAnim.setInterpolator(player.interpolator);
		player.fadeOutAnim.setDuration(500L);
	}

	private void notifyZoomChanged() {
		// busy is checked again between each group, so a page change that starts mid-update stops
		// further rescaling.
		if (busy) return;
		// Matrix entry 0 is the x scale; it is multiplied by density to give the zoom passed to
		// the elements.
		float zoom = com.quavaren.player.util.Common.getMatrixValue(pageMatrix, 0) * density;
		int idx = currentPage - 1;
		int sampleSize = pageSampleSizes[idx];
		Player.resetVelocity();
		for (int i = 0, n = elementList.loadingQueue.size(); i < n; i++) {
			((com.quavaren.player.elements.ScalableElement) elementList.loadingQueue.get(i)).applyScale(zoom, layoutParams, sampleSize);
		}
		if (busy) return;
		for (int i = 0, n = bitmapPool.items.size(); i < n; i++) {
			((com.quavaren.player.elements.OverlayElement) bitmapPool.items.get(i)).applyScale(zoom, layoutParams, sampleSize);
		}
		if (busy) return;
		// main page zone
		if (elements.bitmaps != null) {
			for (int i = 0, n = elements.bitmaps.length; i < n; i++) {
				if (busy) break;
				if (elements.bitmaps[i] != null) {
					elements.bitmaps[i].applyScale(zoom, layoutParams, sampleSize);
				}
			}
		}
		if (busy) return;
		// media layers
		if (hasMediaElements) {
			for (int i = 0, n = mediaElements.length; i < n; i++) {
				if (mediaElements[i] != null) mediaElements[i].updateLayout(zoom, layoutParams);
			}
		}
		// This only checks slot 0 for null; every later slot is dereferenced without a check.
		// Effects always use sample size 1.
		if (effectElements[0] != null) {
			for (int i = 0, n = effectElements.length; i < n; i++) {
				effectElements[i].applyScale(zoom, layoutParams, 1);
			}
		}
	}

	private String getSavedDownloadPath() {
		return getSharedPreferences("Download", MODE_PRIVATE).getString(Integer.toString(editionId), "");
	}

	private void showPendingPictures() {
		// pendingPictureIds is cleared even when elements is empty, so any pending ids are
		// dropped.
		if (!elements.isEmpty()) {
			for (int i = 0; i < pendingPictureIds.size(); i++) {
				int pictureIdx = elements.indexOfPage((Integer) pendingPictureIds.get(i));
				// show pictures that are waiting to be displayed
				if (pictureIdx != -1 && elements.bitmaps[pictureIdx] != null) {
					elements.bitmaps[pictureIdx].makeVisible();
					com.quavaren.player.animation.AnimationParser.runAnimation(
						elements.bitmaps[pictureIdx].getId(),
						elements.bitmaps[pictureIdx].getAnimationKey(),
						"show", elements.bitmaps[pictureIdx].page,
						getPageIndex(elements.bitmaps[pictureIdx].page), true, false);
				}
			}
		}
		pendingPictureIds.clear();
	}

	final Drawable createAppIcon() {
		// The icon is scaled to a square of 128 px on low-res devices and 256 px otherwise.
		int size = isLowResDevice ? 128 : 256;
		Bitmap icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
				com.landrover.officialmagazine.R.drawable.specific_app_icon), size, size, true);
		return new BitmapDrawable(icon);
	}

	static void startSilentDownload(Player player) {
		if (allowDownload) {
			// The download runs only when allowDownload is set, on a thread at minimum priority so
			// page display stays responsive.
			Thread downloader = new Thread(new SilentDownloadTask(player), "***silentBackgroundDownloader");
			downloader.setPriority(Thread.MIN_PRIORITY);
			downloader.start();
		}
	}

	final int[] getPageImageDimensions() {
		int w, h;
		String url = Player.buildRequestUrl(baseUrl, pageNames[0], authToken, editionName);
		try {
			String filePath = com.quavaren.player.download.ResourceCache.downloadPage(url, editionId, 1, pagesDownloaded[0]);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Only the bounds are decoded, so no pixel memory is allocated.
			opts.inJustDecodeBounds = true;
			try {
				BitmapFactory.decodeFile(filePath, opts);
				w = opts.outWidth;
				h = opts.outHeight;
			}
			catch (Error err) {
				Log.e("eDitionPlayer.Player", "getPageImageDimensions.decode: "+err.getMessage());
				System.gc();
				w = h = 0;
			}
		}
		catch (Exception e) {
			Log.e("eDitionPlayer.Player", "getPageImageDimensions.Error (" + "p=" + 1 + "): "+e.getMessage());
			w = h = 0;
		}
		return new int[]{w, h};
	}

	public static int getPictureIndex(int page) {
		int idx = elements.indexOfPage(page);
		// If the page has no pictures, index 0 is returned.
		return idx != -1 ? elements.bitmaps[idx].getCurrentIndex() : 0;
	}

	private static int getBytesPerPixel(final Bitmap.Config config) {
		int bytes = 2;
		// Config ordinals are mapped through a lookup table. Mapped value 3 gives 4 bytes per
		// pixel, and every other config gives 2.
		switch (configOrdinals()[config.ordinal()]) {
			case 3:
				bytes = 4;
				break;
		}
		return bytes;
	}

	private final static Rect getImageBounds(final ImageView view) {
		final Rect bounds = new Rect();
		Matrix matrix = new Matrix();
		matrix.set(view.getImageMatrix());
		float zoom = com.quavaren.player.util.Common.getMatrixValue(matrix, 0);
		// Matrix entries 2 and 5 are the x and y translation. The bounds use only the x scale, so
		// non-uniform scaling is not handled.
		bounds.left  = (int) com.quavaren.player.util.Common.getMatrixValue(matrix, 2);
		bounds.top   = (int) com.quavaren.player.util.Common.getMatrixValue(matrix, 5);
		// Without a drawable, right and bottom stay 0.
		if (view.getDrawable() != null) {
			bounds.right  = bounds.left + (int) (view.getDrawable().getIntrinsicWidth() * zoom);
			bounds.bottom = bounds.top + (int) (zoom * view.getDrawable().getIntrinsicHeight());
		}
		return bounds;
	}

	public static String buildHdRequestUrl(final String baseUrl, final String order, final String authToken, final String editionName) {
		// This is the same URL as the normal request, but pointing at canvas_HD.asp.
		return buildRequestUrl(baseUrl, order, authToken, editionName).replace("canvas.asp", "canvas_HD.asp");
	}

	public static void preloadPages(final int counter, final int totalItems) {
		// The arguments are passed as the total first, then the counter minus 1.
		new ResourcePictureLoadTask((byte) 0).execute(new Integer[]{Integer.valueOf(totalItems), Integer.valueOf(counter - 1)});
	}

	private void maybePrefetch(final int page, final int order, final float zoom) {
		// A cropped page is prefetched only when zoomed more than 10% past the minimum scale.
		if ((zoom / minScale) > 1.1f) {
			new CroppedPageTask(this).execute(new Integer[]{Integer.valueOf(order), Integer.valueOf(page)});
		}
	}

	private void startPictureLoad(final int imgIndex, final int width, final int height, final int currentOrder) {
		Thread loader = new Thread(new PictureLoader(
				this,
				width,
				imgIndex,
				height,
				currentOrder
			), "***loadPictureAsync#" + currentOrder
		);
		loader.setPriority(Thread.NORM_PRIORITY);
		loader.start();
	}

	static void saveMediaPath(int page, int mediaId, String path) {
		storeMediaPath(page, mediaId, path);
	}

	public static void sleepUntilStopped(final long elapsed) {
		// It sleeps in 50 ms steps until elapsed + 1 ms has passed or cancelled is set. For
		// example, elapsed 120 gives 3 sleeps, 150 ms in total.
		for (long i = 0; !cancelled && i < 1 + elapsed; i += 50) SystemClock.sleep(50);
	}

	private static void initStartOffsets(final com.quavaren.player.anim.AnimationItem item) {
		// An edge that is not animated starts at the item's offset; an animated edge starts at 0.
		item.startLeft = (item.fromLeft == 0 ? item.offsetX : 0);
		item.startRight = (item.fromRight == 0 ? item.offsetX : 0);
		item.startTop = (item.fromTop == 0 ? item.offsetY : 0);
		item.startBottom = (item.fromBottom == 0 ? item.offsetY : 0);
	}

	static void positionAnimationItem(com.quavaren.player.anim.AnimationItem item, int width, int height) {
		positionItem(item, width, height);
	}

	static void activateLinks(Player player, int page, int order) {
		if (!player.elementList.isEmpty()) {
			LinkSet links = player.links;
			// This runs only when links are present and the current page has some. It checks
			// currentPage, not the page argument.
			if (!(links.pageLinks == null && links.areaLinks == null) && player.links.hasLinksOnPage(currentPage)) {
				Thread activator = new Thread(new LinkActivationTask(player, page, order), "***getLinksForActivation");
				activator.setPriority(Thread.MIN_PRIORITY);
				activator.start();
			}
		}
	}

	static void setPathFromMediaId(Player player, int page, int mediaId, int type) {
		// The media task takes a 0-based page index.
		MediaPathTask task = new MediaPathTask(player, page - 1, mediaId, type);
		Thread worker = new Thread(task, "***setPathFromMediaId");
		worker.setPriority(Thread.MIN_PRIORITY);
		worker.start();
	}

	static void openFullPicture(Player player, int pictureId, String path) {
		player.loadingBar.setVisibility(View.GONE);
		// If no path is given, the cached picture path for this edition is used.
		String filePath = path == null ? com.quavaren.player.download.ResourceCache.getPicturePath(editionId, pictureId) : path;
		Intent intent = new Intent(player, PicFull.class);
		intent.putExtra("id", pictureId);
		intent.putExtra("filePath", filePath);
		player.startActivity(intent);
		player.overridePendingTransition(com.landrover.officialmagazine.R.anim.fade_in,
				com.landrover.officialmagazine.R.anim.fade_out);
	}

	static void loadFirstPage(Player player, String path) {
		player.resetPages(1, 1);
		// Screen mode 1 decodes a single page and any other mode decodes a spread. Each has its
		// own sample size, which is recorded for page 1 so that zoom updates scale elements to
		// match.
		if (screenModes[screenModeIndex] == 1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inPurgeable lets the system reclaim the decoded pixels under memory pressure;
			// inScaled false keeps the decode at its native size.
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inScaled = false;
			options.inPreferredConfig = player.bitmapConfig;
			options.inSampleSize = player.singlePageSampleSize;
			mainHandler.post(new SinglePageBitmapTask(player, path, options));
			pageSampleSizes[0] = player.singlePageSampleSize;
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inScaled = false;
			options.inPreferredConfig = player.bitmapConfig;
			options.inSampleSize = player.spreadSampleSize;
			mainHandler.post(new SpreadPageBitmapTask(player, path, options));
			pageSampleSizes[0] = player.spreadSampleSize;
		}
	}

	private boolean goToPrevPage(final int step, final boolean isQuickTransition) {
		lastPageIndex = -1;
		boolean hasTargetPage = true;
		if (currentPage > 1) {
			// if the previous page is not in a loaded slot and not known to the navigator, load it first
			if (findFreeIndex() == -1 && !pageNavigator.hasId(currentPage)) {
				goToPage(pageNavigator.getId(currentPage), isQuickTransition, step);
			}
			else {
				loadPageImage(currentPage, pageAnimator.getDisplayedChild());
				pageListener.onPageLoaded(pageAnimator.getDisplayedChild(), currentPage);
				loadingBar.setVisibility(ProgressBar.VISIBLE);
				final int currentPageTemp = findFreeIndex();
				// currentPage and targetPage both take the value from findFreeIndex(), and busy
				// blocks zoom updates until it is cleared.
				currentPage = currentPageTemp;
				busy = true;
				targetPage = currentPageTemp;
				pageAnimator.setInAnimation(prevInAnimation);
				float offset = (getImageBounds(pageViews[pageAnimator.getDisplayedChild()]).left - getBaseTranslateX()) / viewWidth;
				final Animation outAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, offset,
					Animation.RELATIVE_TO_PARENT, 1,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0);
				// The out animation's duration shrinks with how far the page is already dragged.
				// For example, an offset of 0.4 gives (1 - 0.4) * 500 = 300 ms, and an offset over
				// 1 is capped and gives 0 ms.
				outAnim.setDuration((int) ((1.0f - (offset > 1 ? 1.0f : offset)) * 500));
				outAnim.setInterpolator(interpolator);
				pageAnimator.setOutAnimation(outAnim);
				pageAnimator.setInAnimation(prevInAnimation);
				final int pageIndex = pageNavigator.getOrder(currentPageTemp);
				// The earliest slot for this order is released before the target slot is filled,
				// which limits how many page bitmaps are held at once.
				com.quavaren.player.util.Common.clearImage(pageViews[findEarliestSlot(pageIndex)]);
				// The page image is reloaded when the slot is empty, or always on a quick
				// transition.
				if (pageViews[pageIndex].getDrawable() == null || isQuickTransition) {
					new PageImageTask(this, (byte)0).execute(
					new Integer[]{pageIndex, currentPageTemp, 1, 0, 0, currentPageTemp, -1});
				}
				pageAnimator.setDisplayedChild(pageIndex);
				lastPageChangeTime = SystemClock.uptimeMillis();
				Thread backgroundPreloader = new Thread(new PrevPagePreloadTask(this, isQuickTransition, pageIndex, currentPageTemp), "***goToPrevPage");
				backgroundPreloader.setPriority(Thread.NORM_PRIORITY);
				backgroundPreloader.start();
				fitPageToView(currentPageTemp);
				applyPageMatrix(pageAnimator.getDisplayedChild());
				pageLabel.setText(buildPageLabel(currentPageTemp, pageCount));
			}
		}
		else {
			// On page 1 there is no previous page; false tells the caller nothing changed.
			hasTargetPage = false;
		}
		return hasTargetPage;
	}

	private boolean showMenuOnTouch(View v) {
		openOptionsMenu();
		// devices without a hardware menu key
		if (Build.VERSION.SDK_INT >= 14 && !ViewConfiguration.get(this).hasPermanentMenuKey()) {
			mainHandler.postDelayed(new ContextMenuTask(this, v), 100);
		}
		return true;
	}

	static void resumeDownload(Player player) {
		player.downloadStopped = false;
	}

	static void updateControlsFor(Player player) {
		player.updateControls(true);
	}

	static void clearPageChanging(Player player) {
		player.pageChanging = false;
	}

	// downloads the remaining pages and their resources in the background; returns -1 when stopped
	static int runSilentDownload(Player player) {
		Log.d("eDitionPlayer.Player", "silentBackgroundDownloader.Start");
		com.quavaren.player.data.DownloadProgress progress = new com.quavaren.player.data.DownloadProgress();
		// Pages 1 and 2 are not fetched here; the loop starts at page 3 and runs through
		// pageCount, indexing pageNames and pagesDownloaded at page - 1. Each page is marked
		// downloaded after its call returns, even if that call failed.
		for (int page = 3; !player.stopped && !player.downloadStopped && page <= player.pageCount; page++) {
			com.quavaren.player.download.ResourceCache.downloadPageSilently(
				buildRequestUrl(player.baseUrl, player.pageNames[page - 1], player.authToken, player.editionName),
				editionId, page, player.pagesDownloaded[page - 1], progress);
			player.pagesDownloaded[page - 1] = true;
		}
		// Each stage ends with this same check: stopped returns -1, downloadStopped returns 0, and
		// either one skips all later stages. The order of stages sets which resources arrive
		// first.
		if (player.stopped) return -1;
		if (player.downloadStopped) return 0;

		// gallery images
		if (!player.stopped && book != null) {
			// Resource stages walk page indices 1 to pageCount - 1 of book.pages, unlike the page
			// loop above, which is 1-based; index 0 is never visited here.
			for (int page = 1; page < player.pageCount; page++) {
				if (book.pages[page] != null && book.pages[page].galleries != null) {
					// In this stage only the gallery loop and not the image loop checks for a
					// stop, so a stop request waits until the current gallery's images are all
					// fetched.
					for (int g = 0; !player.stopped && !player.downloadStopped && g < book.pages[page].galleries.length; g++) {
						if (book.pages[page].galleries[g] != null && book.pages[page].galleries[g].content != null
								&& book.pages[page].galleries[g].content.images != null) {
							for (int img = 0; img < book.pages[page].galleries[g].content.images.length; img++) {
								com.quavaren.player.download.ResourceCache.downloadGalleryImage(
									book.pages[page].galleries[g].content.images[img].imageUrl, editionId,
									book.pages[page].galleries[g].id, img, 2, player.galleriesDownloaded[page], progress);
							}
						}
					}
				}
				// The gallery flag is set whether or not the page had galleries, and it is still
				// set when the inner loop quit early on a stop.
				player.galleriesDownloaded[page] = true;
			}
		}
		if (player.stopped) return -1;
		if (player.downloadStopped) return 0;

		// pictures
		if (!player.stopped && book != null) {
			for (int page = 1; !player.stopped && !player.downloadStopped && page < player.pageCount; page++) {
				if (book.pages[page] != null && book.pages[page].pictures != null) {
					for (int p = 0; !player.stopped && !player.downloadStopped && p < book.pages[page].pictures.length; p++) {
						if (book.pages[page].isPictureDownloadable(p)) {
							com.quavaren.player.download.ResourceCache.downloadPicture(book.pages[page].pictures[p].url, editionId,
								book.pages[page].pictures[p].id, picturesDownloaded[page], progress);
						}
					}
				}
				// This is the static per-page flag shared across Player instances, unlike the
				// instance flags used for pages and galleries.
				picturesDownloaded[page] = true;
			}
		}
		if (player.stopped) return -1;
		if (player.downloadStopped) return 0;

		// videos
		if (!player.stopped && book != null) {
			for (int page = 1; !player.stopped && !player.downloadStopped && page < player.pageCount; page++) {
				if (book.pages[page] != null && book.pages[page].videos != null) {
					for (int v = 0; !player.stopped && !player.downloadStopped && v < book.pages[page].videos.length; v++) {
						// Videos have no per-page done flag; each pass calls downloadMedia again
						// with currentVersion.
						if (book.pages[page].videos[v].url != null) {
							com.quavaren.player.download.ResourceCache.downloadMedia(book.pages[page].videos[v].url, editionId,
								book.pages[page].videos[v].id, "video", player.currentVersion, false, progress);
						}
					}
				}
			}
		}
		if (player.stopped) return -1;
		if (player.downloadStopped) return 0;

		// linked files
		if (!player.stopped && player.contents != null) {
			for (int page = 1; !player.stopped && !player.downloadStopped && page < player.pageCount; page++) {
				if (player.contents.pages[page] != null) {
					if (player.contents.pages[page].links != null) {
						for (int l = 0; !player.stopped && !player.downloadStopped && l < player.contents.pages[page].links.length; l++) {
							if (player.contents.pages[page].links[l].action.target.downloadable
									&& player.contents.pages[page].links[l].action.target.path != null) {
								com.quavaren.player.download.ResourceCache.downloadMedia(new StringBuilder(String.valueOf(player.baseUrl))
									.append(player.contents.pages[page].links[l].action.target.path).toString(), editionId,
									player.contents.pages[page].links[l].id, "link", player.currentVersion, false, progress);
							}
						}
					}
					if (player.contents.pages[page].buttons != null) {
						for (int l = 0; !player.stopped && !player.downloadStopped && l < player.contents.pages[page].buttons.length; l++) {
							if (player.contents.pages[page].buttons[l].action.target.downloadable
									&& player.contents.pages[page].buttons[l].action.target.path != null) {
								com.quavaren.player.download.ResourceCache.downloadMedia(new StringBuilder(String.valueOf(player.baseUrl))
									.append(player.contents.pages[page].buttons[l].action.target.path).toString(), editionId,
									player.contents.pages[page].buttons[l].id, "link", player.currentVersion, false, progress);
							}
						}
					}
					if (player.contents.pages[page].areas != null) {
						for (int l = 0; !player.stopped && !player.downloadStopped && l < player.contents.pages[page].areas.length; l++) {
							if (player.contents.pages[page].areas[l].action.target.downloadable
									&& player.contents.pages[page].areas[l].action.target.path != null) {
								com.quavaren.player.download.ResourceCache.downloadMedia(new StringBuilder(String.valueOf(player.baseUrl))
									.append(player.contents.pages[page].areas[l].action.target.path).toString(), editionId,
									player.contents.pages[page].areas[l].id, "link", player.currentVersion, false, progress);
							}
						}
					}
				}
			}
		}
		if (player.stopped) return -1;
		if (player.downloadStopped) return 0;

		// remaining gallery image sizes
		if (!player.stopped && book != null) {
			// This stage fetches thumbnail size 1 and large size 3, after size 2 in the first
			// gallery stage, so the mid-size images come first.
			for (int page = 1; page < player.pageCount; page++) {
				if (book.pages[page] != null && book.pages[page].galleries != null) {
					// There is a one-second pause before each page that has galleries, and it runs
					// even after a stop request until the loop is entered.
					waitFor(1000L);
					for (int g = 0; !player.stopped && !player.downloadStopped && g < book.pages[page].galleries.length; g++) {
						if (book.pages[page].galleries[g] != null && book.pages[page].galleries[g].content != null
								&& book.pages[page].galleries[g].content.images != null) {
							for (int img = 0; !player.stopped && !player.downloadStopped
									&& img < book.pages[page].galleries[g].content.images.length; img++) {
								com.quavaren.player.download.ResourceCache.downloadGalleryImage(
									book.pages[page].galleries[g].content.images[img].thumbnailUrl, editionId,
									book.pages[page].galleries[g].id, img, 1, player.galleriesDownloaded[page], progress);
								com.quavaren.player.download.ResourceCache.downloadGalleryImage(
									book.pages[page].galleries[g].content.images[img].largeImageUrl, editionId,
									book.pages[page].galleries[g].id, img, 3, player.galleriesDownloaded[page], progress);
							}
						}
					}
				}
			}
		}
		// There is no downloadStopped check here, so modes 1 and 2 are still reached, but their
		// loops do not run while downloadStopped is set.
		if (player.stopped) return -1;

		if (player.downloadMode == 1) {
			// This loop has an empty body, so mode 1 adds no further downloads.
			for (int page = 1; !player.stopped && !player.downloadStopped && page <= player.pageCount; page++) {}
		}
		if (player.downloadMode == 2) {
			// HD pages cover every page from 1 to pageCount, and each is always passed true.
			for (int page = 1; !player.stopped && !player.downloadStopped && page <= player.pageCount; page++) {
				com.quavaren.player.download.ResourceCache.downloadHdPage(
					buildHdRequestUrl(player.baseUrl, player.pageNames[page - 1], player.authToken, player.editionName),
					editionId, page, true);
			}
		}
		// It also returns 0 after a stop raised inside the HD loop; only the checks before this
		// point return -1.
		return 0;
	}
}
