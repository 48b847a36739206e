package com.quavaren.player.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quavaren.player.animation.AnimCommand;
import com.quavaren.player.element.PolyLinkView;
import com.quavaren.player.element.RectLinkView;
import com.quavaren.player.element.PanelActionListener;
import com.quavaren.player.element.ShapeLinkView;
import com.quavaren.player.model.ChannelTable;
import com.quavaren.player.model.Layout;
import com.quavaren.player.model.SkinEntry;
import com.quavaren.player.model.SkinSpec;
import com.quavaren.player.util.Common;
import com.quavaren.player.views.ViewAnimatorEx;

public class Player extends FragmentActivity implements View.OnTouchListener {

    /** The global group settings. */
    public static Layout book;

    public static boolean finished;

    private static float flingVelocity;
    private static float singleTapSlop;
    private static float doubleTapSlop;

    static ViewAnimatorEx pageAnimator;

    static int currentPage;

    /** The edition id. */
    static int editionId;

    /** The view width. */
    static int pageWidth;

    /** The view height. */
    static int pageHeight;

    /** The page bitmap holder. */
    static BitmapHolder elements;

    /** The group page sizes. */
    static int[] spreadSizes;

    static int pendingPage;

    /** The cancelled flag. */
    static boolean cancelled;

    /** The UI handler. */
    private static Handler uiHandler;

    LinearLayout thumbStrip;

    HorizontalScrollView scrollView;

    ImageView[] pageViews;

    Matrix pageMatrix;

    /** True while a page change is in progress. */
    public boolean busy;

    public PlayerCallback pageUpListener;

    /** The page loading callback. */
    public GalleryListener pageListener;

    private int scrollOffsetX;

    private int scrollOffsetY;

    int displayedPage;

    int currentIndex;

    private float coverOffset;

    private long zoomTime;

    int pageCount;

    int[] pageWidths;

    int[] pageHeights;

    private String bookTitle;

    int selectedIndex;

    long lastPageChangeTime;

    ChannelTable pageNavigator;

    SkinSpec pageElements;

    PageElementHolder elementHolder;

    /** The paging progress bar. */
    ProgressBar loadingBar;

    private Animation slideInAnimation;

    private Interpolator slideInterpolator;

    Interpolator pageInterpolator;

    float availableHeight;

    float availableWidth;

    float pivotX;

    float pivotY;

    int targetPage;

    TextView pageLabel;

    /** The loading counters. */
    int[] loadCounters;

    int previousPage;

    private String debugInfo;

    ImageView coverImage;

    ImageView leftImage;

    Button backButton;

    ImageView rightImage;

    ImageView bottomView;

    RelativeLayout rootLayout;

    RelativeLayout contentLayout;

    ProgressDialog progressDialog;

    ImageView headlineButton;

    private Rect visibleRect = new Rect();

    /** The panel action listener. */
    PanelActionListener panelActionListener = new PanelActionHandler(this);

    /**
     * Scales the page image of the given page to fit the available area and
     * centers it around the pivot point.
     */
    static void centerPageImage(Player player, int page, int child) {
        player.resetZoom();
        // The smaller of the two ratios keeps the whole page inside the available area; a
        // 1000x2000 page in a 500x500 area scales by 0.25.
        float min = Math.min(player.availableWidth / player.pageWidths[page - 1],
                player.availableHeight / player.pageHeights[page - 1]);
        player.pageMatrix.reset();
        player.pageMatrix.postScale(min, min);
        // The translation puts the centre of the scaled page on the pivot point.
        player.pageMatrix.postTranslate(player.pivotX - player.pageWidths[page - 1] / 2.0F * min,
                player.pivotY - min * (player.pageHeights[page - 1] / 2.0F));
        player.pageViews[child].setImageMatrix(player.pageMatrix);
    }

    public static boolean isLoaded(int pageHashId) {
        int pageRank = elements.indexOfPage(pageHashId);
        return pageRank != -1 && elements.bitmaps[pageRank] != null
                && elements.bitmaps[pageRank].isEnabled();
    }

    /**
     * Moves to the next page in reading order with a slide-out animation; returns false without
     * changing state while an animation runs or when there is no next page.
     */
    private boolean goToNextPage(boolean reload) {
        float minOffset = -1.0F;
        selectedIndex = -1;
        boolean result;
        if (!isAnimating()) {
            if (getNextPage() == -1) {
                result = false;
            }
            else {
                // The outgoing page is reloaded at its stored size before the page number moves,
                // so that the page left behind is redrawn at its zoomed size.
                loadPageImage(currentPage, pageAnimator.getDisplayedChild());
                pageListener.onPageLoaded(pageAnimator.getDisplayedChild(), currentPage);
                loadingBar.setVisibility(View.VISIBLE);
                int nextPage = getNextPage();
                currentPage = nextPage;
                busy = true;
                targetPage = nextPage;
                // The offset is the left edge of the shown image relative to the view, as a
                // fraction of the available width, so the slide-out starts where a panned or
                // zoomed page currently sits instead of jumping back to its rest position.
                float offset = (getImageBounds(pageViews[pageAnimator.getDisplayedChild()]).left - getViewLeft())
                        / availableWidth;
                Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, offset,
                        Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
                        Animation.RELATIVE_TO_PARENT, 0.0F);
                // the slide takes longer the further the current page is from its left edge
                animation.setDuration((int) (500.0F * (1.0F + (!(offset < -1.0F) ? offset : minOffset))));
                animation.setInterpolator(pageInterpolator);
                pageAnimator.setOutAnimation(animation);
                pageAnimator.setInAnimation(slideInAnimation);
                int nextChild = pageNavigator.getOrder(nextPage);
                // The view next to the target slot has its image released before the target is
                // shown, which keeps at most the visible and adjacent page bitmaps in memory.
                Common.clearImage(pageViews[getAdjacentViewIndex(nextChild)]);
                // A new image is only requested when the target slot has no drawable yet, or when
                // the caller forces a reload.
                if (pageViews[nextChild].getDrawable() == null || reload) {
                    new PageChangeTask(this)
                            .execute(new Integer[]{nextChild, nextPage, 1, 0, 0, nextPage, 1});
                }
                pageAnimator.setDisplayedChild(nextChild);
                lastPageChangeTime = SystemClock.uptimeMillis();
                // Preloading runs on its own thread after the displayed child has changed, so the
                // slide animation is not delayed by loading.
                Thread loadThread = new Thread(new PreloadNextTask(this, reload, nextChild, nextPage),
                        "***goToNextPage");
                loadThread.setPriority(Thread.NORM_PRIORITY);
                loadThread.start();
                fitPageToView(nextPage);
                applyPageMatrix(pageAnimator.getDisplayedChild());
                pageLabel.setText(buildPageLabel(nextPage, pageCount));
                result = true;
            }
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Gets the page width.
     * 
     * @return the page width
     */
    public static int getPageWidth() {
        return pageWidth;
    }

    /**
     * Gets the index of a player element by page number.
     * 
     * @param pageHashId
     *            the page number
     * @return the element array index
     */
    public static int getBitmapIndex(int pageHashId) {
        return elements.indexOfPage(pageHashId);
    }

    /**
     * Creates the link, widget and image elements of the pages shown in the
     * current spread.
     */
    static void mountPageElementsAsync(Player player, int requestId, int page) {
        // Every loop below rechecks busy and stops as soon as a page change starts, leaving the
        // holder only partly filled; the next call clears it again.
        if (!player.busy) {
            Log.d("eDitionPlayer.Player", "mountPageElementsAsync.start (" + requestId + ") page: " + page);
            int index = page - 1;
            int end;
            // The first page and pages out of range are mounted on their own; any other page
            // mounts the whole spread, whose size is spreadSizes[pendingPage]. For example, page 4
            // in a two-page spread covers indexes 3 and 4.
            if (page != 1 && !player.isOutOfRange(page)) {
                end = spreadSizes[pendingPage] + index;
            }
            else {
                end = index + 1;
            }
            // Existing element views are cleared before counting, so elements of the previous
            // spread never stay mounted next to the new ones.
            clearElementViews();
            int linkCount = 0;
            int imageCount = 0;
            int widgetCount = 0;
            for (int i = index; i < end; i++) {
                if (player.pageElements.pages[i].links != null && player.pageElements.pages[i].links.length > 0) {
                    linkCount += player.pageElements.pages[i].links.length;
                }
                if (player.pageElements.pages[i].images != null && player.pageElements.pages[i].images.length > 0) {
                    imageCount += player.pageElements.pages[i].images.length;
                }
                if (player.pageElements.pages[i].widgets != null
                        && player.pageElements.pages[i].widgets.length > 0) {
                    widgetCount += player.pageElements.pages[i].widgets.length;
                }
            }
            // With no links, widgets or images in the spread, nothing is allocated and the holder
            // keeps the cleared state.
            if (linkCount + widgetCount + imageCount != 0) {
                if (linkCount > 0) {
                    player.elementHolder.links = new RectLinkView[linkCount];
                }
                if (widgetCount > 0) {
                    player.elementHolder.widgets = new ShapeLinkView[widgetCount];
                }
                if (imageCount > 0) {
                    player.elementHolder.images = new PolyLinkView[imageCount];
                }
                int spreadIndex = 0;
                int linkIndex = 0;
                int imageIndex = 0;
                int widgetIndex = 0;
                while (index < end) {
                    if (player.busy) {
                        return;
                    }
                    int width = Player.pageWidth;
                    int nextSpreadIndex = spreadIndex + 1;
                    // horizontal offset of this page within the spread
                    int offset = width * spreadIndex;
                    if (!player.busy && player.pageElements.pages[index].links != null
                            && player.pageElements.pages[index].links.length > 0) {
                        int length = player.pageElements.pages[index].links.length;
                        for (int i = 0; !player.busy && i < length; i++) {
                            // Stops when the holder no longer belongs to currentPage, as the user
                            // has moved on while the elements were being created.
                            if (!player.elementHolder.isCurrent(currentPage)) {
                                return;
                            }
                            if (!player.busy) {
                                SkinEntry spec = player.pageElements.pages[index];
                                if (spec.links != null && i < spec.links.length && spec.links[i] != null) {
                                    player.elementHolder.links[linkIndex] = new RectLinkView(player,
                                            player.pageElements.pages[index].links[i].left,
                                            player.pageElements.pages[index].links[i].top,
                                            player.pageElements.pages[index].links[i].width,
                                            player.pageElements.pages[index].links[i].height,
                                            player.pageElements.pages[index].links[i].properties, offset, linkIndex,
                                            index);
                                    player.elementHolder.views.add(player.elementHolder.links[linkIndex]);
                                    player.elementHolder.specs.add(player.pageElements.pages[index].links[i]);
                                    player.elementHolder.ids.add(player.pageElements.pages[index].links[i].id);
                                }
                            }
                            if (!player.busy) {
                                PageElementHolder holder = player.elementHolder;
                                if (holder.links != null && linkIndex < holder.links.length
                                        && holder.links[linkIndex] != null) {
                                    player.elementHolder.links[linkIndex].setElementIndex(i);
                                    player.elementHolder.links[linkIndex]
                                            .setId(player.pageElements.pages[index].links[i].id);
                                }
                            }
                            // linkIndex is advanced even when an entry was null and skipped, so
                            // each slot stays aligned with the counted total and a skipped entry
                            // leaves a null slot.
                            linkIndex++;
                        }
                    }
                    if (!player.busy && player.pageElements.pages[index].widgets != null
                            && player.pageElements.pages[index].widgets.length > 0) {
                        int length = player.pageElements.pages[index].widgets.length;
                        for (int i = 0; !player.busy && i < length; i++) {
                            if (!player.elementHolder.isCurrent(currentPage)) {
                                return;
                            }
                            if (!player.busy) {
                                SkinEntry spec = player.pageElements.pages[index];
                                if (spec.widgets != null && i < spec.widgets.length && spec.widgets[i] != null) {
                                    player.elementHolder.widgets[widgetIndex] = new ShapeLinkView(player,
                                            player.pageElements.pages[index].widgets[i].left,
                                            player.pageElements.pages[index].widgets[i].top,
                                            player.pageElements.pages[index].widgets[i].width,
                                            player.pageElements.pages[index].widgets[i].height,
                                            player.pageElements.pages[index].widgets[i].properties, offset,
                                            widgetIndex, index);
                                    player.elementHolder.views.add(player.elementHolder.widgets[widgetIndex]);
                                    player.elementHolder.specs.add(player.pageElements.pages[index].widgets[i]);
                                    player.elementHolder.ids.add(player.pageElements.pages[index].widgets[i].id);
                                }
                            }
                            if (!player.busy) {
                                PageElementHolder holder = player.elementHolder;
                                if (holder.widgets != null && widgetIndex < holder.widgets.length
                                        && holder.widgets[widgetIndex] != null) {
                                    player.elementHolder.widgets[widgetIndex].setElementIndex(i);
                                    player.elementHolder.widgets[widgetIndex]
                                            .setId(player.pageElements.pages[index].widgets[i].id);
                                }
                            }
                            // widgetIndex advances on skipped entries as well, keeping the slot
                            // count equal to the counted total.
                            widgetIndex++;
                        }
                    }
                    if (!player.busy && player.pageElements.pages[index].images != null
                            && player.pageElements.pages[index].images.length > 0) {
                        int length = player.pageElements.pages[index].images.length;
                        for (int i = 0; !player.busy && i < length; i++) {
                            if (!player.elementHolder.isCurrent(currentPage)) {
                                return;
                            }
                            if (!player.busy) {
                                SkinEntry spec = player.pageElements.pages[index];
                                // Images without a source are skipped, leaving a null slot in the
                                // images array.
                                if (spec.images != null && i < spec.images.length && spec.images[i] != null
                                        && player.pageElements.pages[index].images[i].source != null) {
                                    player.elementHolder.images[imageIndex] = new PolyLinkView(player,
                                            player.pageElements.pages[index].images[i].source,
                                            player.pageElements.pages[index].images[i].properties, offset,
                                            imageIndex, index);
                                    player.elementHolder.views.add(player.elementHolder.images[imageIndex]);
                                    player.elementHolder.specs.add(player.pageElements.pages[index].images[i]);
                                    player.elementHolder.ids.add(player.pageElements.pages[index].images[i].id);
                                }
                            }
                            if (!player.busy) {
                                PageElementHolder holder = player.elementHolder;
                                if (holder.images != null && imageIndex < holder.images.length
                                        && holder.images[imageIndex] != null) {
                                    player.elementHolder.images[imageIndex].setElementIndex(i);
                                    player.elementHolder.images[imageIndex]
                                            .setId(player.pageElements.pages[index].images[i].id);
                                }
                            }
                            // imageIndex advances on skipped entries as well, keeping the slot
                            // count equal to the counted total.
                            imageIndex++;
                        }
                    }
                    index++;
                    spreadIndex = nextSpreadIndex;
                }
                Log.d("eDitionPlayer.Player", "mountPageElementsAsync.end (" + requestId + ") page: " + page);
                return;
            }
            return;
        }
    }

    static void callUpdatePageState(Player player, boolean value) {
        player.updatePageState(value);
    }

    private void saveLastError(String message) {
        // Only the latest error is kept, always under key "0", prefixed with the edition id.
        SharedPreferences prefs = getSharedPreferences("LastError", Context.MODE_PRIVATE);
        String entry = "ID " + editionId + " " + message;
        debugInfo = message;
        prefs.edit().putString("0", entry).commit();
    }

    /**
     * Checks if the given view slot shows the given page.
     * 
     * @param child
     *            the view slot index
     * @param page
     *            the page number
     * @return true, if is page displayed
     */
    static boolean isPageDisplayed(int child, int page) {
        boolean displayed = true;
        // In a multi-page spread a page counts as displayed when it falls inside the spread that
        // starts at currentPage; for the first page or single-page spreads it must equal
        // currentPage exactly.
        if (spreadSizes[pendingPage] != 1 && page != 1) {
            if (child != pageAnimator.getDisplayedChild() || page < currentPage
                    || page >= currentPage + spreadSizes[pendingPage]) {
                displayed = false;
            }
        }
        else if (child != pageAnimator.getDisplayedChild() || currentPage != page) {
            displayed = false;
        }
        return displayed;
    }

    /**
     * Moves to the page above the current one; returns false when there is none. Unlike
     * goToNextPage, it does not check for a running animation.
     */
    private boolean goToUpPage(boolean reload) {
        boolean result = true;
        selectedIndex = -1;
        if (getUpPage() != -1) {
            loadPageImage(currentPage, pageAnimator.getDisplayedChild());
            pageListener.onPageLoaded(pageAnimator.getDisplayedChild(), currentPage);
            loadingBar.setVisibility(View.VISIBLE);

            // The page being left is kept so the preload task can release or reuse its images.
            int originalPageId = currentPage;
            int targetPageId = pageNavigator.getUpPage(currentPage);
            currentPage = targetPageId;
            busy = true;
            targetPage = targetPageId;
            // A direction of 1.0 slides the pages vertically upward, the opposite of
            // goToDownPage's -1.0.
            setPageAnimations(targetPageId, pageAnimator.getDisplayedChild(), 1.0F);
            int newPageRank = pageNavigator.getOrder(targetPageId);
            pageAnimator.setDisplayedChild(newPageRank);
            lastPageChangeTime = SystemClock.uptimeMillis();
            Thread loadThread = new Thread(new PreloadUpTask(this, reload, originalPageId, targetPageId),
                    "***goToUpPage");
            loadThread.setPriority(Thread.NORM_PRIORITY);
            loadThread.start();
            fitPageToView(targetPageId);
            applyPageMatrix(pageAnimator.getDisplayedChild());
            pageLabel.setText(buildPageLabel(targetPageId, pageCount));
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Gets the page height.
     * 
     * @return the page height
     */
    public static int getPageHeight() {
        return pageHeight;
    }

    /**
     * Gets the page rank.
     * 
     * @param pageId
     *            the page id
     * @return the page rank
     */
    public static int getPageRank(int pageId) {
        // While loading is cancelled the bitmap table may be unusable, so 0 is returned instead of
        // reading it.
        return !cancelled ? elements.bitmaps[pageId].getRank() : 0;
    }

    /**
     * Builds the page label.
     * 
     * @param number
     *            the page
     * @param max
     *            the max page
     * @return the string
     */
    final String buildPageLabel(int number, int max) {
        StringBuilder s = new StringBuilder(2).append(number).append(
                ' ').append(bookTitle).append(
                ' ').append(max);
        return s.toString();
    }

    private static String appendEdpi(String url) {
        StringBuilder sb = new StringBuilder(4).append(url);
        // The parameter is appended with '&' when the URL already has a query, otherwise with '?',
        // so "a?x=1" becomes "a?x=1&edpi=3".
        sb.append(url.contains("?") ? '&' : '?').append("edpi").append('=').append('3');
        return sb.toString();
    }

    static boolean hasPageImage(Player player, int child) {
        return player.pageViews[child].getDrawable() != null
                && player.pageViews[child].getDrawable().getIntrinsicWidth() > 0;
    }

    /**
     * Moves to the page below the current one; returns false when there is none.
     */
    private boolean goToDownPage(boolean reload) {
        boolean result = true;
        selectedIndex = -1;
        if (getDownPage() != -1) {
            loadPageImage(currentPage, pageAnimator.getDisplayedChild());
            pageListener.onPageLoaded(pageAnimator.getDisplayedChild(), currentPage);
            loadingBar.setVisibility(View.VISIBLE);

            final int originalPageId = currentPage;
            final int targetPageId = pageNavigator.getDownPage(currentPage);
            currentPage = targetPageId;
            busy = true;
            targetPage = targetPageId;
            setPageAnimations(targetPageId, pageAnimator.getDisplayedChild(), -1.0F);
            int newPageRank = pageNavigator.getOrder(targetPageId);
            pageAnimator.setDisplayedChild(newPageRank);
            lastPageChangeTime = SystemClock.uptimeMillis();
            Thread loadThread = new Thread(new PreloadReverseTask(this, reload, originalPageId,
                    targetPageId), "***goToDownPage");
            loadThread.setPriority(Thread.NORM_PRIORITY);
            loadThread.start();
            fitPageToView(targetPageId);
            applyPageMatrix(pageAnimator.getDisplayedChild());
            pageLabel.setText(buildPageLabel(targetPageId, pageCount));
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Gets the page top.
     * 
     * @param pageId
     *            the page id
     * @return the page top
     */
    public static int getPageTop(int pageId) {
        return !cancelled ? elements.bitmaps[pageId].getTop() : 0;
    }

    /**
     * Sets the image view tag id.
     * 
     * @param rank
     *            the rank
     * @param id
     *            the id
     */
    final void setPageViewId(int rank, int id) {
        pageViews[rank].setId(id);
    }

    static void checkPhotoGalleryActivation(Player player) {
        Thread thread = new Thread(new PhotoGalleryCheckTask(player), "***checkPhotoGalleryActivation");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    private void toggleThumbnailBar(boolean show) {
        if (show) {
            Animation animation = AnimationUtils.loadAnimation(this,
                    com.landrover.officialmagazine.R.anim.slide_in_bottom);
            animation.setDuration(300);
            animation.setInterpolator(slideInterpolator);
            hideThumbnailBar(true);
            scrollView.startAnimation(animation);
            scrollView.setVisibility(View.VISIBLE);
            highlightThumbnail(currentPage);
        }
        else {
            Animation animation = AnimationUtils.loadAnimation(this,
                    com.landrover.officialmagazine.R.anim.slide_out_bottom);
            animation.setInterpolator(slideInterpolator);
            animation.setDuration(300);
            scrollView.startAnimation(animation);
            scrollView.setVisibility(View.GONE);
        }
    }

    public static boolean isPagingEnabled() {
        return true;
    }

    /**
     * Gets the left offset.
     * 
     * @param pageRank
     *            the page rank
     * @return the page left offset
     */
    public static int getPageLeft(int pageRank) {
        return !cancelled ? elements.bitmaps[pageRank].getLeft() : 0;
    }

    private void loadPageImage(int targetPage, int nextChild) {
        // The image is rebuilt only when the stored size of the target page differs from the size
        // currently shown; the new size is then recorded for that page.
        if (displayedPage != pageWidths[targetPage - 1] || currentIndex != pageHeights[targetPage - 1]) {
            applyPageMatrix(nextChild);
            pageWidths[targetPage - 1] = displayedPage;
            pageHeights[targetPage - 1] = currentIndex;
            // In a multi-page spread, the following page is reset to the base page size, except
            // for the first page and pages out of range.
            if (spreadSizes[pendingPage] > 1 && targetPage - 1 != 0 && !isOutOfRange(targetPage)) {
                pageWidths[targetPage] = pageWidth;
                pageHeights[targetPage] = pageHeight;
            }
            (new PageChangeTask(this)).execute(new Integer[]{nextChild, targetPage, 0, 0, 0, currentPage, 0});
        }
    }

    static void restorePageSize(Player player, int page) {
        int index = page - 1;
        player.displayedPage = player.pageWidths[index];
        player.currentIndex = player.pageHeights[index];
    }

    public static boolean isZoomEnabled() {
        return true;
    }

    public static int getPageRight(int pageRank) {
        return !cancelled ? elements.bitmaps[pageRank].getRight() : 0;
    }

    static void emptyHook() {}

    /**
     * Shows the page asynchronously.
     * 
     * @param mapKey
     *            the map key
     */
    public static void showPageAsync(int mapKey) {
        int pageRank = elements.indexOfPage(mapKey);
        if (pageRank != -1) {
            if (isUiThread()) {
                unloadPage(pageRank);
            }
            else {
                // Views may only be touched on the UI thread, so calls from other threads are
                // posted to the UI handler.
                uiHandler.post(new IndexTask(pageRank));
            }
        }
    }

    static void setDefaultStartPage(AnimCommand command, int value) {
        // Integer.MAX_VALUE marks an unset value: the default is used when set, otherwise the
        // given value with source -1. The bottom page inherits the default only when it is itself
        // unset.
        if (command.startPage == Integer.MAX_VALUE) {
            if (command.startPageDefault != Integer.MAX_VALUE) {
                command.startPage = command.startPageDefault;
                command.startPageSource = command.startPageDefaultSource;
                if (command.bottomPage == Integer.MAX_VALUE) {
                    command.bottomPage = command.startPageDefault;
                    command.bottomSource = command.startPageDefaultSource;
                }
            }
            else {
                command.startPage = value;
                command.startPageSource = -1;
            }
        }
    }

    static void showOfflineDialog(Player player) {
        String message = player.getResources().getString(com.landrover.officialmagazine.R.string.unavailable_offline);
        AlertDialog dialog = new AlertDialog.Builder(player).create();
        dialog.setTitle(player.getResources()
                .getString(com.landrover.officialmagazine.R.string.offline_mode_capitalized));
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                player.getResources().getString(com.landrover.officialmagazine.R.string.continue_caption),
                new OfflineDialogListener(player));
        dialog.setIcon(player.getDialogIcon());
        dialog.show();
    }

    /** Six loading steps are counted for every page of the spread. */
    static boolean isPageFullyLoaded(Player player, int child) {
        // The page counts as loaded when its counter reaches six steps per page of the spread,
        // e.g. 12 for a two-page spread.
        return player.loadCounters[child] == spreadSizes[pendingPage] * 6;
    }

    static int getPageViewId(Player player, int child) {
        return player.pageViews[child].getId();
    }

    static void emptyPageHook() {}

    static void setDefaultEndPage(AnimCommand command, int value) {
        if (command.endPage == Integer.MAX_VALUE) {
            if (command.endPageDefault != Integer.MAX_VALUE) {
                command.endPage = command.endPageDefault;
                command.endPageSource = command.endPageDefaultSource;
                if (command.fallbackPage == Integer.MAX_VALUE) {
                    command.fallbackPage = command.endPageDefault;
                    command.fallbackSource = command.endPageDefaultSource;
                }
            }
            else {
                command.endPage = value;
                command.endPageSource = -1;
            }
        }
    }

    static int offsetPageNumber(int page) {
        // Page 1 maps to 2, every other page to page + 2, e.g. 5 becomes 7.
        return page == 1 ? 2 : page + 2;
    }

    static void emptyLayoutHook() {}

    static void setDefaultLeft(AnimCommand command, int value) {
        if (command.left == Integer.MAX_VALUE) {
            if (command.leftDefault != Integer.MAX_VALUE) {
                command.left = command.leftDefault;
                if (command.leftAlt == Integer.MAX_VALUE) {
                    command.leftAlt = command.leftDefault;
                }
            }
            else {
                command.left = value;
            }
        }
    }

    static int getDisplayedChild() {
        return pageAnimator.getDisplayedChild();
    }

    static void setDefaultTop(AnimCommand command, int value) {
        if (command.top == Integer.MAX_VALUE) {
            if (command.topDefault != Integer.MAX_VALUE) {
                command.top = command.topDefault;
                if (command.topAlt == Integer.MAX_VALUE) {
                    command.topAlt = command.topDefault;
                }
            }
            else {
                command.top = value;
            }
        }
    }

    static void setDefaultRight(AnimCommand command, int value) {
        if (command.right == Integer.MAX_VALUE) {
            if (command.rightDefault != Integer.MAX_VALUE) {
                command.right = command.rightDefault;
                if (command.rightAlt == Integer.MAX_VALUE) {
                    command.rightAlt = command.rightDefault;
                }
            }
            else {
                command.right = value;
            }
        }
    }

    /**
     * Checks whether all required items of the pages in the spread starting at
     * the given page are loaded.
     */
    static boolean arePageItemsLoaded(Player player, int page) {
        boolean loaded = false;
        int last = player.getLastPageOfSpread(page);
        // Returns false at the first required item that is not loaded; pages marked complete are
        // skipped. When busy turns true the loops stop early and true is returned.
        for (int i = page - 1; !player.busy && i < last; i++) {
            if (!book.pages[i].isComplete()) {
                int length = book.pages[i].items.length;
                for (int j = 0; !player.busy && j < length; j++) {
                    if (book.pages[i].items[j].required && !isLoaded(book.pages[i].items[j].id)) {
                        return loaded;
                    }
                }
            }
        }
        return true;
    }

    static void collectGarbage() {
        System.gc();
    }

    static void setDefaultBottom(AnimCommand command, int value) {
        if (command.bottomPage == Integer.MAX_VALUE) {
            command.bottomPage = value;
            command.bottomSource = -1;
        }
    }

    static void loadPageItems(Player player, int page) {
        // Cancellation is rechecked before and after each queue step, so a page change stops
        // further queuing at once.
        if (!player.isLoadingCancelled(page)) {
            int index = page - 1;
            int length = book.pages[index].items.length;
            for (int i = 0; !player.isLoadingCancelled(page) && i < length; i++) {
                if (book.pages[index].items[i].required) {
                    int itemId = book.pages[index].items[i].id;
                    if (!player.isLoadingCancelled(page) && !isItemQueued(page, itemId)) {
                        queueItem(page, itemId, book.pages[index].items[i].highPriority);
                    }
                    if (player.isLoadingCancelled(page)) {
                        return;
                    }
                    // A load task is only started for items neither loaded nor already loading, so
                    // no item is fetched twice.
                    if (!isLoaded(itemId) && !isItemLoading(itemId)) {
                        new ItemLoadTask(player)
                                .execute(new Integer[]{pageAnimator.getDisplayedChild(), index,
                                elements.indexOfPage(itemId), 1, 0});
                    }
                }
            }
        }
    }

    static void setDefaultFallback(AnimCommand command, int value) {
        if (command.fallbackPage == Integer.MAX_VALUE) {
            command.fallbackPage = value;
            command.fallbackSource = -1;
        }
    }

    /**
     * Starts caching the files of the page that follows in the direction of
     * travel.
     */
    static void updateFileCache(Player player, int page) {
        int cachePage;
        int verticalPage;
        // The direction of travel comes from the previous page: moving forward caches the page
        // below or next, moving back the page above or previous.
        if (player.previousPage < page) {
            if (!player.pageNavigator.hasVerticalPages(page)) {
                cachePage = player.pageNavigator.getNextPage(page);
            }
            else {
                cachePage = player.pageNavigator.getDownPage(page);
                if (cachePage == -1) {
                    cachePage = player.pageNavigator.getNextPage(page);
                }
            }
            verticalPage = player.pageNavigator.getDownPage(page);
        }
        else {
            if (!player.pageNavigator.hasVerticalPages(page)) {
                cachePage = player.pageNavigator.getPreviousPage(page);
            }
            else {
                cachePage = player.pageNavigator.getUpPage(page);
                if (cachePage == -1) {
                    cachePage = player.pageNavigator.getPreviousPage(page);
                }
            }
            verticalPage = player.pageNavigator.getUpPage(page);
        }
        // cachePage is 1-based here and converted to an index; pages already complete are not
        // cached again.
        if (cachePage != -1 && cachePage <= player.pageCount) {
            cachePage--;
            if (!book.pages[cachePage].isComplete()) {
                Thread thread = new Thread(new FileCacheUpdateTask(player, cachePage, verticalPage));
                thread.setName("***updateFileCache");
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
            }
        }
    }
}
