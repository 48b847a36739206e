package com.quavaren.player.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.quavaren.player.download.CancelFlag;
import com.quavaren.player.element.ElementCallback;
import com.quavaren.player.element.GalleryListener;
import com.quavaren.player.model.ChannelTable;
import com.quavaren.player.parcels.TextSearchParceable;
import com.quavaren.player.util.Common;
import com.quavaren.player.views.ViewAnimatorEx;
import com.landrover.officialmagazine.R;
import java.util.LinkedHashMap;

public class Player extends FragmentActivity implements View.OnTouchListener {
    private static float touchSlop;
    public static boolean finished = false;
    static int currentPage = 0;
    static int editionId;
    static int pendingPage = 0;
    static boolean cancelled = false;
    static ViewAnimatorEx pageAnimator;
    private static Handler uiHandler;
    static Handler mainHandler;

    String themeName = "default";

    PageCoords[] searchHits;   // pages and coordinates of hits found
    String searchQuery;
    int searchIndex;           // index of selected search result
    int searchPage;            // page number of search result selected

    private int scrollOffset;
    private int scrollY;
    float viewWidth;
    float centerX;
    int resultCode;
    ChannelTable pageNavigator;
    TrackedMediaPlayer mediaPlayer;

    int targetPage;
    private int targetPage2;
    private int animationDuration;
    Handler saveHandler;

    int[] contentIds;
    private float deltaX;
    private float deltaY;
    private LinkedHashMap eventMap;
    private int downIndex;

    RelativeLayout contentLayout;
    RelativeLayout bottomBar;
    Handler loadHandler;
    Handler idleHandler;
    ImageView coverImage;
    final Runnable hideBarTask = new ProgressUpdateTask(this);

    public boolean busy;
    public boolean chromeLocked;

    ImageView[] pageViews;
    boolean hasSubpages;
    boolean forceReload;
    boolean hasSearchResults;
    boolean effectEnabled;
    private float scrollTolerance;
    private CancelFlag settings;

    Bitmap.Config bitmapConfig;
    private static final String LOG_TAG = "eDitionPlayer.Player";

    final static int EVENT_TYPE_NAME = 1;         // Event types map keys

    private final static int CHANNEL_OPENED = 1000001;
    private final static int CHANNEL_OPENED2 = 1000003;
    private final static int TEXT_SEARCH = 5;

    ElementCallback pictureListener = new PlayerAnimationCallbacks(this);
    GalleryListener pageTapListener = new PlayerEventListener2(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        overridePendingTransition(R.anim.slide_in_top,
                R.anim.slide_out_bottom);
        switch (requestCode) {
            case 1: {
                //get all selected images
                if(resultCode!=0){
                    String images =intent.getStringExtra("Images");
                    // Parsing the selected images runs on its own thread, so the result callback
                    // returns without waiting for it.
                    Thread thread = new Thread(new LinkParser(this, images, resultCode),"***addGallerySelectImageStatistics");
                    thread.start();
                }
            }
            // Request 1 ends here; a zero result code skips the statistics thread entirely.
            break;
            case TEXT_SEARCH:
                if (resultCode != RESULT_CANCELED) {
                    TextSearchParceable txs = intent.getExtras().getParcelable("com.quavaren.player.TextSearchResults");
                    // Every coordinate array is indexed up to n, so each must hold at least n
                    // entries.
                    final int n = txs.getHitCount(); // n = number of hits found
                    final int p = txs.getPage(); // p = page to return to
                    int[] searchLefts = txs.getCoordinates(1);
                    int[] searchTops = txs.getCoordinates(2);
                    int[] searchWidths = txs.getCoordinates(3);
                    int[] searchHeights = txs.getCoordinates(4);
                    this.searchQuery = txs.getQuery();
                    this.searchIndex = txs.getSelectedIndex(); // index of currently selected search result in list
                    // Hits from an earlier search are discarded before the new list is built, even
                    // when n is zero.
                    searchHits = null;
                    searchHits = new PageCoords[n];
                    for (int i = 0; i < n; i++) {
                        searchHits[i] = new PageCoords(this, searchLefts[i], searchTops[i], searchWidths[i], searchHeights[i]);
                    }
                    this.hasSearchResults = true;
                    this.searchPage = p; // p = index of currently selected page
                    // Jumps to the page of the selected hit only once searchHits and
                    // hasSearchResults are both set.
                    goToPage(p, true, 0);
                } else {
                    // Cancelling the search clears the query and selection but keeps any earlier
                    // hits and hasSearchResults as they were.
                    searchQuery = null;
                    searchIndex = 0;
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int notification = this.animationDuration;
        // Layout is rebuilt only while animationDuration is -1; any other value leaves the screen
        // as it was before the configuration change.
        if (notification == -1) {
            this.downIndex = 0;
            this.scrollY = 0;
            Display display = getWindowManager().getDefaultDisplay();
            this.viewWidth = (float) display.getWidth();
            this.centerX = this.viewWidth / 2.0F;
            updateLayoutForRotation();
            // pendingPage flips between 0 and 1 on each handled change, and the log below reports
            // it as the orientation.
            if (this.pendingPage == 0)
                pendingPage = 1;
            else
                pendingPage = 0;
            if (pageNavigator != null) {
                resetPages();
                Common.clearImage(pageViews[pageAnimator.getDisplayedChild()]);
                // Snaps to the start of the spread for the new layout before jumping, so the
                // stored currentPage stays in step with what is shown.
                int page = getSpreadStart(currentPage);
                currentPage = page;
                goToPage(page, true, 0);
                this.updateMaxZoom();
                this.forceReload = this.hasSubpages;
                this.effectEnabled = ((!this.forceReload) || (this.themeName.equals("none")));
                // The previous statement sets the flag and this one inverts it, so the effect ends
                // up enabled only when forced reloads are on and the theme is not "none".
                effectEnabled = !effectEnabled;
                Log.d(LOG_TAG, "ConfigurationChanged: orientation = " + this.pendingPage);
            }
        }

    }


    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean i;
        // Item ids below 100000000 are page numbers from the table of contents; larger ids are
        // passed on to the options menu handler.
        if (item.getItemId() < 100000000) {
            goToPage(item.getItemId(), false, 181);
            i = super.onContextItemSelected(item);
        } else {
            i = onOptionsItemSelected(item);
        }
        return i;
    }


    public final void onPageStateChanged() {
        // With no content ids the table-of-contents menu stays unregistered and the cover stays
        // disabled.
        if (contentIds.length != 0) {
            registerForContextMenu(((View) findViewById(R.id.buttonTOC)));
            coverImage.setEnabled(true);
        }
    }

    @Override
    public void finish() {
        Log.d(LOG_TAG, "Player.finish");
        // These flags are set before any cleanup so that code still running sees the player as
        // finishing.
        this.busy = true;
        this.finished = true;
        this.targetPage = 0;
        this.chromeLocked = true;
        this.cancelled = true;
        Intent intent = new Intent();
        intent.putExtra("id", editionId);
        int i = this.resultCode;
        switch (i) {
            // A plain channel open returns only the edition id.
            case CHANNEL_OPENED:
                break;
            case CHANNEL_OPENED2:
                // The second channel case also returns the channel to open and the page within it.
                intent.putExtra("open", this.targetPage2);
                intent.putExtra("page", this.scrollOffset);
                break;
            default: {
                // Any other result code looks up the name event and passes its title and url back
                // only when that event exists.
                StringPair pair = (StringPair) this.eventMap.get(EVENT_TYPE_NAME);
                if (pair != null) {
                    intent.putExtra("event", EVENT_TYPE_NAME);
                    intent.putExtra("actions", pair.title);
                    intent.putExtra("values", pair.url);
                }
            }
            break;
        }
        // The result has to be set before super.finish() or the caller would not receive it.
        setResult(i, intent);
        // save the last visited page in the background
        Thread saver = new Thread(new LastPageSaver(this), "###saveLastPageVisited");
        // Saving the last page runs on a low-priority background thread so finish is not held up
        // by it.
        saver.setPriority(Thread.MIN_PRIORITY);
        saver.start();

        if (settings != null) {
            settings.cancel();
        }
        this.releaseStaticResources();
        recycleImages();

        // media player
        if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
            mediaPlayer.stop();
        }
        //view resources
        releaseViewResources(this.bottomBar);
        // other handlers
        loadHandler.removeCallbacksAndMessages(null);
        saveHandler.removeCallbacksAndMessages(null);
        // The static handlers are shared by every instance, so clearing them also drops callbacks
        // queued through any other instance.
        uiHandler.removeCallbacksAndMessages(null);
        idleHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);

        this.releaseContent();
        this.releaseNavigation();
        this.releaseCaches();
        super.finish();
    }


}
