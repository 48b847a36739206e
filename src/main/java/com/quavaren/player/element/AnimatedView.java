/*
 * Shows one picture element on a page and plays its keyframe animation. The picture is either
 * fixed, placed inside horizontal, vertical or two-way scroll views, or shown behind a mask. The
 * constructor picks one of five layouts from scrollMode and masked, setBitmap loads the image, and
 * applyScale turns unscaled page coordinates into margins and an image matrix for the current
 * display size. For animated elements, callers fill startFrames and endFrames, queue AnimatorSets
 * with addAnimator and call startAnimation, which plays them in sequence; PictureElementListener
 * then commits the last end frame or chains into startReverse. animationState marks idle, forward
 * or reverse playback.
 */
package com.quavaren.player.element;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class AnimatedView extends ScalableLayout
{

    /**
     * Start and target positions from setAnimationParams, in unscaled page units; when a delay is
     * set, startAnimation compares them to decide which translation axes to preset.
     */
    private int startX, startY;
    /**
     * Bounds from setMaxBounds, compared in startAnimation against first-end-frame edges
     * multiplied by scale, so they are in scaled pixels; exceeding them sets fixedSize.
     */
    private int maxWidth, maxHeight;
    private int targetX, targetY;
    /**
     * Percent values: 100 means fully opaque and unscaled; startAnimation divides both by 100
     * before applying them.
     */
    private int targetAlpha, targetScale;
    /**
     * Active pivot in unscaled units; applyScale may fold it to zero, and the pending copy lets
     * applyPendingPivot and resetToInitial restore the value given to setAnimationParams.
     */
    private int pivotX, pivotY;
    private int pendingPivotX, pendingPivotY;
    /**
     * Milliseconds before the element is shown; also added to the queued durations in
     * getTotalDuration.
     */
    long delay;
    /**
     * Multiplies the offset that startAnimation presets as translation.
     */
    private float translationScale;
    private int targetRotation;
    private int baseLeft, baseTop;
    /**
     * Kept parallel to animatorIds by addAnimator and addAnimatorId; indexOfTag searches it.
     */
    private List animatorTags;
    /**
     * forwardAnim is created once and reused by later startAnimation calls; reverseAnim is rebuilt
     * on every startReverse.
     */
    AnimatorSet forwardAnim, reverseAnim;
    /**
     * Set when the forward set is cancelled or reset, cleared on its start; selects the
     * cancellation branch in PictureElementListener.onAnimationEnd.
     */
    boolean cancelled;
    private long totalDuration;
    /**
     * Created lazily by PictureElementListener; release and cancelAnimation remove their pending
     * runnables.
     */
    Handler delayHandler, clearHandler;
    Runnable delayRunnable, clearRunnable;
    private String transitionName;
    /**
     * Null until resetReverseQueue runs, which must happen before prepend, append or startReverse.
     */
    List reverseQueue;
    /**
     * Fixed 50 by 50 region invalidated when a forward animation commits its final frame.
     */
    final Rect invalidateRect = new Rect(0, 0, 50, 50);
    private AnimatorListenerAdapter forwardListener = new PictureElementListener(this);
    private AnimatorListenerAdapter reverseListener = new AnimationRestartListener(this);
    /**
     * Attached by addAnimator to every queued animator.
     */
    private AnimatorListenerAdapter stepListener = new ItemAnimationListener(this);

    /**
     * -1 means no target; with a target, the end of the forward animation chains into startReverse
     * instead of committing the last end frame.
     */
    int targetIndex;
    /**
     * Scale in percent and rotation in degrees taken from the last end frame; applyScale folds a
     * leftover pivot only while finalScale isn't 100.
     */
    int finalScale;
    int finalRotation;

    /**
     * Holds x, y and an enabled flag as 1 or 0; null until setLastPosition and after clearState or
     * release.
     */
    public int[] lastPosition;

    /**
     * Logical position in unscaled page units, starting at x plus leftOffset and moved by the
     * listener at animation start and end.
     */
    int posX;
    int posY;
    public ElementCallback listener;
    private int initialX;
    private int initialY;
    /**
     * True until enableAnimation; static elements only get a preset translation and skip the frame
     * bookkeeping in the listener.
     */
    boolean isStatic;
    private int kind;
    /**
     * Parallel FrameState lists indexed by step, index 0 being the state before the first
     * animator; both stay null for non-animated elements.
     */
    List startFrames;
    List endFrames;
    public String pageId;
    private RelativeLayout.LayoutParams layoutParams;
    private boolean animated;
    /**
     * -1 means no scrolling, 1 horizontal, 2 vertical, any other value both; 0 is resolved to 1 or
     * 2 in the constructor.
     */
    public int scrollMode;
    private int scrollbarMode;
    /**
     * Two-letter anchor read by setBitmap for scrolling images; "tl" skips alignment.
     */
    private String anchor;
    /**
     * Ratio of display size to design size, 1 until the first applyScale.
     */
    float scale;
    /**
     * Position used for the layout margins; it drifts from posX when applyScale folds a pivot into
     * it.
     */
    public int displayX, displayY, index;
    /**
     * Mask offset in unscaled units, multiplied by scale in layoutMaskView.
     */
    int offsetX, offsetY;
    /**
     * Alpha in percent, taken from the latest addEndFrame and applied when the forward animation
     * ends.
     */
    int alpha;
    private View maskView;
    private RelativeLayout.LayoutParams imageLayoutParams;
    private LinkedHashMap labels;
    public int status;
    /**
     * animationState is -1 idle, 0 forward, 1 reverse; currentIndex is reset to -1 by
     * startAnimation and read on cancellation.
     */
    int animationState, currentIndex;
    /**
     * True from construction until the first startAnimation; while true, the getCurrent methods
     * return the defaults.
     */
    private boolean playing;
    /**
     * Set by cancelAnimation and cleared by startAnimation; it blocks pivot folding and the
     * cancel-time state capture.
     */
    boolean stopped;

    //================================================================================
    // Elements
    //================================================================================

    ImageView imageView;
    RelativeLayout container;
    ScrollView verticalScroll;
    HorizontalScrollView horizontalScroll;
    private ProgressBar progressBar;
    /**
     * The vertical scroll view in two-way mode; stays null without scrolling.
     */
    View scrollTarget;

    private float startAlpha;
    public int imageHeight;
    /**
     * Zero until a non-null bitmap arrives, and applyScale skips the image matrix while
     * bitmapHeight is zero.
     */
    private float bitmapHeight;
    public int imageWidth;
    private float bitmapWidth;
    /**
     * One matrix for all instances; applyScale resets it before building each scale.
     */
    private static Matrix scaleMatrix;
    /**
     * While true, onMeasure reports the scaled image size plus 50 pixels; ClearFlagRunnable clears
     * it 50 ms after the forward animation ends.
     */
    public boolean fixedSize;

    /**
     * animators, animatorIds and animatorTags grow together; ids store each animator's hashCode.
     */
    List animators;
    List animatorIds;
    boolean masked;

    /**
     * The frame, animator and label lists exist only when animated is true, so frame, animator and
     * label methods need an animated element or they throw NullPointerException.
     */
    public AnimatedView(Context context, int x, int y, int width, int height, float startAlpha, int index,
                        int leftOffset, int kind, int scrollMode, int scrollbarMode, String anchor,
                        boolean animated, boolean masked)
    {
        super(context);
        // Logical, initial and display positions all start at x plus leftOffset, for example x 100
        // and leftOffset 1024 give 1124.
        posX = x + leftOffset;
        posY = y;
        initialX = posX;
        initialY = posY;
        imageHeight = height;
        imageWidth = width;
        this.index = index;
        this.kind = kind;
        layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        this.animated = animated;
        this.scrollMode = scrollMode;
        this.scrollbarMode = scrollbarMode;
        this.anchor = anchor;
        this.masked = masked;
        scale = 1.0F;
        // Marks the view with two type strings that other code can read back through getTag.
        setTag(com.landrover.officialmagazine.R.id.element_type, "Picture");
        setTag(com.landrover.officialmagazine.R.id.descriptor, "PageElement");
        displayX = posX;
        displayY = posY;
        offsetX = 0;
        offsetY = 0;
        this.startAlpha = startAlpha;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        // Any scroll mode other than -1 inflates a scrolling layout and attaches the overlay touch
        // listener to the image.
        if (this.scrollMode != -1)
        {
            // mode 0 picks the scroll direction from the image aspect ratio
            if (this.scrollMode == 0)
                this.scrollMode = (float) imageWidth / imageHeight > 1.0F ? 1 : 2;
            // Mode 0 is already 1 or 2 here: a 400x300 image gives 1.33 and scrolls horizontally,
            // while 300x400 or a square image gives at most 1.0 and scrolls vertically.
            switch (this.scrollMode)
            {
                case 1: // '\001'
                    inflater.inflate(com.landrover.officialmagazine.R.layout.pic_scroll_horz_element, this);
                    imageView = (ImageView) findViewById(com.landrover.officialmagazine.R.id.imagePicScrollHorz);
                    container = (RelativeLayout) findViewById(com.landrover.officialmagazine.R.id.layoutPicScrollHorz);
                    horizontalScroll = (HorizontalScrollView) findViewById(com.landrover.officialmagazine.R.id.scrollHorzPic);
                    // A scrollbarMode of -1 hides the scroll bars of every scroll view in the
                    // chosen layout.
                    if (this.scrollbarMode == -1)
                        horizontalScroll.setHorizontalScrollBarEnabled(false);
                    progressBar = (ProgressBar) findViewById(com.landrover.officialmagazine.R.id.progressPicScrollHorzLoad);
                    scrollTarget = horizontalScroll;
                    break;

                case 2: // '\002'
                    inflater.inflate(com.landrover.officialmagazine.R.layout.pic_scroll_vert_element, this);
                    imageView = (ImageView) findViewById(com.landrover.officialmagazine.R.id.imagePicScrollVert);
                    container = (RelativeLayout) findViewById(com.landrover.officialmagazine.R.id.layoutPicScrollVert);
                    verticalScroll = (ScrollView) findViewById(com.landrover.officialmagazine.R.id.scrollVertPic);
                    if (this.scrollbarMode == -1)
                        verticalScroll.setVerticalScrollBarEnabled(false);
                    progressBar = (ProgressBar) findViewById(com.landrover.officialmagazine.R.id.progressPicScrollVertLoad);
                    scrollTarget = verticalScroll;
                    break;

                default:
                    inflater.inflate(com.landrover.officialmagazine.R.layout.pic_scroll_both_element, this);
                    imageView = (ImageView) findViewById(com.landrover.officialmagazine.R.id.imagePicScrollBoth);
                    container = (RelativeLayout) findViewById(com.landrover.officialmagazine.R.id.layoutPicScrollBoth);
                    verticalScroll = (ScrollView) findViewById(com.landrover.officialmagazine.R.id.scrollBothPic);
                    horizontalScroll = (HorizontalScrollView) findViewById(com.landrover.officialmagazine.R.id.scrollBothHorz);
                    if (this.scrollbarMode == -1)
                    {
                        verticalScroll.setVerticalScrollBarEnabled(false);
                        horizontalScroll.setHorizontalScrollBarEnabled(false);
                    }
                    progressBar = (ProgressBar) findViewById(com.landrover.officialmagazine.R.id.progressPicScrollBothLoad);
                    scrollTarget = verticalScroll;
                    break;
            }
            imageView.setOnTouchListener(new OverlayTouchListener(this));
        } else if (!this.masked)
        {
            // Without scrolling, the masked flag picks the layout; only the masked layout provides
            // maskView, which layoutMaskView needs.
            inflater.inflate(com.landrover.officialmagazine.R.layout.pic_element, this);
            imageView = (ImageView) findViewById(com.landrover.officialmagazine.R.id.imagePic);
            container = (RelativeLayout) findViewById(com.landrover.officialmagazine.R.id.layoutPic);
            progressBar = (ProgressBar) findViewById(com.landrover.officialmagazine.R.id.progressPicLoad);
        } else
        {
            inflater.inflate(com.landrover.officialmagazine.R.layout.pic_masked_element, this);
            imageView = (ImageView) findViewById(com.landrover.officialmagazine.R.id.imagePicMasked);
            container = (RelativeLayout) findViewById(com.landrover.officialmagazine.R.id.layoutPicMasked);
            progressBar = (ProgressBar) findViewById(com.landrover.officialmagazine.R.id.progressPicMaskedLoad);
            maskView = findViewById(com.landrover.officialmagazine.R.id.maskLayout);
        }
        // Starts as MATCH_PARENT; applyScale overwrites width and height once the bitmap size is
        // known.
        imageLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
        imageLayoutParams.leftMargin = 0;
        imageLayoutParams.topMargin = 0;
        // MATRIX scale type lets applyScale's scaleMatrix alone decide how the bitmap is drawn.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Hidden until setShown or the animation listener reveals it.
        setVisibility(View.INVISIBLE);
        scaleMatrix = new Matrix();
        pivotX = 0;
        pivotY = 0;
        if (this.animated)
        {
            animators = new ArrayList();
            targetIndex = -1;
            alpha = 100;
            animatorIds = new ArrayList();
            animatorTags = new ArrayList();
            labels = new LinkedHashMap();
            // New elements start static and playing until enableAnimation and startAnimation
            // change that.
            isStatic = true;
            playing = true;
            startFrames = new ArrayList();
            endFrames = new ArrayList();
            // Seeds one start and one end frame at the initial position so index 0 always exists
            // for later reads.
            initFrames();
            stopped = false;
        }
        status = 0;
        animationState = -1;
    }

    /**
     * Fallback for out-of-range frame reads: origin, full alpha and scale, no rotation or mask
     * offset, visible.
     */
    private FrameState createDefaultFrame()
    {
        return new FrameState(this, 0, 0, 100, 100, 0, 0, 0, true, 0, 0);
    }

    /**
     * Keeps only the last end frame and makes the start list a single copy of it. For example,
     * three end frames lose the first two. endFrames must not be empty here, or get(0) throws.
     */
    private void resetStartFrames()
    {
        startFrames.clear();
        int count, n;
        count = endFrames.size() - 1;
        for (n = 0; n < count; n++)
            endFrames.remove(0);

        // Copies each field into a new FrameState, so later edits to the start frame leave the end
        // frame alone.
        startFrames.add(new FrameState(this, ((FrameState) endFrames.get(0)).x, ((FrameState) endFrames.get(0)).y, ((FrameState) endFrames.get(0)).alpha, ((FrameState) endFrames.get(0)).scale, ((FrameState) endFrames.get(0)).rotation,
                ((FrameState) endFrames.get(0)).maskX, ((FrameState) endFrames.get(0)).maskY, ((FrameState) endFrames.get(0)).visible, ((FrameState) endFrames.get(0)).pivotX, ((FrameState) endFrames.get(0)).pivotY));
    }

    private void applyPendingPivot()
    {
        pivotX = pendingPivotX;
        pivotY = pendingPivotY;
    }

    /**
     * Places the mask at the mask offset and image size, all scaled; offsetX 20 at scale 1.5 gives
     * a 30 pixel margin.
     */
    private void layoutMaskView()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.leftMargin = (int) (offsetX * scale);
        params.topMargin = (int) (offsetY * scale);
        params.width = (int) (imageWidth * scale);
        params.height = (int) (imageHeight * scale);
        maskView.setLayoutParams(params);
    }

    /**
     * Appends rather than replaces, so any existing frames stay in front of the new pair.
     */
    private void initFrames()
    {
        addStartFrame(posX, posY, 100, 100, 0, 0, 0, true, 0, 0);
        addEndFrame(posX, posY, 100, 100, 0, 0, 0, true, 0, 0);
    }

    public final int getActiveIndex()
    {
        if (targetIndex != -1)
            return targetIndex;
        return 0;
    }

    /**
     * For example, a 500 ms delay and two 1000 ms animators give 2500.
     */
    public final long getTotalDuration()
    {
        return delay + totalDuration;
    }

    public final void resetReverseQueue()
    {
        reverseQueue = new ArrayList();
    }

    /**
     * Needs an animated element, since labels is null otherwise.
     */
    public final void clearState()
    {
        targetIndex = -1;
        lastPosition = null;
        pageId = null;
        labels.clear();
    }

    /**
     * Computes scale as size over baseSize and lays the view out from displayX and displayY plus
     * the parent's margins; size 1536 over 1024 gives 1.5, so displayX 100 becomes a left margin
     * of 150 plus the parent's.
     */
    @Override
    public final void applyScale(float size, RelativeLayout.LayoutParams parentParams, int baseSize)
    {
        scale = size / baseSize;
        baseLeft = parentParams.leftMargin;
        baseTop = parentParams.topMargin;
        layoutParams.leftMargin = (int) (displayX * scale) + baseLeft;
        layoutParams.topMargin = (int) (displayY * scale) + baseTop;
        layoutParams.width = (int) (imageWidth * scale);
        layoutParams.height = (int) (imageHeight * scale);
        // When idle and not stopped, a pivot left over from a scaled final frame is moved into the
        // position: displayX 200 with pivotX 40 becomes 160, and the margin drops by 60 at scale
        // 1.5.
        if (!isAnimating() && !stopped)
        {
            // fold a leftover pivot offset back into the position
            if (pivotX != 0 && finalScale != 100)
            {
                displayX -= pivotX;
                RelativeLayout.LayoutParams params = layoutParams;
                params.leftMargin = (int) (params.leftMargin - pivotX * scale);
                setPivotX(0.0F);
                pivotX = 0;
            }
            if (pivotY != 0 && finalScale != 100)
            {
                displayY -= pivotY;
                RelativeLayout.LayoutParams params = layoutParams;
                params.topMargin = (int) (params.topMargin - pivotY * scale);
                setPivotY(0.0F);
                pivotY = 0;
            }
        } else
        {
            // During an animation or after a stop, the pivot is only rescaled so scaling keeps its
            // centre at the new display size.
            if (pivotX != 0)
                setPivotX(pivotX * scale);
            if (pivotY != 0)
                setPivotY(pivotY * scale);
        }
        setLayoutParams(layoutParams);
        if (masked)
            layoutMaskView();
        // Skipped until setBitmap has recorded a non-null bitmap's size.
        if (bitmapHeight != 0.0F)
        {
            float f1, f2;
            scaleMatrix.reset();
            // A non-scrolling image is stretched on each axis separately to fill the view, so its
            // aspect ratio may change.
            if (scrollMode == -1)
            {
                f1 = (float) layoutParams.width / bitmapWidth;
                f2 = (float) layoutParams.height / bitmapHeight;
                imageLayoutParams.width = layoutParams.width;
                imageLayoutParams.height = layoutParams.height;
            } else
            {
                switch (scrollMode)
                {
                    // Horizontal scrolling fits the height and lets the width overflow: view
                    // height 300 and a 2000x600 bitmap give factor 0.5 and a 1000 pixel wide
                    // image.
                    case 1: // '\001'
                        f1 = (float) layoutParams.height / bitmapHeight;
                        f2 = f1;
                        break;
                    case 2: // '\002'
                        f1 = (float) layoutParams.width / bitmapWidth;
                        f2 = f1;
                        break;
                    // Two-way scrolling keeps the bitmap at the design scale on both axes.
                    default:
                        f1 = scale;
                        f2 = scale;
                        break;
                }
                // The image view takes the scaled bitmap size so the scroll views have content to
                // scroll.
                imageLayoutParams.width = (int) (bitmapWidth * f1);
                imageLayoutParams.height = (int) (bitmapHeight * f2);
            }
            scaleMatrix.postScale(f1, f2);
            imageView.setImageMatrix(scaleMatrix);
            imageView.setLayoutParams(imageLayoutParams);
        }
        // When idle, any X or Y drift of more than one pixel from the laid-out left and top is
        // snapped back.
        if (!isAnimating())
        {
            if ((float) Math.abs(getX() - (float) super.getLeft()) > 1.0F)
                setX(super.getLeft());
            if ((float) Math.abs(getY() - (float) super.getTop()) > 1.0F)
                setY(super.getTop());
        }
    }

    public final void setMaxBounds(int width, int height)
    {
        maxWidth = width;
        maxHeight = height;
    }

    /**
     * The pivot is stored both as active and pending, so it can be restored after applyScale folds
     * it away.
     */
    public final void setAnimationParams(int targetX, int startX, int targetY, int startY, int targetScale, int targetAlpha, int targetRotation, int pivotX, int pivotY,
                                         long delay, float translationScale)
    {
        this.targetX = targetX;
        this.startX = startX;
        this.targetY = targetY;
        this.startY = startY;
        this.targetScale = targetScale;
        this.targetAlpha = targetAlpha;
        this.targetRotation = targetRotation;
        this.delay = delay;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        pendingPivotX = this.pivotX;
        pendingPivotY = this.pivotY;
        this.translationScale = translationScale;
    }

    public final void addStartFrame(int x, int y, int alpha, int scale, int rotation, int maskX, int maskY, boolean visible,
                                    int pivotX, int pivotY)
    {
        startFrames.add(new FrameState(this, x, y, alpha, scale, rotation, maskX, maskY, visible, pivotX, pivotY));
    }

    /**
     * Stores the enabled flag as 1 or 0 in the third slot.
     */
    public final void setLastPosition(int x, int y, boolean enabled)
    {
        lastPosition = new int[3];
        lastPosition[0] = x;
        lastPosition[1] = y;
        int[] position = lastPosition;
        int value;
        if (enabled)
            value = 1;
        else
            value = 0;
        position[2] = value;
    }

    public final void putLabel(int key, String label)
    {
        labels.put(key, label);
    }

    public final void prependReverseAnimator(AnimatorSet animatorSet)
    {
        reverseQueue.add(0, animatorSet);
    }

    /**
     * Records the animator, its hashCode as id and the caller's tag at the same index, attaches
     * stepListener and adds its duration to totalDuration.
     */
    public final void addAnimator(AnimatorSet animatorSet, int tag)
    {
        int last;
        animators.add(animatorSet);
        last = animators.size() - 1;
        animatorIds.add(Integer.valueOf(((Animator) animators.get(last)).hashCode()));
        animatorTags.add(Integer.valueOf(tag));
        ((Animator) animators.get(last)).addListener(stepListener);
        totalDuration += animatorSet.getDuration();
    }

    /**
     * A null bitmap clears the image and hides the progress bar but keeps the previously recorded
     * bitmap size.
     */
    public final void setBitmap(Bitmap bitmap)
    {
        int horizontalAlign = 1;
        // Scrolling images with an anchor other than "tl" stay hidden until their alignment is
        // decided.
        if (scrollMode != -1 && !anchor.equals("tl"))
            imageView.setVisibility(View.INVISIBLE);
        imageView.setImageBitmap(bitmap);
        setProgressVisible(false);
        if (bitmap != null)
        {
            bitmapHeight = bitmap.getHeight();
            bitmapWidth = bitmap.getWidth();
            // The anchor must be non-null with at least two characters here, or charAt throws.
            if (scrollMode != -1 && !anchor.equals("tl"))
            {
                String s = anchor;
                // first letter gives the vertical anchor, second the horizontal one
                int[] codes = new int[2];
                // Traced values: 'b' gives 5, 't' gives 1, anything else 4; for the second letter
                // 'c' gives 4, 'r' gives 3, anything else 2.
                switch (s.charAt(0))
                {
                    case 'b':
                        codes[0] = 5;
                        break;

                    case 't':
                        codes[0] = 1;
                        break;

                    default:
                        codes[0] = 4;
                        break;
                }
                switch (s.charAt(1))
                {
                    case 'c':
                        codes[1] = 4;
                        break;

                    case 'r':
                        codes[1] = 3;
                        break;

                    default:
                        codes[1] = 2;
                        break;
                }
                int verticalAlign;
                // Vertical alignment only applies when the image can scroll vertically, that is in
                // any mode but 1.
                if (scrollMode != 1)
                {
                    switch (codes[0])
                    {
                        case 4:
                            verticalAlign = 1;
                            break;

                        case 5:
                            verticalAlign = 0;
                            break;

                        default:
                            verticalAlign = -1;
                            break;
                    }
                } else
                {
                    verticalAlign = -1;
                }
                // horizontalAlign starts at 1, so a 'c' keeps it; modes other than 2 may align
                // horizontally.
                if (scrollMode != 2)
                {
                    switch (codes[1])
                    {
                        case 3:
                            horizontalAlign = 0;
                            break;

                        case 4:
                            break;

                        default:
                            horizontalAlign = -1;
                            break;
                    }
                } else
                {
                    horizontalAlign = -1;
                }
                // For example, "bl" in two-way mode gives vertical 0 and horizontal -1 and posts a
                // ScrollAlignRunnable later on the UI thread; "tr" in mode 2 gives -1 for both, so
                // the image shows at once.
                if (verticalAlign == -1 && horizontalAlign == -1)
                    imageView.setVisibility(View.VISIBLE);
                else
                    post(new ScrollAlignRunnable(this, verticalAlign, horizontalAlign));
            }
        }
    }

    public final void setListener(ElementCallback elementCallback)
    {
        listener = elementCallback;
    }

    public final void setPageId(String pageId)
    {
        this.pageId = pageId;
    }

    /**
     * invalidate forces a redraw along with the visibility change.
     */
    public final void setShown(boolean shown)
    {
        int visibility;
        if (shown)
            visibility = View.VISIBLE;
        else
            visibility = View.INVISIBLE;
        setVisibility(visibility);
        invalidate();
    }

    public final boolean isVisibleNow()
    {
        return getVisibility() == View.VISIBLE;
    }

    public final boolean matchesIndex(int value)
    {
        boolean result;
        if (index == value)
            result = true;
        else
            result = false;
        return result;
    }

    public final void setTargetIndex(int targetIndex)
    {
        this.targetIndex = targetIndex;
    }

    public final void addEndFrame(int x, int y, int alpha, int scale, int rotation, int maskX, int maskY, boolean visible,
                                  int pivotX, int pivotY)
    {
        endFrames.add(new FrameState(this, x, y, alpha, scale, rotation, maskX, maskY, visible, pivotX, pivotY));
        // The last end frame added decides the alpha applied when the forward animation ends.
        this.alpha = alpha;
    }

    public final void appendReverseAnimator(AnimatorSet animatorSet)
    {
        reverseQueue.add(animatorSet);
    }

    public final void setTransitionKey(String name)
    {
        transitionName = name;
    }

    /**
     * Drops the queued animation state; initial with no target reseeds frames at the current
     * position, otherwise resetStartFrames keeps only the last end frame.
     */
    public final void reset(boolean initial)
    {
        if (animated)
        {
            // Dropping the references makes the next startAnimation build and attach listeners to
            // a fresh forward set.
            if (forwardAnim != null)
            {
                cancelled = true;
                forwardAnim = null;
            }
            if (reverseAnim != null)
            {
                cancelled = true;
                reverseAnim = null;
            }
            animators.clear();
            animatorIds.clear();
            if (reverseQueue != null)
                reverseQueue.clear();
            animatorTags.clear();
            if (!initial || targetIndex != -1)
                resetStartFrames();
            else
                initFrames();
            // Cleared so getTotalDuration counts only animators queued after this reset.
            totalDuration = 0L;
            labels.clear();
        }
    }

    public final boolean hasNoImage()
    {
        boolean result;
        if (imageView.getDrawable() == null)
            result = true;
        else
            result = false;
        return result;
    }

    public final void release()
    {
        // Clears the image and hides the progress bar.
        setBitmap(null);
        if (animated)
        {
            animators.clear();
            forwardAnim = null;
            // Removing the pending runnables stops a delayed show or flag clear from touching the
            // released element.
            if (delayHandler != null)
            {
                delayHandler.removeCallbacks(delayRunnable);
                delayHandler = null;
            }
            if (clearHandler != null)
            {
                clearHandler.removeCallbacks(clearRunnable);
                clearHandler = null;
            }
            if (reverseAnim != null)
                reverseAnim.cancel();
            // Needs at least one end frame.
            resetStartFrames();
            lastPosition = null;
        }
    }

    public final void setProgressVisible(boolean visible)
    {
        int visibility;
        if (progressBar != null)
        {
            if (visible)
                visibility = View.VISIBLE;
            else
                visibility = View.GONE;
            progressBar.setVisibility(visibility);
        }
    }

    /**
     * Adds the same value to ids and tags so the two lists stay the same length.
     */
    public final void addAnimatorId(int id)
    {
        animatorIds.add(Integer.valueOf(id));
        animatorTags.add(Integer.valueOf(id));
    }

    public final int getKind()
    {
        return kind;
    }

    public final String getLabel(int key)
    {
        return (String) labels.get(key);
    }

    public final int getIndex()
    {
        return index;
    }

    /**
     * Null lists or positions past the end return a new default frame; position must not be
     * negative.
     */
    public final FrameState getStartFrame(int position)
    {
        FrameState frame;
        if (startFrames != null && position < startFrames.size())
            frame = (FrameState) startFrames.get(position);
        else
            frame = createDefaultFrame();
        return frame;
    }

    public final FrameState getEndFrame(int position)
    {
        FrameState frame;
        if (endFrames != null && position < endFrames.size())
            frame = (FrameState) endFrames.get(position);
        else
            frame = createDefaultFrame();
        return frame;
    }

    /**
     * Prepares the view's starting transform from the target values and plays the queued animators
     * in sequence.
     */
    public final void startAnimation()
    {
        // From here on the getCurrent methods read the last end frame and live view properties.
        playing = false;
        currentIndex = -1;
        stopped = false;
        // Created once, so the listener is attached only once across repeated starts.
        if (forwardAnim == null)
        {
            forwardAnim = new AnimatorSet();
            forwardAnim.addListener(forwardListener);
        }
        if (!animators.isEmpty())
        {
            // The bounds test below uses the first end frame in scaled pixels: x 900 plus width
            // 200 at scale 1.5 gives 1650, beyond a maxWidth of 1536.
            forwardAnim.playSequentially(animators);
            // flag elements whose first end frame lies outside the bounds
            fixedSize = isStatic ? false
                    : (((FrameState) endFrames.get(0)).x + imageWidth) * scale > maxWidth
                    || (((FrameState) endFrames.get(0)).y + imageHeight) * scale > maxHeight
                    || ((FrameState) endFrames.get(0)).x < 0
                    || ((FrameState) endFrames.get(0)).y < 0;
            // Layer type 2 is a hardware layer; the listener switches non-static elements back to
            // none when the set ends.
            setLayerType(2, null);
            if (isStatic)
            {
                // For example, targetX 300, posX 100, pivotX 20 and translationScale 1.5 give a
                // translation of 270.
                setTranslationX((targetX - posX - pivotX) * translationScale);
                setTranslationY((targetY - posY - pivotY) * translationScale);
            } else
            {
                if (delay > 0L)
                {
                    // With a delay, only axes whose target differs from the start are preset.
                    if (targetX != startX)
                        setTranslationX((targetX - posX - pivotX) * translationScale);
                    if (targetY != startY)
                        setTranslationY((targetY - posY - pivotY) * translationScale);
                } else
                if (targetX != posX || targetY != posY)
                {
                    // Without a delay, a moved element is hidden and parked at -1000, -1000.
                    setVisibility(View.GONE);
                    setX(-1000F);
                    setY(-1000F);
                }
            }
            // Restores the pending pivot, since applyScale may have zeroed the active one.
            applyPendingPivot();
            setPivotX((float) pivotX * scale);
            setPivotY((float) pivotY * scale);
            // A targetAlpha of 50 gives 0.5, and a targetScale of 120 gives 1.2.
            setAlpha((float) targetAlpha / 100F);
            setScaleX((float) targetScale / 100F);
            setScaleY((float) targetScale / 100F);
            setRotation(targetRotation);
            if (masked)
                layoutMaskView();
            // An element beyond the bounds starts hidden.
            if (fixedSize)
                setVisibility(View.GONE);
            // One failed start is retried once; if both fail, control falls through to the direct
            // end call.
            try
            {
                forwardAnim.start();
                animationState = 0;
                return;
            }
            catch (Exception exception)
            {
                try
                {
                    forwardAnim.start();
                    animationState = 0;
                    return;
                }
                catch (Exception retryException)
                {
                }
            }
        }
        // Reached when no animators are queued or both starts threw; the end bookkeeping still
        // runs while animationState stays -1.
        forwardListener.onAnimationEnd(forwardAnim);
    }

    public final void cancelAnimation()
    {
        // Set first so the cancel branch of the listener and applyScale's pivot folding both skip.
        stopped = true;
        if (forwardAnim != null)
        {
            forwardAnim.cancel();
            // Passing null removes every pending callback and message on the delay handler.
            if (delayHandler != null)
                delayHandler.removeCallbacksAndMessages(null);
        }
        if (clearHandler != null)
            clearHandler.removeCallbacks(clearRunnable);
        if (reverseAnim != null)
            reverseAnim.cancel();
    }

    /**
     * Needs an animated element with frame 0 present; 40 sets the view alpha to 0.4 and both frame
     * 0 alphas to 40.
     */
    public final void setInitialAlpha(int alpha)
    {
        float value = alpha;
        setAlpha(value / 100F);
        ((FrameState) startFrames.get(0)).alpha = alpha;
        ((FrameState) endFrames.get(0)).alpha = alpha;
    }

    /**
     * Returns -1 when the tag was never added.
     */
    public final int indexOfTag(int tag)
    {
        return animatorTags.indexOf(Integer.valueOf(tag));
    }

    public final boolean hasImage()
    {
        boolean result;
        if (imageView.getDrawable() != null)
            result = true;
        else
            result = false;
        return result;
    }

    /**
     * reverseQueue must already exist through resetReverseQueue; a new set is built each time so
     * the queue is played from the start.
     */
    public final void startReverse()
    {
        reverseAnim = null;
        reverseAnim = new AnimatorSet();
        reverseAnim.addListener(reverseListener);
        reverseAnim.playSequentially(reverseQueue);
        reverseAnim.start();
        animationState = 1;
    }

    public final int getTargetIndex()
    {
        return targetIndex;
    }

    public final int getCurrentX()
    {
        // After startAnimation, reports the x of the last end frame rather than the logical
        // position.
        int value;
        if (animated && !playing)
            value = ((FrameState) endFrames.get(endFrames.size() - 1)).x;
        else
            value = posX;
        return value;
    }

    public final int getCurrentY()
    {
        int value;
        if (animated && !playing)
            value = ((FrameState) endFrames.get(endFrames.size() - 1)).y;
        else
            value = posY;
        return value;
    }

    /**
     * Alpha 0.4 reads as 40; the int cast truncates, so 0.999 reads as 99.
     */
    public final int getCurrentAlpha()
    {
        int value;
        if (animated && !playing)
            value = (int) (getAlpha() * 100F);
        else
            value = 100;
        return value;
    }

    public final int getCurrentScale()
    {
        int value;
        if (animated && !playing)
            value = (int) (getScaleX() * 100F);
        else
            value = 100;
        return value;
    }

    public final int getCurrentRotation()
    {
        int value;
        if (animated && !playing)
            value = (int) getRotation();
        else
            value = 0;
        return value;
    }

    /**
     * Width 200 at scale 1.5 measures 350 while fixedSize holds.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (fixedSize)
            setMeasuredDimension((int) ((float) imageWidth * scale + 50F), 50 + (int) ((float) imageHeight * scale));
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void enableAnimation()
    {
        isStatic = false;
    }

    public final boolean isStatic()
    {
        return isStatic;
    }

    public final int getInitialX()
    {
        return initialX;
    }

    public final int getInitialY()
    {
        return initialY;
    }

    /**
     * Restores the constructed position for both logical and display coordinates and the pivot
     * from setAnimationParams.
     */
    public final void resetToInitial()
    {
        posX = initialX;
        posY = initialY;
        displayX = posX;
        displayY = posY;
        applyPendingPivot();
    }

    public final int getPosX()
    {
        return posX;
    }

    public final int getPosY()
    {
        return posY;
    }

    public final View getImageView()
    {
        return imageView;
    }

    public final View getMaskView()
    {
        return maskView;
    }

    /**
     * Any state other than -1, forward or reverse, counts as animating.
     */
    public final boolean isAnimating()
    {
        boolean result;
        if (animationState != -1)
            result = true;
        else
            result = false;
        return result;
    }

    /**
     * True only when at least two step pairs differ in position; a single move returns false.
     */
    public final boolean hasPositionChanges()
    {
        if (isStatic)
            return false;
        int changes = 0;
        for (int j = 0; j < startFrames.size(); j++)
        {
            // endFrames must be at least as long as startFrames, or get(j) throws.
            if ((((FrameState) startFrames.get(j)).x != ((FrameState) endFrames.get(j)).x) || (((FrameState) startFrames.get(j)).y != ((FrameState) endFrames.get(j)).y))
                changes++;
            if (changes > 1)
                return true;
        }
        return false;
    }
}
