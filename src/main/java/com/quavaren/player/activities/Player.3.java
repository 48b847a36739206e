package com.quavaren.player.activities;
import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.quavaren.player.animation.AnimationParser;
import com.quavaren.player.config.AppConfig;
import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.element.AnimatedView;
import com.quavaren.player.element.ElementView;
import com.quavaren.player.element.PageSelectListener;
import com.quavaren.player.element.PanelElement;
import com.quavaren.player.element.SubPageArrow;
import com.quavaren.player.element.UrlClickListener;
import com.quavaren.player.model.ChannelTable;
import com.quavaren.player.model.ChoiceSet;
import com.quavaren.player.model.GalleryItem;
import com.quavaren.player.model.Layout;
import com.quavaren.player.util.Common;
import com.quavaren.player.views.ViewAnimatorEx;
import java.io.File;
import java.util.List;

public class Player extends FragmentActivity implements View.OnTouchListener {

	public static Layout book;
	public static boolean finished;
	private static float scaleExtra;
	private static float flingVelocity;
	private static float touchSlop;
	private static float doubleTapSlop;
	static ViewAnimatorEx pageAnimator;
	static RelativeLayout[] pageLayouts;
	static Matrix pageMatrix3;
	static int[] pageSampleSizes;
	static int currentPage;
	static int editionId;
	static int pageWidth;
	static int pageHeight;
	static float density;
	static BitmapHolder elements;
	static RelativeLayout.LayoutParams layoutParams;
	static int[] spreadSizes;
	static int pendingPage;
	static boolean[] pageLoadedFlags;
	static float minScale;
	LinearLayout thumbStrip;
	HorizontalScrollView scrollView;
	ImageView[] pageViews;
	Matrix pageMatrix;
	public boolean chromeLocked;
	ImageView overlayView;
	List pageList;
	public PlayerCallback pageChangeListener;
	private float totalDeltaX;
	private float totalDeltaY;
	private float deltaX;
	boolean hasSubpages;
	boolean forceReload;
	RelativeLayout[] bottomBars;
	RelativeLayout[] layersTop;
	int pageCount;
	private int currentIndex;
	private int cachedSpreadType;
	private float scaleFactor;
	private float scaleValue;
	int pageSampling;
	int largePageSampling;
	int displayedPage;
	int leftPage;
	Bitmap.Config bitmapConfig;
	private float baseWidth;
	ImageLoader hotspotLayer;
	PageHolder audioItems;
	PageSlotCache searchHelper;
	int pageCount2;
	boolean isAnimating;
	private int animationDuration;
	boolean hideTaskbar;
	boolean isHeaderDisabled;
	ChannelTable pageNavigator;
	LinkManager elementList;
	SubPageArrow[] mediaPlayers;
	private PanelElement[] effectPlayers;
	ResourceHolder bitmapLoader;
	PageWindow buttonViews;
	ProgressBar loadingBar;
	private Animation fadeOut2;
	private Animation blinkAnimation;
	private Interpolator slideInterpolator;
	boolean cacheCleared;
	boolean cacheComplete;
	boolean[] pageDownloaded;
	boolean[] pageDrawn;
	float viewHeight;
	float viewWidth;
	float centerX;
	int activeEffects;
	int cacheVersion;
	int downloadMode;
	List bookmarks;
	boolean downloadFailed;
	private List pendingPages;
	ImageView downloadButton;
	ImageView bottomView;
	RelativeLayout rootLayout;
	RelativeLayout bottomBar;
	ImageView headlineButton;
	private Rect visibleRect = new Rect();
	private PointF downPoint = new PointF();
	private PointF pinchCenter = new PointF();
	PageSelectListener gestureListener = new PageSelectHandler(this);
	final Runnable networkUnavailableTask = new NetworkUnavailableTask(this);
	final Runnable recyclePreviousTask = new RecyclePreviousTask(this);
	UrlClickListener pageListener2 = new UrlClickHandler(this);

	private boolean handleTap(View view, float x, float y, int layoutIndex) {
		if (isPointInView((ImageView) view, x, y)) {

			int index = currentPage - 1;
			int limit;
			// The first page shows alone, and so does a spread that reaches past the last page; in
			// both cases only one page is searched. Otherwise the whole spread starting at
			// currentPage is searched, so limit is an exclusive index into book.pages.
			if (currentPage != 1 && !isLoading()) {
				limit = spreadSizes[pendingPage] + index;
			} else {
				limit = index + 1;
			}

			// tapped interactive elements, topmost first
			for (int i2 = elementList.elementViews.size() - 1; i2 >= 0; i2--) {

				ElementView elementView = (ElementView) elementList.elementViews.get(i2);

				if (elementView.containsPoint(x, y)) {

					ChoiceSet choiceSet = (ChoiceSet) elementList.choiceSets.get(i2);

					if (choiceSet.getDefaultIndex() != -1) {
						int pageIndex = elements.indexOfPage(choiceSet.getDefaultIndex());

						// A choice set tied to a page element is skipped while that element is
						// inactive or its state is below 2, and the tap falls through to elements
						// beneath it.
						if (pageIndex != -1
								&& (!elements.views[pageIndex].isActive()
										|| elements.views[pageIndex].getState() < 2)) {
							continue;
						}
					}

					playClickSound();

					int _count = 0;

					_count = choiceSet.getCount();

					// Both lists are cleared before the actions run because handleAction may queue
					// pages into pageList; each queued page is then shown asynchronously and the
					// list is emptied again.
					pendingPages.clear();
					pageList.clear();

					for (int i3 = 0; i3 < _count; i3++) {
						String string = choiceSet.getLabel(i3);
						switch (choiceSet.getValue(i3)) {

						case 1:
							((ElementView) elementList.elementViews.get(i2)).startAnimation(blinkAnimation);
							break;

						default:
							break;
						}

						int processId = choiceSet.getSelected();

						int value = choiceSet.getValue(i3);
						elementList.elementViews.get(i2);
						handleAction(processId, value, string);
					}
					// Once an element has matched, the tap counts as handled whether or not any
					// page was queued.
					if (!pageList.isEmpty()) {
						for (Object obj : pageList) {
							Integer integer = (Integer) obj;
							Player.showPageAsync(integer.intValue());
						}

						pageList.clear();

						return true;
					} else {
						return true;
					}
				}
			}

			// tapped media views
			for (int i3 = index; i3 < limit; i3++) {
				if (book.pages[i3].hotspots != null) {
					for (int i2 = pageLayouts[layoutIndex].getChildCount() - 1; i2 >= 0; i2--) {
						if (pageLayouts[layoutIndex].getChildAt(i2).getVisibility() == View.VISIBLE
								&& pageLayouts[layoutIndex].getChildAt(i2) instanceof AnimatedView) {
							int it = elements.indexOfPage(pageLayouts[layoutIndex].getChildAt(i2).getId());

							View v = pageLayouts[layoutIndex].getChildAt(i2);

							Rect visibleRect = new Rect(v.getLeft(),
									v.getTop(), v.getRight(), v.getBottom());

							if (elements.views[it].isOnPage(i3 + 1)
									&& visibleRect.contains((int) x, (int) y)) {
								int index2 = elements.views[it].getElementIndex();
								if (book.pages[i3].hotspots[index2].hasHideAction) {
									// An empty hide effect uses the built-in fade-out and
									// deactivates the view; any other value runs the hotspot's
									// "hide" actions through AnimationParser.
									if (book.pages[i3].hotspots[index2].hideEffect.equals("")) {
										elements.views[it].startAnimation(fadeOut2);
										elements.views[it].setActive(false);
										return true;
									}
									AnimationParser.runAnimation(
											book.pages[i3].hotspots[index2].actions,
											0,
											"hide",
											elements.views[it].elementId,
											getPageIndex(elements.views[it].elementId),
											false, false);
									return true;
								}
								break;
							}
						}
					}
				}
			}

			for (; index < limit; index++) {
				GalleryItem[] items = book.pages[index].galleryItems;
			}
		}

		// Next, previous, up and down page zones
		if (y >= viewHeight / 2.0F - 50.0F && y <= viewHeight / 2.0F + 50.0F) {
			if (x <= 50.0F) {
				needsReload(getPreviousPage());
				goToPage(180, false);
				return true;
			}
			if (x >= viewWidth - 50.0F) {
				needsReload(getNextPage());
				goToNextPage(false);
				return true;
			}
		} else if (x >= viewWidth / 2.0F - 25.0F && x <= viewWidth / 2.0F + 25.0F) {
			if (y >= viewHeight - 50.0F) {
				needsReload(getDownPage());
				goToDownPage(false);
				return true;
			}
			if (y <= 50.0F) {
				needsReload(getUpPage());
				goToUpPage(false);
				return true;
			}
		}

		boolean handled;
		// A tap is left unhandled when the header is fully disabled, when controls already show,
		// or when it falls between the top and bottom bars. Only taps inside a bar region close
		// the thumbnail bar.
		if (hideTaskbar && isHeaderDisabled || isControlsVisible()
				|| !(y < rootLayout.getHeight()) && !(y > viewHeight - rootLayout.getHeight())) {
			int currentPage = Player.currentPage;
			int pageWidth = Player.pageWidth;
			Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X);
			float minScale = Player.minScale;
			handled = false;
		} else {
			hideThumbnailBar(true);
			handled = true;
		}
		return handled;
	}

	private static boolean isPointInView(ImageView v, float x, float y) {
		return getImageBounds(v).contains((int) x, (int) y);
	}

	/**
	 * Direction -2/-1/1/2 selects depth, end, start or mode of the target page. Navigation is
	 * refused when that link points back to currentPage, and it is always refused when the two
	 * pages are equal or the direction is unknown.
	 */
	static boolean canNavigate(Player player, int page, int otherPage, int direction) {
		boolean result = true;
		if (page != otherPage) {
			switch (direction) {
			case -2:
				if (player.pageNavigator.getDepth(page) == currentPage) {
					result = false;
				}
				return result;
			case -1:
				if (player.pageNavigator.getEnd(page) == currentPage) {
					result = false;
				}
				return result;
			case 1:
				if (player.pageNavigator.getStart(page) == currentPage) {
					result = false;
				}
				return result;
			case 2:
				if (player.pageNavigator.getMode(page) == currentPage) {
					result = false;
				}
				return result;
			default:
				break;
			}
		}
		return false;
	}

	static boolean handleDefaultAction(Player player, int processId, String label) {
		return player.handleAction(processId, 2, label);
	}

	static float getBaseScale() {
		return Common.getMatrixValue(pageMatrix3, Matrix.MSCALE_X) * density;
	}

	final void clearOverlay() {
		if (downloadMode == 2) {
			Common.clearImage(overlayView);
		}
	}

	final void cancelCroppedTasks() {
		if (downloadMode == 2) {
			// The list is walked backwards so that removing an entry does not shift the entries
			// not yet visited. A task that cannot be cancelled stays in the list but keeps its
			// cancelled flag.
			for (int i = bookmarks.size() - 1; i >= 0; i--) {
				((CroppedPageTask) bookmarks.get(i)).cancelled = true;
				if (((CroppedPageTask) bookmarks.get(i)).cancel(true)) {
					bookmarks.remove(i);
				}
			}
		}
	}

	private static boolean isUiThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	final void hideArrow() {
		if (headlineButton != null) {
			Animation slideOut = AnimationUtils.loadAnimation(this,
					com.landrover.officialmagazine.R.anim.slide_out_left);
			slideOut.setInterpolator(slideInterpolator);
			slideOut.setDuration(300L);
			headlineButton.startAnimation(slideOut);
			headlineButton.setVisibility(View.GONE);
		}
	}

	static void enablePageInteraction(Player player) {
		player.setControlsEnabled(true);
		player.downloadButton.setEnabled(true);
		pageAnimator.setEnabled(true);
		// Exactly three page views are expected, one per animator slot; each gets this activity as
		// its touch listener again.
		for (int i = 0; i < 3; i++) {
			player.pageViews[i].setOnTouchListener(player);
		}
	}

	static void startFailSafeThread(Player player) {
		Thread thread = new Thread(new PageHolderFailSafe(player));
		thread.setName("failSafeForOnPageHolderReady");
		// Priority 1 is Thread.MIN_PRIORITY, so the fail-safe check yields to page rendering.
		thread.setPriority(1);
		thread.start();
	}

	static void resetActiveEffects(Player player) {
		player.activeEffects = 0;
	}

	static void clearCache(Player player) {
		Log.d("eDitionPlayer.Player", "Player.clearCache.Start ...");
		player.cacheCleared = true;
		player.abortLoading(0);
		String path = Environment.getExternalStorageDirectory() + ResourceCache.ROOT + editionId;
		String deletedPath = path + ".deleted";
		File file = new File(deletedPath);
		if (file.exists()) {
			Common.deleteRecursively(file);
		}
		// rename first so a new download can start in the original folder
		new File(path).renameTo(file);
		if (file.isDirectory()) {
			Common.deleteRecursively(file);
		}
		player.cacheComplete = false;
		for (int i = 0; i < player.pageCount2; i++) {
			player.pageDownloaded[i] = false;
			player.pageDrawn[i] = false;
			pageLoadedFlags[i] = false;
		}
		SharedPreferences sharedPreferences = player.getSharedPreferences("Versions", 0);
		String key = Integer.toString(editionId);
		sharedPreferences.edit().putInt(key, 0).commit();
		// The stored version is reset to 0 while the field takes a sentinel far above it, so the
		// next version comparison treats the cache as stale.
		player.cacheVersion = 1000001;
		Log.d("eDitionPlayer.Player", "Player.clearCache.End");
	}

	static void markDownloadFailed(Player player) {
		player.downloadFailed = true;
	}

	final void releaseViews() {
		for (int i2 = 0; i2 < pageCount; i2++) {
			releaseViewResources(pageLayouts[i2]);
			releaseViewResources(bottomBars[i2]);
			releaseViewResources(layersTop[i2]);
		}
	}

	static void applyLayoutMargins() {
		layoutParams.leftMargin = (int) Common.getMatrixValue(pageMatrix3,
				Matrix.MTRANS_X);
		layoutParams.topMargin = (int) Common.getMatrixValue(pageMatrix3,
				Matrix.MTRANS_Y);
	}

	final void releaseResources() {
		bitmapLoader.releaseAll();
		elements.clearBitmaps();
		buttonViews.clearSlots();
		hotspotLayer.clear();
		audioItems.clearBitmaps();
		searchHelper.clearSlots();
	}

	final boolean isLoading() {

		if (!forceReload) {

			// Without subpages, loading means the current spread would reach past the last page.
			// With subpages, it means no next page is linked.
			return (currentPage + spreadSizes[pendingPage]) > pageCount2;
		} else {

			return pageNavigator.getStart(currentPage) == -1;

		}

	}

	final int getNextPage() {
		int result;
		if (!forceReload) {
			if (currentPage == 1) {
				result = 2;
			} else if (isLoading() && pageCount2 % spreadSizes[pendingPage] == 0) {
				// no next page
				result = currentPage;
			} else {
				// skip pages that are not shown on their own
				for (result = currentPage + spreadSizes[pendingPage]; result < pageCount2
						&& pageNavigator.isActive(result); result += spreadSizes[pendingPage]) {
				}
			}
		} else {
			result = pageNavigator.getStart(currentPage);
		}
		return result;
	}

	final int getPreviousPage() {
		int result = 1;
		if (!forceReload) {
			if (currentPage != 2) {
				result = currentPage - spreadSizes[pendingPage];
				// Stepping back is clamped to page 1, so with spread size 2 from page 3 the result
				// becomes 1 rather than -1. From page 2 the previous page is always 1.
				while (result > 1 && pageNavigator.isActive(result)) {
					result -= spreadSizes[pendingPage];
					if (result <= 0) {
						result = 1;
					}
				}
			}
		} else {
			result = pageNavigator.getEnd(currentPage);
		}
		return result;
	}

	private int getDownPage() {
		return pageNavigator.getMode(currentPage);
	}

	private int getUpPage() {
		return pageNavigator.getDepth(currentPage);
	}

	static void flushLayouts() {
		if (elements.views != null) {
			int length = elements.views.length;
			for (int i2 = 0; i2 < length; i2++) {
				if (elements.views[i2] != null && elements.views[i2].isRunning()) {
					elements.views[i2].stop();
				}
			}
		}
	}

	final void clearSubPageArrows() {
		int length = mediaPlayers.length;
		for (int i = 0; i < length; i++) {
			if (mediaPlayers[i] != null) {

				mediaPlayers[i].setShown(false);
				mediaPlayers[i].invalidate();

				// Arrows are removed from the top layer of the child shown now; if the displayed
				// child changed since they were added, removeView does not find them there.
				layersTop[pageAnimator.getDisplayedChild()]
						.removeView(mediaPlayers[i]);
				mediaPlayers[i] = null;

			}
		}
	}

	final void applyOrientationLock() {
		// animationDuration serves as the orientation lock: 1 requests landscape (0), 2 requests
		// portrait (1), and anything else requests the sensor-based value 4.
		switch (animationDuration) {
		case 1:
			setRequestedOrientation(0);
			break;
		case 2:
			setRequestedOrientation(1);
			break;
		default:
			setRequestedOrientation(4);
			break;
		}
		Log.d("eDitionPlayer.Player", "SCREEN_ORIENTATION_LOCK = " + animationDuration);
	}

	private static int freeHeapKb() {
		return (int) (Debug.getNativeHeapFreeSize() / 1024L);
	}

	final void showThumbnails() {
		if (scrollView.getVisibility() != View.VISIBLE) {
			// Thumbnails load on a background thread only the first time, while the strip is still
			// empty; controls stay disabled and isAnimating is set until loading completes.
			if (thumbStrip.getChildCount() == 0) {
				loadingBar.setVisibility(View.VISIBLE);
				toggleThumbnailBar(true);
				setControlsEnabled(false);
				isAnimating = true;
				final Thread t = new Thread(new GalleryLoader(this),
						"***loadThumbnails");
				t.start();
			} else {
				toggleThumbnailBar(true);
			}
		} else {
			toggleThumbnailBar(false);
		}
	}

	static void chooseBitmapConfig(Player player) {
		player.bitmapConfig = AppConfig.defaultBitmapConfig;
		DisplayMetrics metrics = new DisplayMetrics();
		player.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenPixels = player.getWindowManager().getDefaultDisplay().getWidth()
				* player.getWindowManager().getDefaultDisplay().getHeight();
		// Ratio of page pixels to screen pixels, used below to judge whether full-colour bitmaps
		// fit the heap.
		float pageToScreen = (float) (pageHeight * pageWidth) / screenPixels;
		int memoryClass = ((ActivityManager) player.getApplicationContext().getSystemService("activity"))
				.getMemoryClass();
		// full colour only where the heap is large enough for the page size
		if (memoryClass < 64) {
			player.bitmapConfig = AppConfig.defaultBitmapConfig;
		} else if (memoryClass < 96 ? pageToScreen < 1.1F
				: memoryClass < 128 ? pageToScreen < 1.2F
						: memoryClass < 160 ? pageToScreen < 1.3F : memoryClass >= 192 || pageToScreen < 1.4F) {
			player.bitmapConfig = Bitmap.Config.ARGB_8888;
		}
		Log.i("eDitionPlayer.Player", "bitmapPreferredConfig=" + player.bitmapConfig.name());
	}

	final void updateScreenSize() {
		viewWidth = getWindowManager().getDefaultDisplay().getWidth();
		centerX = viewWidth / 2.0F;
		updateLayoutForRotation();
	}

	static void computePageSampling(Player player) {
		int pageWidth = Player.pageWidth;
		int pageHeight = Player.pageHeight;
		float scale = Math.min((float) pageWidth / player.getWindowManager().getDefaultDisplay().getWidth(),
				(float) pageHeight / player.getWindowManager().getDefaultDisplay().getHeight());
		float rotatedScale = Math.min((float) pageHeight / player.getWindowManager().getDefaultDisplay().getWidth(),
				(float) pageWidth / player.getWindowManager().getDefaultDisplay().getHeight());
		// Taking the smaller of the portrait and rotated ratios makes the sample size fit both
		// orientations, so one decoded page serves after rotation without re-decoding.
		float minScale = Math.min(scale, rotatedScale);
		Log.d("eDitionPlayer.Player", "Original width=" + pageWidth + " height=" + pageHeight + " scale = " + scale
				+ " / " + rotatedScale);
		int sampling;
		if (minScale < 1.2F) {
			sampling = 1;
		} else {
			// round to an even sample size
			float rounded = Math.round(0.31F + minScale);
			sampling = (int) (rounded - rounded % 2.0F);
		}
		player.pageSampling = sampling;
		player.measureView();
		// The larger sample size is used only when the page exceeds the view in at least one
		// dimension; a page smaller than the view in both keeps the base sampling.
		if (Player.pageWidth < player.viewWidth && Player.pageHeight < player.viewHeight) {
			player.largePageSampling = player.pageSampling;
		} else {
			player.largePageSampling = player.pageSampling * 2;
		}
		Log.d("eDitionPlayer.Player",
				"Original page bytes = "
						+ String.format("%,d", Integer.valueOf(Player.pageWidth * Player.pageHeight
								* bytesPerPixel(player.bitmapConfig))).replace(",", "."));
		Log.d("eDitionPlayer.Player", "Page Sampling  = " + player.pageSampling + " / " + player.largePageSampling);
	}

	final void buildPageLayout() {

		// Every page is first hidden, then each page whose spread is linked to another is pointed
		// at that target spread's start, and the target is shown. The later passes rely on these
		// ids.
		if (hasSubpages) {
			for (int i2 = 1; i2 <= pageCount2; i2++) {
				pageNavigator.hide(i2);
				int si = getSpreadStart(i2);
				if (pageNavigator.hasId(si)) {
					si = getSpreadStart(pageNavigator.getId(si));
					pageNavigator.setId(i2, si);
					pageNavigator.show(si);
				}
			}

			// In the forward pass, prev and stop trail spread starts so that each page's end link
			// is the start of the previous unlinked spread, or -1 for the first one.
			int prev = -1;
			int stop = -1;
			for (int i = 0; i < pageCount2; i++) {
				final int index = i + 1;
				final int spreadIdx = getSpreadStart(index);
				if (!pageNavigator.hasId(spreadIdx)) {

					if (index == spreadIdx) {

						stop = prev;

						prev = spreadIdx;

					}

					pageNavigator.setEnd(index, stop);

					if (pageNavigator.isVisible(spreadIdx)) {
						final int target = spreadIdx + spreadSizes[pendingPage];
						pageNavigator.setScale(index, pageNavigator
								.getScale(target));
						pageNavigator.setMode(index, target);
					}

				} else {

					pageNavigator.setEnd(index, stop);

					pageNavigator.setDepth(index, spreadIdx
							- spreadSizes[pendingPage]);

					if (spreadIdx < getSpreadStart(pageCount2)
							&& pageNavigator.hasId(spreadSizes[pendingPage]
									+ spreadIdx)) {
						pageNavigator.setMode(index, spreadIdx
								+ spreadSizes[pendingPage]);
					}

				}

			}
			prev = -1;
			// The backward pass mirrors the end links, so start is the next unlinked spread start,
			// or -1 after the last.
			for (int i = pageCount2 - 1; i >= 0; i--) {
				final int index = i + 1;
				final int spreadIdx = getSpreadStart(index);
				if (!pageNavigator.hasId(spreadIdx)) {

					pageNavigator.setStart(index, prev);

					if (index == spreadIdx) {

						prev = spreadIdx;

					}

				} else {
					pageNavigator.setStart(index, prev);
				}
			}
			for (int i2 = 0; i2 < pageCount2; i2++) {
				int spreadIntent = getSpreadStart(i2 + 1);
				int depth = pageNavigator.getDepth(spreadIntent);
				if (depth != -1) {
					// Mute and pin are set when either end of an up or down link has a scale other
					// than 1.
					boolean showMute = pageNavigator.getScale(spreadIntent) == 1
							&& pageNavigator.getScale(depth) == 1;
					pageNavigator.setMuted(spreadIntent, !showMute);
				}
				depth = pageNavigator.getMode(spreadIntent);
				if (depth != -1) {
					boolean showPin = pageNavigator.getScale(spreadIntent) == 1
							&& pageNavigator.getScale(depth) == 1;
					pageNavigator.setPinned(spreadIntent, !showPin);
				}
			}

		} else {
			for (int i2 = 0; i2 < pageCount2; i2++) {
				int page = i2 + 1;
				if (page > 1) {
					final int spreadIdx = getSpreadStart(page);
					// Without subpages, page 1 stands alone, so spread 2 links back to 1 and page
					// 1 links forward to 2. The last spread has no start link and gets -1.
					if (spreadIdx == 2) {
						pageNavigator.setEnd(page, 1);
					} else {
						pageNavigator.setEnd(page, spreadIdx
								- spreadSizes[pendingPage]);
					}
					if (page < getSpreadStart(pageCount2)) {
						pageNavigator.setStart(page, spreadIdx
								+ spreadSizes[pendingPage]);
					} else {
						pageNavigator.setStart(page, -1);
					}
				} else {
					pageNavigator.setStart(page, 2);
				}
			}
		}

		if (spreadSizes[pendingPage] == 1) {
			int tailPages = 0;
			for (int i2 = 1; i2 < pageCount2 + 1; i2++) {
				if (!pageNavigator.hasId(i2)) {
					tailPages++;
					// Unlinked pages cycle through order 0, 1 and 2, while linked pages cycle
					// through 3 to 5, restarting at 3 directly after their parent.
					if (tailPages > 2) {
						tailPages = 0;
					}
					pageNavigator.setOrder(i2, tailPages);

				} else {
					if (i2 - pageNavigator.getId(i2) == 1) {
						pageNavigator.setOrder(i2, 3);
					} else {
						int lastSpread = pageNavigator.getOrder(i2 - 1) + 1;
						if (lastSpread > 5) {
							lastSpread = 3;
						}

						pageNavigator.setOrder(i2, lastSpread);
					}
				}
			}
		} else {
			int tailPages = 0;
			int lastSpread = 0;
			for (int i2 = 1; i2 < pageCount2 + 1; i2++) {
				final int spreadIdx = getSpreadStart(i2);
				if (!pageNavigator.hasId(spreadIdx)) {

					if (spreadIdx == i2) {
						tailPages++;
						if (tailPages > 2) {
							tailPages = 0;
						}
					}
					pageNavigator.setOrder(i2, tailPages);
					lastSpread = 3;
				} else {
					pageNavigator.getId(spreadIdx);
					if (spreadIdx == i2) {
						pageNavigator.setOrder(i2, lastSpread);
						lastSpread++;
						if (lastSpread > 5) {
							lastSpread = 3;
						}
					} else {
						pageNavigator.setOrder(i2, pageNavigator
								.getOrder(spreadIdx));
					}
				}

			}
		}
	}

	private int countPlayableElements() {
		int total = 0;
		// Each count stops early once chromeLocked is set or, for the inner loop, once
		// downloadFailed is set, so the totals may be partial.
		for (int i2 = 0; !chromeLocked && i2 < pageCount2; i2++) {
			if (!book.pages[i2].hotspotsCached()) {
				for (int i = 0; !downloadFailed && !chromeLocked
						&& i < book.pages[i2].hotspots.length; i++) {
					if (book.pages[i2].needsHotspot(i)) {
						total++;
					}
				}
			}
		}
		return total;
	}

	private int countCovers() {
		int total = 0;
		for (int i2 = 0; !chromeLocked && i2 < pageCount2; i2++) {
			if (!book.pages[i2].coversCached()) {
				for (int i = 0; !downloadFailed && !chromeLocked
						&& i < book.pages[i2].covers.length; i++) {
					total++;
				}
			}
		}
		return total;
	}

	private int countAudioItems() {
		int total = 0;
		for (int i2 = 0; !chromeLocked && i2 < pageCount2; i2++) {
			if (!book.pages[i2].soundsCached()) {
				for (int i = 0; !downloadFailed && !chromeLocked
						&& i < book.pages[i2].sounds.length; i++) {
					total++;
				}
			}
		}
		return total;
	}

	static String freeMemoryLabel() {
		return " (free " + freeHeapKb() + " kB)";
	}

	final void clearPanels() {
		int length = effectPlayers.length;
		for (int i2 = 0; i2 < length; i2++) {

			effectPlayers[i2] = null;

		}

	}
}
