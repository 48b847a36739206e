package com.quavaren.player.activities;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.quavaren.player.animation.MediaCache;
import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.element.ElementLayer;
import com.quavaren.player.element.ElementCallback;
import com.quavaren.player.element.PanelElement;
import com.quavaren.player.model.Counter;
import com.quavaren.player.model.Library;
import com.quavaren.player.util.Common;
import com.quavaren.player.util.PageBitmapCache;
import com.quavaren.player.views.ViewAnimatorEx;
import com.landrover.officialmagazine.R;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Player extends FragmentActivity implements View.OnTouchListener {
    public static Layout book;
    public static boolean drawPanel;
    public static boolean allowDownload;
    private static float flingVelocity;
    private static float touchSlop;
    private static float doubleTapSlop;
    private static float pagingTouchSlop;
    static ViewAnimatorEx pageAnimator;
    static RelativeLayout[] pageLayouts;
    static Matrix stageMatrix;
    static int[] pageSampleSizes;
    static int currentPage;
    static int editionId;
    static BitmapHolder elements;
    static RelativeLayout.LayoutParams wrapLayoutParams;
    static int[] spreadSizes;
    static int pending;
    static boolean cancelled;
    private static Handler mainHandler;
    static Handler uiHandler;
    LinearLayout thumbStrip;
    HorizontalScrollView scrollView;
    ImageView[] pageViews;
    Matrix pageMatrix1;
    Matrix pageMatrix2;
    Matrix pageMatrix3;
    public boolean busy;
    public boolean finished;
    Counter downloadCounter;
    ImageView overlayView;
    List pageList;
    public PageChangeListener pageChangeListener;
    public PageScrollListener pageListener;
    private boolean eventsLoaded;
    boolean hasSubpages;
    boolean forceReload;
    private boolean hasTextBoxes;
    RelativeLayout[] bottomBars;
    RelativeLayout[] layersTop;
    private int leftOffset;
    private int rightOffset;
    int stageWidth;
    int stageHeight;
    int spreadIndex;
    private double pageScale;
    ElementDownloader elementDownloader;
    ZoomController zoomController;
    SearchController searchController;
    PlaybackController playbackController;
    private int pageOffset;
    int pageCount2;
    String authToken;
    String editionName;
    String editionTitle;
    String dataVersion;
    private int uniqueId;
    int audioTrack;
    private boolean isFreeEdition;
    private boolean appLogin;
    private String appVersion;
    private String apiKey;
    private int allCount;
    private boolean autoOpened;
    private int displayMode;
    private boolean publicationVersionChanged;
    private String bookTitle;
    private String backCaption;
    boolean eventsPending;
    boolean flingPending;
    boolean zoomPending;
    int previousPage;
    private int requestedOrientation;
    boolean hideTaskbar;
    boolean isHeaderDisabled;
    private Library library;
    PageRenderer pageRenderer;
    boolean layoutPending;
    ElementLayer[] elementLayers;
    private PanelElement[] clipSlides;
    ThumbnailLoader thumbnailLoader;
    PageDownloader pageDownloader;
    ProgressBar loadingBar;
    ProgressBar loadProgress;
    private Animation posterInAnimation;
    private Animation posterOutAnimation;
    private Animation fadeIn2;
    private Animation fadeOut2;
    private Animation blinkAnimation;
    private AudioManager am;
    private Interpolator accelerator;
    private Interpolator interpolator;
    Interpolator deceler;
    private Interpolator interpol;
    private float[] pageOffsets;
    private boolean[] isPortrait;
    int gradientBg;
    boolean customBackground;
    long lastEventTime;
    int[] pageHistory;
    private int landscapeNop;
    private int landscapePages;
    int targetPage;
    int resultCode;
    TextView statusText;
    List pendingPageIndexes;
    boolean isFlipping;
    int pdfVersion;
    List bookmarks;
    Animation fadeAnimation;
    private LinkedHashMap pageEventMap;
    private PageBitmapCache downloadHandler;
    int[] loadCounters;
    int[] pageHeights2;
    int[] pageOffsetsX;
    int[] pageCompletion;
    Handler loadHandler;
    Handler saveHandler;
    Handler messageHandler;
    boolean useMemoryCache;
    MediaCache assetSource;
    int lastRequestedPage;
    boolean thisIsLowMemoryDevice;
    private boolean thisIsLowResDevice;
    private StringBuilder textPageDetail;
    private double diagonalInches;
    LinkedHashMap eventMap;
    private List pendingPages;
    int maxTextureSize;
    ImageView downloadButton;
    ImageView leftImage;
    ImageView coverImage;
    Button backButton;
    ImageView firstButton;
    ImageView bottomView;
    ImageView bottomImage;
    ImageView backView;
    RelativeLayout rootLayout;
    RelativeLayout bottomBar;
    RelativeLayout contentLayout;
    ImageView headlineButton;
    private Rect visibleRect = new Rect();
    private PointF downPoint = new PointF();
    private PointF pinchCenter = new PointF();
    private PointF dragPoint = new PointF();
    private PointF currentPoint = new PointF();
    private PointF lastMovePoint = new PointF();
    ElementCallback elementListener = new PlayerElementListener(this);
    Animation.AnimationListener mSlideAnimationListener = new SlideAnimationListener(this);
    private View.OnClickListener buttonClickListener = new ButtonClickListener(this);
    private View.OnClickListener altClickListener = new AltClickListener(this);
    private View.OnLongClickListener pageLongClickListener = new PageLongClickListener(this);
    private PageChangeListener defaultPageListener = new DefaultPageChangeListener(this);
    private PageScrollListener defaultScrollListener = new DefaultPageScrollListener(this);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);

        final Intent intent = getIntent();

        pageOffset = intent.getIntExtra("paramPageId", 1);
        editionId = intent.getIntExtra("paramEditionId", 0);
        authToken = intent.getStringExtra("paramProject");
        editionName = intent.getStringExtra("paramEdition");
        pageCount2 = intent.getIntExtra("paramAllPages", 1);
        editionTitle = intent.getStringExtra("paramEditionTitle");
        uniqueId = intent.getIntExtra("paramUniqueId", 0);
        dataVersion = intent.getStringExtra("paramEditionXML");
        audioTrack = intent.getIntExtra("paramVersionId", 0);
        isFreeEdition = intent.getBooleanExtra("paramFree", true);
        appLogin = intent.getBooleanExtra("paramAppLogin", false);
        appVersion = intent.getStringExtra("paramAppVersion");
        apiKey = intent.getStringExtra("paramId");
        allCount = intent.getIntExtra("paramAllCount", 1);
        autoOpened = intent.getBooleanExtra("paramAutoOpened", false);
        displayMode = intent.getIntExtra("paramNotifications", 1);
        // Opens at the requested page only if it exists; a start page beyond the page count falls
        // back to page 1, e.g. paramPageId 12 with paramAllPages 10 opens page 1.
        currentPage = pageCount2 >= pageOffset ? pageOffset : 1;

        targetPage = 1;

        Log.d("eDitionPlayer.Player", "EditionId = " + editionId);

        finished = false;
        cancelled = false;
        busy = false;
        drawPanel = false;
        requestedOrientation = -1;
        resetCaches();
        leftOffset = 0;
        rightOffset = 0;
        hasSubpages = false;
        forceReload = false;
        // Six history slots; slots 1 and 2 start as pages 1 and 2 and the rest as -1 meaning
        // empty.
        pageHistory = new int[6];
        pageHistory[0] = -1;
        pageHistory[1] = 1;
        pageHistory[2] = 2;
        pageHistory[3] = -1;
        pageHistory[4] = -1;
        pageHistory[5] = -1;
        lastEventTime = 0L;
        landscapeNop = 1;
        landscapePages = 1;
        resultCode = 1000099;
        // -2 is WRAP_CONTENT for both width and height.
        wrapLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        pageOffsets = new float[2];
        pageOffsets[0] = 0.0f;
        pageOffsets[1] = 0.0f;
        isPortrait = new boolean[2];
        isPortrait[0] = false;
        isPortrait[1] = false;
        // spreadSizes is static and outlives this activity, so an existing array is reused and
        // only its two entries are reset.
        if (spreadSizes == null) {
            spreadSizes = new int[2];
        }
        spreadSizes[0] = 1;
        spreadSizes[1] = 1;
        pending = -1;
        // -16777216 is 0xFF000000, opaque black, the default background until a custom one is set.
        gradientBg = -16777216;
        customBackground = false;
        pageScale = 1.0d;
        previousPage = -1;
        flingPending = false;
        zoomPending = false;
        layoutPending = false;
        stageMatrix = new Matrix();
        // uiHandler and mainHandler are static and are rebuilt on every create, so they bind to
        // the looper of the thread running onCreate, the main thread.
        uiHandler = new Handler();
        mainHandler = new Handler();
        book = null;
        elements = null;
        allowDownload = false;
        pageSampleSizes = null;
        hasTextBoxes = false;
        lastRequestedPage = -1;
        downloadCounter = new Counter();
        eventMap = new LinkedHashMap<>(5);
        pendingPages = new ArrayList<>();
        pendingPageIndexes = new ArrayList<>();
        eventsPending = false;
        thisIsLowMemoryDevice = false;
        thisIsLowResDevice = false;
        isFlipping = false;
        pageMatrix1 = new Matrix();
        pageMatrix2 = new Matrix();
        pageMatrix3 = new Matrix();
        accelerator = new AccelerateInterpolator();
        interpolator = new OvershootInterpolator(0.9f);
        deceler = new DecelerateInterpolator();
        interpol = new LinearInterpolator();
        elementLayers = new ElementLayer[2];
        loadHandler = new Handler();
        saveHandler = new Handler();
        // mainHandler was already created above; this second instance replaces the first.
        mainHandler = new Handler();
        messageHandler = new Handler();
        downloadHandler = new PageBitmapCache();
        visibleRect = new Rect();
        downPoint = new PointF();
        pinchCenter = new PointF();
        dragPoint = new PointF();
        currentPoint = new PointF();
        lastMovePoint = new PointF();

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);

        // Memory class is the per-app heap limit in MB: above 48 the media cache is enabled, below
        // 72 the device counts as low-memory and below 64 the resource cache goes low-memory, so a
        // 64 MB heap gets the cache and low-memory mode but not the resource low-memory mode.
        useMemoryCache = (activityManager.getMemoryClass() > 48 ? true : false);

        thisIsLowMemoryDevice = (activityManager.getMemoryClass() < 72 ? true : false); //Check for Low Memory Device based on Ram Memory size

        ResourceCache.useLowMemory = activityManager.getMemoryClass() < 64;

        // The longer display side decides, so orientation does not matter; e.g. 800x1280 is not
        // low-res, 540x960 is.
        thisIsLowResDevice = (Math.max(this.getWindowManager().getDefaultDisplay().getWidth(), this.getWindowManager().getDefaultDisplay().getHeight()) < 1000 ? true : false); //Check for display resolution

        Log.d("eDitionPlayer.Player", "useMemoryCache = " + useMemoryCache);
        Log.d("eDitionPlayer.Player", "thisIsLowMemoryDevice = " + thisIsLowMemoryDevice);
        Log.d("eDitionPlayer.Player", "thisIsLowResDevice = " + thisIsLowResDevice);
        Log.d("eDitionPlayer.Player", "extremelyLowMemoryDevice = " + ResourceCache.useLowMemory);

        // assetSource stays null when the heap is 48 MB or less, so every use of it must handle
        // null.
        if (useMemoryCache) {
            assetSource = new MediaCache();
        }

        // Both poster slides cover the full parent width in 500 ms: out starts one parent width to
        // the right, in starts one parent width to the left, both ending in place.
        if (posterOutAnimation == null) {
            posterOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            posterOutAnimation.setDuration(500);
            posterOutAnimation.setInterpolator(deceler);
            posterOutAnimation.setAnimationListener(mSlideAnimationListener);
        }

        if (posterInAnimation == null) {
            posterInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            posterInAnimation.setDuration(500);
            posterInAnimation.setInterpolator(deceler);
            posterInAnimation.setAnimationListener(mSlideAnimationListener);
        }
        clipSlides = new PanelElement[4];
        pageList = new ArrayList<>();
        pageEventMap = new LinkedHashMap<>();

        final ViewConfiguration configuration = ViewConfiguration.get(this);

        touchSlop = configuration.getScaledTouchSlop();
        doubleTapSlop = configuration.getScaledDoubleTapSlop();
        pagingTouchSlop = configuration.getScaledPagingTouchSlop();
        // Only flings 15 times faster than the platform minimum count, so slow swipes are treated
        // as drags rather than page turns.
        flingVelocity = configuration.getScaledMinimumFlingVelocity() * 15.0f;

        // The page arrays hold six slots, but only indices 0 to 2 are filled from the layout here;
        // the rest stay null until set elsewhere.
        pageViews = new ImageView[6];

        pageViews[0] = (ImageView) findViewById(R.id.imageView0);
        pageViews[1] = (ImageView) findViewById(R.id.imageView1);
        pageViews[2] = (ImageView) findViewById(R.id.imageView2);

        // setAlpha(int) takes 0 to 255, so 255 makes each page view fully opaque.
        pageViews[0].setAlpha(255);
        pageViews[1].setAlpha(255);
        pageViews[2].setAlpha(255);

        contentLayout = (RelativeLayout) findViewById(R.id.mainStage);

        pageLayouts = new RelativeLayout[6];

        pageLayouts[0] = (RelativeLayout) findViewById(R.id.layerBottom0);
        pageLayouts[1] = (RelativeLayout) findViewById(R.id.layerBottom1);
        pageLayouts[2] = (RelativeLayout) findViewById(R.id.layerBottom2);

        bottomBars = new RelativeLayout[6];
        bottomBars[0] = (RelativeLayout) findViewById(R.id.layerMiddle0);
        bottomBars[1] = (RelativeLayout) findViewById(R.id.layerMiddle1);
        bottomBars[2] = (RelativeLayout) findViewById(R.id.layerMiddle2);

        layersTop = new RelativeLayout[6];
        layersTop[0] = (RelativeLayout) findViewById(R.id.layerTop0);
        layersTop[1] = (RelativeLayout) findViewById(R.id.layerTop1);
        layersTop[2] = (RelativeLayout) findViewById(R.id.layerTop2);

        // pdfVersion is fixed to 2 here, so only the overlay branch runs.
        pdfVersion = 2;
        switch (pdfVersion) {
            case 1: {
                Log.d("eDitionPlayer.Player", "PDF renderer on.");
            }
            break;
            case 2:
                overlayView = new ImageView(this);
                overlayView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                overlayView.setScaleType(ImageView.ScaleType.MATRIX);

                // A 50 ms fade from transparent to opaque that keeps its end state because of
                // fillAfter.
                fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
                fadeAnimation.setInterpolator(accelerator);
                fadeAnimation.setDuration(50);
                fadeAnimation.setFillAfter(true);
                bookmarks = new ArrayList<>();
                break;
            default:
                break;
        }

        loadCounters = new int[6];
        pageHeights2 = new int[6];
        pageOffsetsX = new int[6];
        pageCompletion = new int[6];
        pageAnimator = (ViewAnimatorEx) findViewById(R.id.flip);
        // Child 1 is the middle of the three page slots.
        pageAnimator.setDisplayedChild(1);
        pageAnimator.setEnabled(false);

        rootLayout = (RelativeLayout) findViewById(R.id.header);
        bottomBar = (RelativeLayout) findViewById(R.id.toolbar);
        thumbStrip = (LinearLayout) findViewById(R.id.scrollThumbsLayout);
        // An id of -1 is View.NO_ID.
        thumbStrip.setId(-1);

        // 0x99 alpha gives the thumbnail strip about 60 percent opacity over dark grey.
        thumbStrip.setBackgroundColor(0x99191919);  // thumbs color

        scrollView = (HorizontalScrollView) findViewById(R.id.scrollThumbs);

        hideTaskbar = false;
        isHeaderDisabled = false;

        // A single-page edition has nothing to page through, so the toolbar is removed from
        // layout.
        if (pageCount2 == 1) {
            bottomBar.setVisibility(View.GONE);
        }
        headlineButton = (ImageView) findViewById(R.id.showHeadline);

        // Both flags were just set false, so the headline button always gets its click listener
        // here.
        if (hideTaskbar && isHeaderDisabled) {
            headlineButton.setVisibility(View.GONE);
            headlineButton = null;
        } else {
            headlineButton.setOnClickListener(new OverlayClickListener(this));
        }

        // With the flags as set above, this always runs and the thumbnail bar starts hidden.
        if ((!hideTaskbar) || (!isHeaderDisabled)) {
            hideThumbnailBar(true);
        }

        // eventsLoaded is still false at this point in onCreate, so the gradient is not applied
        // here.
        if (eventsLoaded) {
            final GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x77222222, 0x77555555, 0x77222222});

            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setShape(GradientDrawable.RECTANGLE);
            if (isHeaderDisabled) {
                rootLayout.setBackgroundDrawable(gd);
            }
            if (hideTaskbar) {
                bottomBar.setBackgroundDrawable(gd);
            }
        }

        fadeIn2 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOut2 = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        // Plays the fade-out once and then in reverse once, 200 ms each, giving one blink.
        blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        blinkAnimation.setDuration(200);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setInterpolator(accelerator);
        blinkAnimation.setRepeatCount(1);

        leftImage = (ImageView) findViewById(R.id.buttonSearch);
        leftImage.setOnClickListener(buttonClickListener);
        leftImage.setVisibility(View.VISIBLE);

        coverImage = (ImageView) findViewById(R.id.buttonTOC);
        coverImage.setEnabled(false);
        coverImage.setOnClickListener(buttonClickListener);
        coverImage.setVisibility(View.VISIBLE);

        backButton = (Button) findViewById(R.id.buttonBack);
        backButton.setOnClickListener(buttonClickListener);

        downloadButton = (ImageView) findViewById(R.id.buttonPlayerMenu);
        downloadButton.setOnClickListener(buttonClickListener);

        firstButton = (ImageView) findViewById(R.id.buttonFirst);
        firstButton.setOnClickListener(buttonClickListener);
        this.bottomView = (ImageView) findViewById(R.id.buttonLast);
        this.bottomView.setOnClickListener(buttonClickListener);
        bottomImage = (ImageView) findViewById(R.id.buttonNext);
        bottomImage.setOnClickListener(buttonClickListener);

        backView = (ImageView) findViewById(R.id.buttonPrev);
        backView.setOnClickListener(buttonClickListener);

        // Taps on the header and toolbar go to the alternate listener; only the toolbar takes
        // long-presses.
        if (!isHeaderDisabled) {
            rootLayout.setOnClickListener(altClickListener);
        }
        if (!hideTaskbar) {
            bottomBar.setOnClickListener(altClickListener);
            bottomBar.setOnLongClickListener(pageLongClickListener);
        }

        // remember the last seen version of this edition and note whether it changed
        final SharedPreferences versions = getSharedPreferences("Versions", 0);
        final String versionKey = Integer.toString(editionId);
        // A missing key reads as -1, so the first open of an edition always counts as a version
        // change unless the version id itself is -1.
        if (versions.getInt(versionKey, -1) != audioTrack) {
            // commit() writes synchronously on the UI thread, so the stored version is on disk
            // before the edition starts loading.
            versions.edit().putInt(versionKey, audioTrack).commit();
            publicationVersionChanged = true;
        } else {
            publicationVersionChanged = false;
        }
        Log.d("eDitionPlayer.Player", "publicationVersionId = " + audioTrack);
        Log.d("eDitionPlayer.Player", "publicationVersionChanged = " + publicationVersionChanged);

        pageRenderer = new PageRenderer(this);
        thumbnailLoader = new ThumbnailLoader(this, (byte) 0);
        elements = new BitmapHolder(this);
        pageDownloader = new PageDownloader(this, (byte) 0);
        elementDownloader = new ElementDownloader(this, (byte) 0);
        zoomController = new ZoomController(this);
        searchController = new SearchController(this);
        playbackController = new PlaybackController(this, (byte) 0);

        ((TextView) findViewById(R.id.textTitle)).setText(editionTitle);
        statusText = (TextView) findViewById(R.id.textStatus);
        statusText.setTextAppearance(this, android.R.style.TextAppearance_Small_Inverse);
        statusText.setOnClickListener(new StatusClickListener(this));
        prepareLayout();

        // Without a current GL context the query may leave the value at 0, so 2048 is used as a
        // fallback texture limit.
        final int[] textureSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, textureSize, 0);
        maxTextureSize = textureSize[0];
        if (maxTextureSize == 0) {
            maxTextureSize = 2048;
        }
        // The limit is handed to ResourceCache before any edition loading starts below.
        ResourceCache.setMaxTextureSize(maxTextureSize);
        Log.i("eDitionPlayer.Player", "maxTextureSize=" + maxTextureSize + "x" + maxTextureSize);

        loadingBar = (ProgressBar) findViewById(R.id.progressPage);

        loadProgress = (ProgressBar) findViewById(R.id.progressLoad);
        loadProgress.setVisibility(View.GONE);
        loadProgress.setMax(pageCount2);
        loadProgress.setProgress(0);
        // All controls except Back start disabled so the user can leave while the edition is still
        // loading.
        downloadButton.setEnabled(false);
        setControlsEnabled(false);
        backButton.setEnabled(true);
        // allowDownload is static and set once here from the current network state.
        if (!Common.isNetworkAvailable(this)) {
            allowDownload = false;
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        } else {
            allowDownload = true;
        }

        final ActivityManager activityManager2 = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        final DisplayMetrics displayMetrics = new DisplayMetrics();

        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        final int width = this.getWindowManager().getDefaultDisplay().getWidth();
        final int height = this.getWindowManager().getDefaultDisplay().getHeight();

        textPageDetail = new StringBuilder();

        textPageDetail.append("Heap: " + activityManager2.getMemoryClass() + " / " + activityManager2.getLargeMemoryClass() + "\n");
        textPageDetail.append("Display: " + width + "x" + height + " " + displayMetrics.densityDpi + " dpi " + String.format("%.2f", this.getWindowManager().getDefaultDisplay().getRefreshRate()) + " fps\n");
        textPageDetail.append("SDK: " + Build.VERSION.SDK_INT + "\n");
        textPageDetail.append(this.getApplicationContext().getPackageName() + "\n");
        textPageDetail.append("ID: " + editionId);

        // diagonal inches
        diagonalInches = Math.sqrt(Math.pow((double) height / displayMetrics.densityDpi, 2.0) + Math.pow((double) width / displayMetrics.densityDpi, 2.0));
        // The default listeners are installed before loading starts so callbacks from the load
        // task always find one.
        pageListener = defaultScrollListener;
        pageChangeListener = defaultPageListener;
        library = new Library();
        setImageEnabled();
        // Loading starts only after views, controllers and listeners exist, since the task uses
        // this activity.
        new EditionLoadTask(this, (byte) 0).execute(new Integer[]{Integer.valueOf(editionId)});

        if (!allowDownload) {
            Toast.makeText(this, getResources().getString(R.string.offline_mode_capitalized), Toast.LENGTH_SHORT).show();
        }

        am = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Runs at minimum priority on its own thread so saving recent pages does not compete with
        // page rendering.
        final Thread saver = new Thread(new RecentPagesSaver(this), "***saveRecent");
        saver.setPriority(Thread.MIN_PRIORITY);
        saver.start();

        bookTitle = getResources().getString(R.string.of);
        backCaption = getResources().getString(R.string.back_button_caption_player);
        backButton.setText(backCaption);
        // size is 1 for free editions and 2 otherwise.
        library.size = (isFreeEdition ? 1 : 2);

        Log.d("eDitionPlayer.Player", "deviceIsOnline = " + allowDownload);
        Log.d("eDitionPlayer.Player", "HEAP.free=" + getFreeHeapKb() + "kB");
    }
}
