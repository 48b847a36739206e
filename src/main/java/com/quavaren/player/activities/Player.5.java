package com.quavaren.player.activities;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.quavaren.player.animation.AnimCommand;
import com.quavaren.player.util.Common;
import com.quavaren.player.element.PhotoGalleryElement;
import com.quavaren.player.views.ViewAnimatorEx;
import com.landrover.officialmagazine.R;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class Player extends FragmentActivity implements View.OnTouchListener {
    private static float SLOP;
    private static float VELOCITY;
    static float density;
    private static Handler uiHandler;
    public static com.quavaren.player.model.Layout book;
    public static boolean finished;
    static BitmapHolder elements;
    static int pendingPage;
    static RelativeLayout[] pageViews;
    static int currentPage;
    static int[] spreadSizes;
    static int[] pageSampleSizes;
    static Matrix pageMatrix;
    static RelativeLayout.LayoutParams layoutParams;
    static boolean cancelled;
    public boolean busy;
    public boolean chromeLocked;
    boolean channelPreload;
    boolean channelMode;
    int[] loadCounters;
    ListHolder bitmapPool;
    private int targetPage2;
    private int scrollOffset;
    int resultCode;
    static ViewAnimatorEx pageSwitcher;
    com.quavaren.player.model.ChannelTable pageNavigator;
    LinkedHashMap mountedEntries;
    private List pendingPages;
    List pageList;
    ElementList elementList;
    PageSlotCache searchHelper;
    PageHolder audioItems;
    PageWindow buttonViews;
    ViewRegistry viewRegistry;
    HorizontalScrollView scrollView;
    ImageView[] thumbnails;
    ProgressBar loadingBar;
    RelativeLayout rootLayout;
    RelativeLayout bottomBar;
    private Animation fadeIn2;
    private Animation fadeOut2;
    ImageView headlineButton;
    ImageLoader hotspotLayer;
    int pageCount2;
    boolean hideTaskbar;
    boolean isHeaderDisabled;
    private Interpolator slideInterpolator;
    Interpolator animationInterpolator2;
    private Rect visibleRect = new Rect();
    private PointF downPoint = new PointF();
    com.quavaren.player.element.PageSelectListener gestureListener = new IndexChangeListener(this);
    com.quavaren.player.element.UrlClickListener pageListener2 = new BrowserOpener(this);

    /**
     * Returns 0 when the id is not on the mounted page.
     */
    public static int getItemCount(int i) {
        int indexOfPage = elements.indexOfPage(i);
        return indexOfPage != -1 ? elements.bitmaps[indexOfPage].getItemCount() : 0;
    }

    public static int getActionCode(String str) {
        // Maps an action keyword to its code, 1 for "go" through 11 for "exitpubl", and 0 for
        // anything else. Matching is exact and case-sensitive, and a null string throws a
        // NullPointerException.
        return str.compareTo("go") == 0 ? 1 : str.compareTo("http") == 0 ? 2 : str.compareTo("email") == 0 ? 3 : str.compareTo("gallery") == 0 ? 4 : str.compareTo("showobject") == 0 ? 5 : str.compareTo("layershowobject") == 0 ? 6 : str.compareTo("popup") == 0 ? 7 : str.compareTo("audio") == 0 ? 8 : str.compareTo("textbox") == 0 ? 9 : str.compareTo("gotopubl") == 0 ? 10 : str.compareTo("exitpubl") == 0 ? 11 : 0;
    }

    /**
     * Does nothing after cancellation. Off the UI thread, the update is posted to the UI handler
     * because views may only be touched on that thread.
     */
    public static void updateItem(int i, int i2) {
        if (!cancelled) {
            if (isUiThread()) {
                elements.bitmaps[i].setValue(i2);
            } else {
                uiHandler.post(new PageValueSetter(i, i2));
            }
        }
    }

    /**
     * Integer.MAX_VALUE marks an unset coordinate. An unset start takes the fixed coordinate,
     * which also fills an unset end, or else the given default. When bounds are off, all four
     * coordinates are zeroed.
     */
    private static void applyDefaultBounds(AnimCommand animCommand, int i, int i2) {
        if (animCommand.boundsEnabled) {
            if (animCommand.startX == Integer.MAX_VALUE) {
                if (animCommand.fixedX != Integer.MAX_VALUE) {
                    animCommand.startX = animCommand.fixedX;
                    if (animCommand.endX == Integer.MAX_VALUE) {
                        animCommand.endX = animCommand.fixedX;
                    }
                } else {
                    animCommand.startX = i;
                }
            }
            if (animCommand.startY == Integer.MAX_VALUE) {
                if (animCommand.fixedY != Integer.MAX_VALUE) {
                    animCommand.startY = animCommand.fixedY;
                    if (animCommand.endY == Integer.MAX_VALUE) {
                        animCommand.endY = animCommand.fixedY;
                        return;
                    }
                    return;
                }
                animCommand.startY = i2;
                return;
            }
            return;
        }
        animCommand.startX = 0;
        animCommand.endX = 0;
        animCommand.startY = 0;
        animCommand.endY = 0;
    }

    /**
     * The previous page is released before anything is mounted, so no views or bitmaps from it
     * stay in the holders.
     */
    static void mountElements(Player player, int i, int i2) {
        Log.d("eDitionPlayer.Player", "mountElements.start (" + i + ") page: " + i2);
        player.releasePage();
        // busy is cleared here so that steps further down can set it and stop the background
        // loading below.
        player.busy = false;
        player.elementList.mountPage(i2);
        elements.mountPage(i2);
        player.bitmapPool.mountPage(i2);
        player.hotspotLayer.mountPage(i2);
        player.buttonViews.mountPage(i2);
        player.audioItems.mountPage(i2);
        player.searchHelper.mountPage(i2);
        player.viewRegistry.entries.clear();
        player.mountedEntries.clear();
        player.prepareLayers();
        // book.cells is 0-based while page numbers are 1-based. A placeholder covers the slot
        // until the cell is ready.
        if (!book.cells[i2 - 1].isReady()) {
            player.showPlaceholder(i);
        }
        player.mountBackground(i, i2);
        if (!player.busy) {
            new ElementLoadTask(player).execute(new Integer[]{Integer.valueOf(i), Integer.valueOf(i2)});
        }
        if (!player.busy) {
            // Neighbouring channel pages are only preloaded when the page has an upper or lower
            // neighbour.
            if (player.channelPreload && (player.pageNavigator.getUpperId(i2) != -1 || player.pageNavigator.getLowerId(i2) != -1)) {
                player.new ChannelPreloadTask().execute(new Integer[]{Integer.valueOf(i), Integer.valueOf(i2)});
            }
            player.updatePageState(i, 3, true);
            // The slot's load counter grows by one spread size per mount.
            player.loadCounters[i] += spreadSizes[pendingPage];
        }
        Log.d("eDitionPlayer.Player", "mountElements.end (" + i + ") page: " + i2);
    }

    /**
     * true slides the header and bottom bar in and restarts the hide timer. false slides them out,
     * closes the thumbnail strip and slides the headline button in. Nothing happens while the
     * chrome is locked.
     */
    private void hideThumbnailBar(boolean z) {
        if (!chromeLocked) {
            if (z) {
                if (!isControlsVisible()) {
                    Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
                    loadAnimation.setInterpolator(slideInterpolator);
                    loadAnimation.setDuration(300);
                    Animation loadAnimation2 = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
                    loadAnimation2.setDuration(300);
                    loadAnimation2.setInterpolator(slideInterpolator);
                    if (!isHeaderDisabled) {
                        rootLayout.startAnimation(loadAnimation);
                        rootLayout.setVisibility(0);
                    }
                    // The bottom bar is only animated for publications of more than one page.
                    if (!hideTaskbar && pageCount2 > 1) {
                        bottomBar.startAnimation(loadAnimation2);
                        bottomBar.setVisibility(0);
                    }
                }
                resetHideTimer();
            } else {
                if (isControlsVisible()) {
                    Animation loadAnimation3 = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
                    loadAnimation3.setInterpolator(slideInterpolator);
                    loadAnimation3.setDuration(300);
                    Animation loadAnimation4 = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
                    loadAnimation4.setInterpolator(slideInterpolator);
                    loadAnimation4.setDuration(300);
                    if (!isHeaderDisabled) {
                        rootLayout.startAnimation(loadAnimation3);
                        rootLayout.setVisibility(8);
                    }
                    if (!hideTaskbar && pageCount2 > 1) {
                        bottomBar.startAnimation(loadAnimation4);
                        bottomBar.setVisibility(8);
                    }
                    if (scrollView.getVisibility() == 0) {
                        toggleThumbnailBar(false);
                    }
                }
                if (headlineButton != null) {
                    Animation loadAnimation5 = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
                    loadAnimation5.setInterpolator(animationInterpolator2);
                    loadAnimation5.setDuration(300);
                    headlineButton.startAnimation(loadAnimation5);
                    headlineButton.setVisibility(0);
                }
            }
        }
    }

    /**
     * Returns false when any coordinate is 0, so an unset point never counts as a drag. Otherwise,
     * a move of more than 1 pixel on either axis counts.
     */
    static boolean isDragBeyondSlop(int i, int i2, int i3, int i4) {
        return i != 0 && i3 != 0 && i2 != 0 && i4 != 0 && (Math.abs(i - i2) > 1 || Math.abs(i3 - i4) > 1);
    }

    /**
     * Returns true when the action was handled or needs nothing more. It returns false when the
     * target element or audio item is not on the mounted page. A null argument for an action that
     * needs one returns false.
     */
    private boolean handleAction(int elementId, int actionCode, String str) {
        switch (actionCode) {
            case 1:
                switch (getNavigationCode(str)) {
                    case 0:
                        goToPage(Integer.parseInt(str), false, 182);
                        break;
                    case 1:
                        goToNextPage(false);
                        break;
                    case 2:
                        // Steps one spread forward and aligns to its start. With spreads of 2 on
                        // page 4, this asks for getSpreadStart(6). Nothing happens when the result
                        // is the current page, which is the case at the end of the book.
                        int spreadStart = getSpreadStart(currentPage + spreadSizes[pendingPage]);
                        if (spreadStart != currentPage) {
                            goToPage(spreadStart, false, 182);
                            break;
                        }
                        break;
                    case 3:
                        goToPreviousMainPage(182, false);
                        break;
                    case 4:
                        // This is the backward twin of the next-spread step. With spreads of 2 on
                        // page 4, it asks for getSpreadStart(2).
                        int spreadStart2 = getSpreadStart(currentPage - spreadSizes[pendingPage]);
                        if (spreadStart2 != currentPage) {
                            goToPage(spreadStart2, false, 182);
                            break;
                        }
                        break;
                    case 5:
                        // Only pages without their own channel id are mapped back to their main
                        // page.
                        if (!pageNavigator.hasId(currentPage)) {
                            int id = pageNavigator.getId(currentPage);
                            if (id != currentPage) {
                                goToPage(id, false, 182);
                                break;
                            }
                        }
                        break;
                }
                return true;
            case 2:
                Intent intent = new Intent(this, Browser.class);
                intent.putExtra("URL", str);
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                return true;
            case 3:
                Intent intent2 = new Intent("android.intent.action.SEND");
                intent2.setType("text/plain");
                // The argument is "address?query". The first 8 characters of the query are dropped
                // before it is used as the subject, which is the length of "subject=".
                String[] split = str.split("\\?");
                intent2.putExtra("android.intent.extra.EMAIL", new String[]{split[0]});
                if (split.length > 1) {
                    intent2.putExtra("android.intent.extra.SUBJECT", split[1].substring(8));
                }
                startActivity(Intent.createChooser(intent2, getStringRes(R.string.send_mail_chooser_title)));
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                return true;
            case 4:
                // The argument is "page,galleryId". The page is 1-based and is turned 0-based for
                // showPage.
                if (str != null) {
                    String[] split2 = str.split(",");
                    int parseInt = Integer.parseInt(split2[0]) - 1;
                    int parseInt2 = Integer.parseInt(split2[1]);
                    int displayedChild = pageSwitcher.getDisplayedChild();
                    int childCount = pageViews[displayedChild].getChildCount();
                    int i2 = 0;
                    int i3 = 0;
                    for (int i4 = 0; i4 < childCount; i4++) {
                        if (pageViews[displayedChild].getChildAt(i4).getId() == parseInt2 && (pageViews[displayedChild].getChildAt(i4) instanceof PhotoGalleryElement)) {
                            ((PhotoGalleryElement) pageViews[displayedChild].getChildAt(i4)).showPage(parseInt);
                            ((PhotoGalleryElement) pageViews[displayedChild].getChildAt(i4)).getId();
                            // The gallery with the matching id is used first, and the calling
                            // element's links are then activated on it.
                            activateLinks(parseInt2, Arrays.asList(new Integer[]{Integer.valueOf(elementId)}));
                            return true;
                        } else if (pageViews[displayedChild].getChildAt(i4) instanceof PhotoGalleryElement) {
                            i3++;
                            i2 = i4;
                        }
                    }
                    // With no id match, the action still works when the page has exactly one
                    // gallery. With none or several it gives up.
                    if (i3 == 1) {
                        ((PhotoGalleryElement) pageViews[displayedChild].getChildAt(i2)).showPage(parseInt);
                        ((PhotoGalleryElement) pageViews[displayedChild].getChildAt(i2)).getId();
                        return true;
                    }
                    return false;
                }
                return true;
            case 5:
                if (str != null) {
                    // The argument is "objectId[,param[,animationName]]". The parameter defaults
                    // to 0 and the animation name to "show".
                    String[] split3 = str.split(",");
                    int parseInt3 = Integer.parseInt(split3[0]);
                    if (!elements.isEmpty()) {
                        String str2 = split3.length > 2 ? split3[2] : "show";
                        int parseIntOrDefault = split3.length > 1 ? Common.parseIntOrDefault(split3[1], 0) : 0;
                        int indexOfPage = elements.indexOfPage(parseInt3);
                        if (indexOfPage != -1 && elements.bitmaps[indexOfPage] != null) {
                            int pageIndex = elements.bitmaps[indexOfPage].getPage() - 1;
                            // The object's picture is loaded in the background first if it has not
                            // been loaded yet.
                            if (elements.bitmaps[indexOfPage].needsLoad()) {
                                elements.bitmaps[indexOfPage].setLoading(true);
                                new PictureLoadTask().execute(new Integer[]{Integer.valueOf(pageSwitcher.getDisplayedChild()), Integer.valueOf(pageIndex), Integer.valueOf(indexOfPage), Integer.valueOf(1), Integer.valueOf(0)});
                            }
                            int length = book.cells[pageIndex].objects.length;
                            for (int i5 = 0; i5 < length; i5++) {
                                // Before the object is shown, every other exclusive object that is
                                // currently shown is hidden. An exception is made when the calling
                                // element's choice set enables that object.
                                if (i5 != indexOfPage && book.cells[pageIndex].objects[i5].exclusive && elements.bitmaps[i5].isShown()) {
                                    int i6 = book.cells[pageIndex].objects[i5].id;
                                    int indexOf = elementList.tasks.indexOf(elementId);
                                    // pendingPages holds ids already being hidden, so a repeated
                                    // action does not hide the same object twice.
                                    if ((indexOf != -1 ? !((com.quavaren.player.model.ChoiceSet) elementList.doneQueue.get(indexOf)).isEnabledValue(i6) : true) && pendingPages.indexOf(Integer.valueOf(book.cells[pageIndex].objects[i5].id)) == -1) {
                                        pendingPages.add(Integer.valueOf(book.cells[pageIndex].objects[i5].id));
                                        // An object with no hide animation just fades out.
                                        // Otherwise the hide animation runs and its id is recorded
                                        // in pageList.
                                        if (book.cells[pageIndex].objects[i5].hideAnimation.equals("")) {
                                            elements.bitmaps[i5].startAnimation(fadeOut2);
                                            elements.bitmaps[i5].setShown(false);
                                        } else {
                                            com.quavaren.player.animation.AnimationParser.runAnimation(book.cells[pageIndex].objects[i5].id, 0, "hide", elements.bitmaps[i5].position, getPageIndex(elements.bitmaps[i5].position), false, true);
                                            pageList.add(Integer.valueOf(book.cells[pageIndex].objects[i5].id));
                                        }
                                    }
                                }
                            }
                            int descriptorIndex = elements.bitmaps[indexOfPage].getDescriptorIndex();
                            // With no show animation, the object is laid out for the current zoom,
                            // using matrix scale times density, and faded in.
                            if (book.cells[pageIndex].objects[descriptorIndex].showAnimation.equals("")) {
                                updatePageMatrix();
                                elements.bitmaps[indexOfPage].layout(Common.getMatrixValue(pageMatrix, 0) * density, layoutParams, pageSampleSizes[pageIndex]);
                                elements.bitmaps[indexOfPage].setShown(true);
                                elements.bitmaps[indexOfPage].startAnimation(fadeIn2);
                            } else if (!isPageLoaded(parseInt3)) {
                                loadingBar.setVisibility(0);
                                Thread thread = new Thread(new WaitForReadyTask(this, parseInt3, parseIntOrDefault, str2, indexOfPage));
                                thread.setPriority(5);
                                thread.start();
                            } else {
                                com.quavaren.player.animation.AnimationParser.runAnimation(parseInt3, parseIntOrDefault, str2, elements.bitmaps[indexOfPage].position, getPageIndex(elements.bitmaps[indexOfPage].position), false, true);
                                pageList.add(Integer.valueOf(parseInt3));
                            }
                            return true;
                        }
                    }
                    // When no picture element has this id, the id is tried as an audio item and
                    // played.
                    if (!audioItems.isEmpty()) {
                        int length2 = audioItems.bitmaps.length;
                        for (int i7 = 0; i7 < length2; i7++) {
                            if (audioItems.bitmaps[i7] != null && audioItems.bitmaps[i7].getId() == parseInt3) {
                                playMp3(audioItems.bitmaps[i7].getAudioId(), i7, audioItems.bitmaps[i7].getPath(), true, audioItems.bitmaps[i7].isLooping());
                                return true;
                            }
                        }
                        return false;
                    }
                    return false;
                }
                break;
            case 6:
                if (str != null) {
                    if (!elements.isEmpty()) {
                        // Only the first comma field, the object id, is read. The picture task is
                        // then started with its last two flags reversed compared with
                        // "showobject".
                        int parseInt4 = Integer.parseInt(str.split(",")[0]);
                        int indexOfPage2 = elements.indexOfPage(parseInt4);
                        if (indexOfPage2 != -1 && elements.bitmaps[indexOfPage2] != null) {
                            int pageIndex2 = elements.bitmaps[indexOfPage2].getPage() - 1;
                            loadingBar.setVisibility(0);
                            new PictureLoadTask().execute(new Integer[]{Integer.valueOf(pageSwitcher.getDisplayedChild()), Integer.valueOf(pageIndex2), Integer.valueOf(indexOfPage2), Integer.valueOf(0), Integer.valueOf(1)});
                            return true;
                        }
                    }
                    return false;
                }
                break;
            case 7:
                if (str != null) {
                    return true;
                }
                break;
            case 8:
                if (str != null) {
                    if (!audioItems.isEmpty()) {
                        // The argument is "audioId,play|...". Any word other than "play" passes
                        // false to playMp3.
                        boolean equals = str.split(",")[1].equals("play");
                        int parseInt5 = Integer.parseInt(str.split(",")[0]);
                        int indexOf2 = audioItems.pending.indexOf(parseInt5);
                        if (indexOf2 != -1 && audioItems.bitmaps[indexOf2] != null) {
                            playMp3(audioItems.bitmaps[indexOf2].getAudioId(), indexOf2, audioItems.bitmaps[indexOf2].getPath(), equals, audioItems.bitmaps[indexOf2].isLooping());
                            return true;
                        }
                    }
                    return false;
                }
                break;
            case 9:
                if (str != null) {
                    String[] split4 = str.split(",");
                    int parseIntOrDefault2 = Common.parseIntOrDefault(split4[0], -1);
                    int indexOf3 = searchHelper.pending.indexOf(parseIntOrDefault2);
                    if (indexOf3 != -1) {
                        // "show" and "hide" set visibility. "incfont" and "decfont" change the
                        // font size, and other commands are ignored.
                        if (!split4[1].equals("show") && !split4[1].equals("hide")) {
                            if (split4[1].equals("incfont")) {
                                searchHelper.slots[indexOf3].increaseFontSize();
                            } else if (split4[1].equals("decfont")) {
                                searchHelper.slots[indexOf3].decreaseFontSize();
                            }
                        } else {
                            searchHelper.slots[indexOf3].setShown(split4[1].equals("show"));
                        }
                    }
                    return true;
                }
                break;
            case 10:
                if (str != null) {
                    String[] split5 = str.split(",");
                    // The argument is "publicationId[,offset]", with the offset defaulting to 1.
                    // The activity finishes with result 1000003, so the caller can open that
                    // publication.
                    int parseIntOrDefault3 = Common.parseIntOrDefault(split5[0], -1);
                    if (parseIntOrDefault3 != -1) {
                        this.targetPage2 = parseIntOrDefault3;
                        this.scrollOffset = split5.length > 1 ? Common.parseIntOrDefault(split5[1], 1) : 1;
                        this.resultCode = 1000003;
                        finish();
                    }
                    return true;
                }
                break;
            case 11:
                // Finishes with result 1000004 so the caller knows the reader asked to leave the
                // publication.
                this.resultCode = 1000004;
                finish();
                return true;
        }
        return false;
    }

    /**
     * Returns 0 when the id is not on the mounted page.
     */
    public static int getItemExtent(int i) {
        int indexOfPage = elements.indexOfPage(i);
        return indexOfPage != -1 ? elements.bitmaps[indexOfPage].getItemExtent() : 0;
    }

    // Pages other than the first are aligned to the start of their spread, or mapped through the channel table.
    static int normalizePage(Player player, int i) {
        if (i == 1) {
            i = 1;
        } else if (!player.channelMode) {
            i -= i % spreadSizes[pendingPage];
        } else if (player.pageNavigator.hasId(i)) {
            i = player.pageNavigator.getId(i);
        }
        return i;
    }

    /**
     * "top" brings an attached view to the front or adds a detached one at the end. Other modes
     * only add a detached view, at its own index when the page already has enough children so
     * addView gets a valid index, and at the end otherwise.
     */
    private static void attachItem(int indexOfPage, int i, String str) {
        if (elements.hasBitmapAt(indexOfPage)) {
            if (str.equals("top")) {
                if (elements.bitmaps[indexOfPage].getParent() != null) {
                    elements.bitmaps[indexOfPage].bringToFront();
                } else {
                    pageViews[i].addView(elements.bitmaps[indexOfPage]);
                }
            } else if (elements.bitmaps[indexOfPage].getParent() == null && indexOfPage < elements.bitmaps.length) {
                if (pageViews[i].getChildCount() - 1 < indexOfPage) {
                    pageViews[i].addView(elements.bitmaps[indexOfPage]);
                } else {
                    pageViews[i].addView(elements.bitmaps[indexOfPage], indexOfPage);
                }
            }
        }
    }

    /**
     * Unset end coordinates take the given position. Coordinates already set are kept, and nothing
     * changes when bounds are off.
     */
    private static void applyDefaultPosition(AnimCommand animCommand, int i, int i2) {
        if (animCommand.boundsEnabled) {
            if (animCommand.endX == Integer.MAX_VALUE) {
                animCommand.endX = i;
            }
            if (animCommand.endY == Integer.MAX_VALUE) {
                animCommand.endY = i2;
            }
        }
    }

    /**
     * Enables or disables both bars and their direct children. Bars that are hidden by
     * configuration are left alone.
     */
    private void setControlsEnabled(boolean z) {
        int i = 0;
        if (!hideTaskbar) {
            bottomBar.setEnabled(z);
            for (int i2 = 0; i2 < bottomBar.getChildCount(); i2++) {
                bottomBar.getChildAt(i2).setEnabled(z);
            }
        }
        if (!isHeaderDisabled) {
            rootLayout.setEnabled(z);
            while (true) {
                int i3 = i;
                if (i3 >= rootLayout.getChildCount()) {
                    break;
                }
                rootLayout.getChildAt(i3).setEnabled(z);
                i = i3 + 1;
            }
        }
    }

    public static int getCurrentPage() {
        return currentPage;
    }

    /**
     * A plain number gives 0, a page jump. "gotonextpage" and "next" give 2, and
     * "gotonextmainpage" and "nextmain" give 1. "gotopreviousmainpage" gives 3, and
     * "gotocurrentmainpage" and "main" give 5. "gotopreviouspage" and "prev" keep the starting
     * value 4, and any other word gives -1, which handleAction matches with no case and so
     * ignores.
     */
    private static int getNavigationCode(String str) {
        int i = 4;
        if (Common.parseIntOrDefault(str, -1) != -1) {
            i = 0;
        } else if (str.compareTo("gotopreviouspage") != 0) {
            if (str.compareTo("gotonextpage") == 0) {
                i = 2;
            } else if (str.compareTo("gotonextmainpage") == 0) {
                i = 1;
            } else if (str.compareTo("gotopreviousmainpage") == 0) {
                i = 3;
            } else if (str.compareTo("gotocurrentmainpage") == 0) {
                i = 5;
            } else if (str.compareTo("next") == 0) {
                i = 2;
            } else if (str.compareTo("prev") != 0) {
                if (str.compareTo("nextmain") == 0) {
                    i = 1;
                } else if (str.compareTo("main") == 0) {
                    i = 5;
                } else {
                    i = -1;
                }
            }
        }
        return i;
    }
}
