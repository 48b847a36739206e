package com.quavaren.player.activities;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.quavaren.player.animation.AnimCommand;
import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.model.ChannelTable;
import com.quavaren.player.views.ViewAnimatorEx;

public class Player extends FragmentActivity implements View.OnTouchListener {
	
	private static float doubleTapSlop;
	private static float pagingTouchSlop;
	static ViewAnimatorEx pageAnimator;
	static Matrix pageMatrix3;
	static int[] pageSampleSizes;
	static int currentPage;
	static int editionId;
	static BitmapHolder elements;
	static int[] spreadSizes;
	static int pendingPage;
	static float minScale;
	ImageView[] pageViews;
	Matrix baseMatrix;
	public PlayerCallback pageChangeListener;
	String baseUrl;
	boolean forceReload;
	int startPage;
	private float displayWidth;
	private float baseWidth;
	int largeSampleSize;
	int spreadSampleSize;
	int pageCount2;
	String authToken;
	String editionName;
	int[] pageWidths;
	int[] pageHeights;
	ChannelTable pageNavigator;
	private float contentWidth;
	boolean pageDownloaded[];
	int[] pageHistory;
	float viewHeight;
	float viewWidth;
	float centerX, centerY;
	String[] pageNames;
	ImageView backgroundImage;
	ImageView leftArrowImage;
	ImageView rightArrowImage;
	ImageView overlayImage;
	RelativeLayout mainLayout;
	RelativeLayout pageLayout;
	RelativeLayout controlsLayout;
	ProgressDialog progressDialog;
	ImageView splashImage;

	final String getPagePath(int p) {
		String pagePath = null;
		int arrayIndex;

		// Pages are numbered from 1 and the arrays from 0. The check lets p == 0 through, which
		// indexes -1 and ends in the outer catch with a null path.
		if (p <= pageCount2 && p >= 0) {
			arrayIndex = p - 1;
			String pageUrl = buildRequestUrl(baseUrl, pageNames[arrayIndex],
					authToken, editionName);
			try {
				pagePath = ResourceCache.downloadPage(pageUrl, editionId, p,
						pageDownloaded[arrayIndex]);
				BitmapFactory.Options cbo = new BitmapFactory.Options();
				// Only the header is read here, so outWidth and outHeight come back without the
				// bitmap being decoded.
				cbo.inJustDecodeBounds = true;
				try {
					BitmapFactory.decodeFile(pagePath, cbo);
					pageDownloaded[arrayIndex] = true;
					// Each page first gets the large sample size. A page shown in a spread then
					// gets spreadSampleSize in its place.
					pageSampleSizes[arrayIndex] = largeSampleSize; // default

					// With a 2000x1500 page and a sample size of 2, the stored size is 1000x750.
					pageWidths[arrayIndex] = cbo.outWidth
							/ pageSampleSizes[arrayIndex];
					pageHeights[arrayIndex] = cbo.outHeight
							/ pageSampleSizes[arrayIndex];

					if (pendingPage != -1
							&& spreadSizes[pendingPage] > 1) {
						pageSampleSizes[arrayIndex] = spreadSampleSize;
						// the first page and a trailing single page are shown alone
						if (p == 1 || isOutOfRange(p)
								&& pageCount2
										% spreadSizes[pendingPage] == 0) {
							pageWidths[arrayIndex] = cbo.outWidth
									/ pageSampleSizes[arrayIndex];
							pageHeights[arrayIndex] = cbo.outHeight
									/ pageSampleSizes[arrayIndex];

						} else {
							// The page after p belongs to the same spread. It is marked as
							// downloaded and given the same size, so it is never fetched on its
							// own.
							pageDownloaded[arrayIndex + 1] = true;
							// The spread is as wide as spreadSizes pages side by side. Two
							// 1000-pixel pages at sample 2 give 2000 * 2 / 2 = 1000.
							pageWidths[arrayIndex] = cbo.outWidth
									* spreadSizes[pendingPage]
									/ pageSampleSizes[arrayIndex];
							pageHeights[arrayIndex] = cbo.outHeight
									/ pageSampleSizes[arrayIndex];
							pageSampleSizes[arrayIndex + 1] = pageSampleSizes[arrayIndex];
							pageWidths[arrayIndex + 1] = pageWidths[arrayIndex];

							pageHeights[arrayIndex + 1] = pageHeights[arrayIndex];
						}
					}
				} catch (Error e) {
					Log.e("eDitionPlayer.Player", "loadPageAsync: "
							+ e.getMessage());
					System.gc();
				}
			} catch (Exception e) {
				Log.e("eDitionPlayer.Player", "loadPageAsync.Error" + " (p="
						+ p + "): " + e.getMessage());
			}
		}
		return pagePath;
	}

	
	static void setDefaultP(AnimCommand ac, int v)
	{
		if(ac.p == Integer.MAX_VALUE)
			ac.p = v;
	}
	
	static void clearPageViewId(Player player, int slot) {
		player.pageViews[slot].setId(0);
	}
	
	final void fitPageToView(int p) {
		float pw = pageWidths[p - 1];
		float ph = pageHeights[p - 1];
		updateLayout();
		// The smaller ratio keeps the whole page inside the view. For a 1000x2000 page in a
		// 500x500 view, minScale is 0.25.
		minScale = Math.min(viewWidth / pw, viewHeight / ph);
		pageMatrix3.reset();
		pageMatrix3.postScale(minScale, minScale);
		// Shifting by half the scaled size centres the page on (centerX, centerY).
		pageMatrix3.postTranslate(centerX - pw * minScale / 2, centerY - ph
				* minScale / 2);
		baseMatrix.set(pageMatrix3);

		// contentWidth = minScale * (displayWidth / minScale), so it always equals displayWidth.
		baseWidth = displayWidth / minScale;
		contentWidth = minScale * baseWidth;
	}
	
	
	static void setDefaultM(AnimCommand ac, int v)
	{
		if(ac.m == Integer.MAX_VALUE)
			ac.m = v;
	}
	
	final void applyPageMatrix(int p) {
		pageViews[p].setImageMatrix(pageMatrix3);
		
	}
	
	static void applyDefaultRow(AnimCommand ac, int r)
	{
		if(ac.r == Integer.MAX_VALUE)
			ac.r = r;
	}
	
	static boolean triggerDefaultAction(Player player) {
		return player.handleAction(181, false);
	}

	final void resetPageFlags(int page) {
		setSectionVisibility(page, 1, false);
		setSectionVisibility(page, 2, false);
		setSectionVisibility(page, 3, false);
	}
	
	static boolean refreshWithoutForce(Player player) {
		return player.refreshView(false);
	}

	final boolean isOutOfRange(int p) {
		if (!forceReload)
			return p + spreadSizes[pendingPage] > pageCount2;
		
		return pageNavigator.getStart(p) == -1;
	}
	
	static int getSpreadStart(int p)
	{
		// Pages 0 and 1 start at 1. With spreads of 2, page 5 gives 5 - 1 = 4.
		int sp = p >= 2 ? p - (p % spreadSizes[pendingPage]) : 1;
		return sp;			
	}

	
	/**
	 * This picks the ring slot for the next page. Slots 0..2 step forward with a wrap, so 2 goes
	 * to 0. The else branch is reached only for p > 2 and reads pageHistory[p].
	 */
	final int findLatestSlot(int p) {
		int z = 0;
		if (p <= 2) {
			int n = p + 1;
			z = n > 2 ? 0 : n;
		} else {
			// Slots holding -1 are empty and are skipped.
			int v = pageHistory[p];
			for (int i = 0; i < 3; i++) {
				if (pageHistory[i] == -1)
					continue;

				if (v < pageHistory[i]) {
					v = pageHistory[i];
					z = i;
				}
			}
		}
		return z;

	}

	static PageLoader[] loadNeighbourPages(Player player, int slot) {
		PageLoader[] loaders = new PageLoader[2];
		int nextPage;
		int previousPage;
		if (currentPage == 1) {
			nextPage = player.getNextPageNumber();
			previousPage = -1;
		} else if (player.isLastPage()) {
			previousPage = player.getPreviousPageNumber();
			nextPage = -1;
		} else {
			previousPage = player.getPreviousPageNumber();
			nextPage = player.getNextPageNumber();
		}
		if (slot == -1) {
			slot = pageAnimator.getDisplayedChild();
		}
		// The current page is recorded before the neighbour slots are chosen, so the search sees
		// it.
		player.pageHistory[slot] = currentPage;
		int previousSlot = player.findEarliestSlot(slot);
		int nextSlot = player.findLatestSlot(slot);
		if (currentPage > 1 && previousPage != -1) {
			loaders[0] = new PageLoader(player, previousSlot, previousPage, player.getPagePath(previousPage));
		}
		if (!player.isLastPage() && nextPage != -1) {
			loaders[1] = new PageLoader(player, nextSlot, nextPage, player.getPagePath(nextPage));
		}
		// The slots are recorded after the loaders are built. An absent neighbour is stored as -1,
		// which marks its slot as empty.
		player.pageHistory[previousSlot] = previousPage;
		player.pageHistory[nextSlot] = nextPage;
		return loaders;
	}
	
	/**
	 * This mirrors findLatestSlot and steps backward, so 0 wraps to 2.
	 */
	final int findEarliestSlot(int p) {
		int z = 2;
		if (p <= 2) {
			int n = p - 1;
			z = n < 0 ? 2 : n;

		} else {
			int v = pageHistory[p];
			for (int i = 0; i < 3; i++) {
				if (pageHistory[i] == -1)
					continue;

				if (v > pageHistory[i]) {
					v = pageHistory[i];
					z = i;
				}
			}
		}
		return z;
	}

	static void playNotificationSound(Player player) {
		try {
			// The value 2 is RingtoneManager.TYPE_NOTIFICATION.
			Uri defaultUri = RingtoneManager.getDefaultUri(2);
			RingtoneManager.getRingtone(player.getApplicationContext(), defaultUri).play();
		} catch (Exception e) {
			// the sound is optional
		}
	}

	static PageLoader[] loadSpreadPages(Player player, int slot) {
		PageLoader[] loaders = new PageLoader[4];
		int previousPage = player.getPreviousPageNumber();
		int nextPage = player.getNextPageNumber();
		int mainPage;
		int secondPage;
		int firstPage;
		if (player.pageNavigator.isSinglePage(currentPage)) {
			secondPage = player.pageNavigator.getSecondPage(currentPage);
			mainPage = currentPage;
			firstPage = -1;
		} else {
			firstPage = player.pageNavigator.getFirstPage(currentPage);
			secondPage = player.pageNavigator.getSecondPage(currentPage);
			mainPage = player.pageNavigator.getMainPage(currentPage);
			if (mainPage == -1) {
				mainPage = currentPage;
			}
		}
		if (slot == -1) {
			slot = pageAnimator.getDisplayedChild();
		}
		player.pageHistory[slot] = currentPage;
		int previousSlot = player.pageNavigator.getSlot(previousPage);
		int nextSlot = player.pageNavigator.getSlot(nextPage);
		int firstSlot = player.pageNavigator.getSlot(firstPage);
		int secondSlot = player.pageNavigator.getSlot(secondPage);
		// When the navigator has no slot for a neighbour, it falls back to the next ring slot on
		// either side of the displayed one.
		if (previousSlot == -1) {
			previousSlot = slot - 1;
			if (previousSlot == -1) {
				previousSlot = 2;
			}
		}
		if (nextSlot == -1) {
			nextSlot = slot + 1;
			if (nextSlot > 2) {
				nextSlot = 0;
			}
		}
		if (firstSlot == -1) {
			// Slot 3 lies outside the three-slot ring and is kept for pages that make up a spread.
			firstSlot = 3;
		}
		if (secondSlot == -1) {
			secondSlot = 3;
		}
		if (currentPage > 1 && previousPage != -1) {
			loaders[0] = new PageLoader(player, previousSlot, previousPage, player.getPagePath(previousPage));
		}
		if (!player.isLastPage() && nextPage != -1) {
			loaders[1] = new PageLoader(player, nextSlot, nextPage, player.getPagePath(nextPage));
		}
		if (secondPage != -1) {
			loaders[2] = new PageLoader(player, secondSlot, secondPage, player.getPagePath(secondPage));
		}
		if (firstPage != -1) {
			loaders[3] = new PageLoader(player, firstSlot, firstPage, player.getPagePath(firstPage));
		}
		player.pageHistory[previousSlot] = previousPage;
		player.pageHistory[nextSlot] = nextPage;
		int foundSlot = player.pageNavigator.getSlot(mainPage);
		int mainSlot = foundSlot != -1 ? foundSlot : slot;
		player.pageHistory[mainSlot] = mainPage;
		// The second and first pages are recorded only for spreads or single pages, so other
		// layouts keep their old history.
		if (player.pageNavigator.isSpread(currentPage) || player.pageNavigator.isSinglePage(currentPage)) {
			player.pageHistory[secondSlot] = secondPage;
			player.pageHistory[firstSlot] = firstPage;
		}
		return loaders;
	}

	static String pageText(Player player, int page) {
		return player.getPageText(1, page);
	}
	
	static boolean isFlagged(int page) {		
		int elementIndex = elements.indexOfPage(page);
		// If the page has no entry, the result is false.
		return elementIndex != -1 && elements.bitmaps[elementIndex].state == 1; 
	}
}
