/*
 * Shows a set of images in a flipper that cross-fades between them, with one container per image
 * inflated from a layout. In each container, child 0 is the image, child 1 an indicator and child
 * 2 a touch target. The constructor sizes every per-image array from the image count. setPageImage
 * and initTouchTarget fill slots, startGallery adds the containers to the flipper and may start
 * automatic flipping, and applyScale positions and scales everything for the page. The helper
 * listeners read this element's fields and call back through its public listener, using the
 * element's plain tag as the page index, so that tag must hold an Integer before any input
 * arrives.
 */
package com.quavaren.player.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavaren.player.views.ViewFlipperEx;
import com.landrover.officialmagazine.R;

public final class PhotoGalleryElement extends ScalableLayout {
    /**
     * Read directly by the helper listeners; stays null until setListener, and any callback before
     * then throws.
     */
    public GalleryListener listener;

    /**
     * Taken from the first indicator made visible, then shared by all indicators.
     */
    private int indicatorHeight;
    private int indicatorWidth = 0;
    /**
     * Intrinsic size of the full button's drawable; stays 0 when enableFull is false.
     */
    private int fullWidth;
    private int fullHeight;

    /**
     * These params objects are changed in place and reapplied on each applyScale call.
     */
    RelativeLayout.LayoutParams fullParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Attached to the flipper's in-animation only when the interval is non-zero.
     */
    private Animation.AnimationListener animationListener = new GalleryAnimationListener(this);

    ViewFlipperEx flipper;
    /**
     * Every per-image array has length count and is indexed by image slot; an images slot becomes
     * null once its bitmap is cleared or recycled.
     */
    ViewGroup[] containers;
    ImageView[] images;
    ImageView[] indicators;
    boolean[] highlighted;
    /**
     * Tile factor per slot, applied before the base scale in applyScale.
     */
    int[] scales;
    ImageView fullButton;
    public int count;
    String pageLabel;
    /**
     * Stay null until initTouchTarget is called for that slot.
     */
    ImageView[] touchTargets;

    /**
     * Base geometry is in unscaled page units.
     */
    int baseWidth;
    int baseHeight;

    int baseY;
    int baseX;

    /**
     * Set true by the first indicator shown, which also fixes the shared indicator size.
     */
    private boolean hasIndicators;
    boolean showIndicators = false;

    /**
     * Stays 0 until the first applyScale.
     */
    float scale;
    int interval;
    public boolean flipping;
    boolean singleImage = false;

    int contentWidth;
    int contentHeight;
    int index;

    int groupId;
    /**
     * Static, so every gallery shares them; each applyScale rebuilds them from reset before use.
     */
    private static Matrix baseMatrix = new Matrix();
    private static Matrix tileMatrix = new Matrix();
    private static Matrix centerMatrix = new Matrix();

    /**
     * One touch-target listener and one press listener serve every slot.
     */
    private View.OnTouchListener imageTouchListener = new GalleryImageTouchListener(this);
    private View.OnTouchListener flipTouchListener = new GalleryPressListener(this);

    /**
     * The image count must be at least 1, because the content size is read from the first
     * container's touch target.
     */
    public PhotoGalleryElement(Context context, int _x, int _y, int _width, int _height, int _imageCount, int _backgroundColor, int _interval, boolean enableFull, int _offsetX, int _index, int _groupId) {
        super(context);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.photo_gallery_element, this);

        // For any colour other than 0xFF000000, the colour replaces the element's background.
        if (_backgroundColor != 0xFF000000)
            this.setBackgroundColor(_backgroundColor);

        this.flipper = (ViewFlipperEx) this.findViewById(R.id.flipper);
        this.flipper.setAutoStart(false);
        this.flipper.setFlipInterval(_interval);
        this.flipper.setInAnimation(context, R.anim.fade_in);
        this.flipper.setOutAnimation(context, R.anim.fade_out);

        // Gives the flipper itself the fade-in animation as its own animation.
        this.flipper.setAnimation(this.flipper.getInAnimation());
        this.interval = _interval;

        // The in-animation listener reports page changes after each fade; with a zero interval
        // nothing is reported.
        if (_interval != 0)
            this.flipper.getInAnimation().setAnimationListener(animationListener);

        this.count = _imageCount;

        this.images = new ImageView[this.count];
        this.scales = new int[this.count];
        this.highlighted = new boolean[this.count];
        this.indicators = new ImageView[this.count];

        this.containers = new ViewGroup[this.count];
        this.touchTargets = new ImageView[this.count];

        for (int i = 0; i < this.count; i++) {
            // Inflated with no parent, so the containers stay detached until startGallery adds
            // them to the flipper.
            this.containers[i] = (ViewGroup) inflater.inflate(R.layout.photo_gallery_image, null);
            this.images[i] = (ImageView) this.containers[i].getChildAt(0);
        }

        // The touch target's drawable size, used by applyScale to centre the touch targets.
        this.contentWidth = ((ImageView) this.containers[0].getChildAt(2)).getDrawable().getIntrinsicWidth();
        this.contentHeight = ((ImageView) this.containers[0].getChildAt(2)).getDrawable().getIntrinsicHeight();

        // The horizontal offset is folded into the base x once here.
        this.baseX = _x + _offsetX;
        this.baseY = _y;
        this.baseHeight = _height;
        this.baseWidth = _width;

        this.index = _index;
        this.groupId = _groupId;

        // These tags use resource keys, so they are separate from the plain tag the listeners cast
        // to Integer.
        this.setTag(R.id.element_type, "PhotoGallery");
        this.setTag(R.id.descriptor, "PageElement");

        this.scale = 0;

        // Without enableFull, fullButton stays null, and applyScale skips sizing it.
        if (enableFull) {
            this.fullButton = (ImageView) this.findViewById(R.id.buttonPhotoGalleryFull);
            this.fullButton.setOnClickListener(new FullButtonClickListener(this));
            this.fullButton.setVisibility(VISIBLE);
            this.fullWidth = this.fullButton.getDrawable().getIntrinsicWidth();
            this.fullHeight = this.fullButton.getDrawable().getIntrinsicHeight();
        }

        // The element stays GONE until startGallery.
        this.setVisibility(GONE);
    }

    /**
     * Call after the slots are filled; this adds every container to the flipper, starts flipping
     * when allowed and shows the element.
     */
    public final void startGallery() {
        this.singleImage = this.images.length == 1;
        // Clearing first lets this run again without adding a container twice, since adding a view
        // that already has a parent throws.
        this.flipper.removeAllViews();

        for (int i = 0, l = this.images.length; i < l; i++) {
            this.flipper.addView(this.containers[i]);
        }

        // Automatic flipping needs more than one image and a positive interval.
        this.flipping = !this.singleImage && this.interval > 0;

        if (this.flipping) {
            this.flipper.startFlipping();
        }

        this.setVisibility(VISIBLE);
    }

    @Override
    public final void applyScale(float pageWidth, LayoutParams pageParams, int unscaledWidth) {
        this.scale = pageWidth / ((float) unscaledWidth);

        this.imageParams.leftMargin = pageParams.leftMargin + ((int) (((float) this.baseX) * this.scale));
        this.imageParams.topMargin = pageParams.topMargin + ((int) (((float) this.baseY) * this.scale));
        this.imageParams.width = (int) (((float) this.baseWidth) * this.scale);
        this.imageParams.height = (int) (((float) this.baseHeight) * this.scale);

        this.setLayoutParams(this.imageParams);
        // The base matrix scales from the origin, then moves the image to the centre of the
        // element.
        baseMatrix.reset();
        baseMatrix.postScale(this.scale, this.scale, 0f, 0f);

        if (this.images != null) {
            final int l = this.images.length;

            // The centring offset comes from the first slot that has a drawable, and the loop
            // stops there; every image then uses that one offset. If no slot has a drawable, the
            // matrix is never translated.
            if (l > 0) {
                for (int i = 0; i < l; i++) {
                    if (this.images[i] != null) {
                        if (this.images[i].getDrawable() != null) {
                            // With baseWidth 400, scale 0.75, an intrinsic width of 200 and a tile
                            // factor of 1, x = (300 - 150) / 2 = 75.
                            final float x = (((((float) this.baseWidth) * scale) - ((float) this.images[i].getDrawable().getIntrinsicWidth()) * (float) this.scales[i] * scale) / 2f);
                            final float y = (((((float) this.baseHeight) * scale) - ((float) this.images[i].getDrawable().getIntrinsicHeight()) * (float) this.scales[i] * scale) / 2f);
                            baseMatrix.postTranslate(x, y);
                            break;
                        }
                    }
                }
            }
        }

        centerMatrix.reset();
        centerMatrix.postScale(this.scale, this.scale);

        // Centres the touch-target drawable: with baseWidth 400, contentWidth 100 and scale 0.75,
        // x = (300 - 75) / 2 = 112.5.
        final float x = (((((float) this.baseWidth) * this.scale) - ((float) this.contentWidth * this.scale) / 1f) / 2f);
        final float y = (((((float) this.baseHeight) * this.scale) - ((float) this.contentHeight * this.scale) / 1f) / 2f);

        centerMatrix.postTranslate(x, y);

        // Slots whose touch target was never set, or whose image was cleared, are skipped.
        for (int i = 0, l = this.images.length; i < l; i++) {
            if (this.touchTargets[i] != null) {
                this.touchTargets[i].setImageMatrix(centerMatrix);
            }

            if (this.images[i] != null) {
                // Tile scale is applied to the image before the base scale and centring, so the
                // centring offset stays as computed for the tiled size.
                if (scales[i] != 1) {
                    tileMatrix.set(baseMatrix);
                    tileMatrix.preScale((float) this.scales[i], (float) this.scales[i]);
                    this.images[i].setImageMatrix(tileMatrix);
                } else {
                    this.images[i].setImageMatrix(baseMatrix);
                }
            }
        }

        // Rebuilt as a pure scale with no centring offset, for the full button and indicators.
        baseMatrix.reset();
        baseMatrix.postScale(this.scale, this.scale, 0f, 0f);

        if (this.fullButton != null) {
            this.fullButton.setImageMatrix(baseMatrix);
            // Pins the button to the top-right corner: with baseWidth 400, fullWidth 40 and scale
            // 0.75, the left margin is 270 and the width is 30.
            this.fullParams.leftMargin = (int) (((float) (this.baseWidth - this.fullWidth)) * this.scale);
            this.fullParams.topMargin = 0;
            this.fullParams.width = (int) (((float) this.fullWidth) * this.scale);
            this.fullParams.height = (int) (((float) this.fullHeight) * this.scale);
            this.fullButton.setLayoutParams(this.fullParams);
        }

        // Every indicator shares one params object at the container's origin, sized from the first
        // indicator's intrinsic size.
        if (this.hasIndicators) {
            this.indicatorParams.leftMargin = 0;
            this.indicatorParams.topMargin = 0;
            this.indicatorParams.width = (int) (((float) this.indicatorWidth) * this.scale);
            this.indicatorParams.height = (int) (((float) this.indicatorHeight) * this.scale);

            for (int i = 0, l = this.indicators.length; i < l; i++) {
                if (this.indicators[i] != null) {
                    this.indicators[i].setImageMatrix(baseMatrix);
                    this.indicators[i].setLayoutParams(this.indicatorParams);
                }
            }
        }
    }

    /**
     * Uses child 2 of the slot's container; the id set here reaches onLabelTapped as the image id.
     * The index must be below count.
     */
    public final void initTouchTarget(int index, int id) {
        this.touchTargets[index] = (ImageView) this.containers[index].getChildAt(2);
        this.touchTargets[index].setOnTouchListener(this.imageTouchListener);
        this.touchTargets[index].setId(id);
        this.touchTargets[index].setVisibility(VISIBLE);
    }

    /**
     * An index at or above count is ignored, as is any slot already cleared.
     */
    public final void setPageImage(Bitmap _image, int _index, int _scale, boolean _highlight) {
        if (_index < this.images.length) {
            if (this.images[_index] != null) {
                if (_image != null) {
                    this.scales[_index] = _scale;
                    this.images[_index].setImageBitmap(_image);
                    // The slot index stored as the image's tag is what GalleryPressListener casts
                    // back to an Integer.
                    this.images[_index].setTag(_index);
                    this.highlighted[_index] = _highlight;

                    // An indicator appears only for highlighted images while showIndicators is
                    // true.
                    if (this.highlighted[_index] && this.showIndicators) {
                        this.indicators[_index] = (ImageView) this.containers[_index].getChildAt(1);
                        this.indicators[_index].setVisibility(VISIBLE);

                        if (!this.hasIndicators) {
                            this.indicatorWidth = this.indicators[_index].getDrawable().getIntrinsicWidth();
                            this.indicatorHeight = this.indicators[_index].getDrawable().getIntrinsicHeight();
                            this.hasIndicators = true;
                        }

                        this.indicators[_index].setId(_index);
                        // Each call makes a new click listener, so calling again for a slot
                        // replaces that slot's listener.
                        this.indicators[_index].setOnClickListener(new GalleryImageClickListener(this));
                    }

                    // Only highlighted images report presses.
                    if (_highlight) {
                        this.images[_index].setOnTouchListener(this.flipTouchListener);
                    }
                } else {
                    this.images[_index] = null;
                    this.scales[_index] = _scale;
                }
            }
        }
    }

    public final void setListener(GalleryListener _listener) {
        this.listener = _listener;
    }

    /**
     * The label is passed to onLabelTapped; while it is null, taps on touch targets are not
     * reported.
     */
    public final void setLabel(String label) {
        this.pageLabel = label;
    }

    /**
     * True for a cleared slot or one that has no drawable.
     */
    public final boolean isImageEmpty(int index) {
        return this.images[index] == null || this.images[index].getDrawable() == null;
    }

    /**
     * Detaches each drawable's callback and clears the bitmap, then nulls the slot, so later
     * setPageImage calls for that slot do nothing.
     */
    public final void recycleImages() {
        if (this.images != null) {
            for (int i = 0, l = this.images.length; i < l; i++) {
                if (this.images[i] != null) {
                    if (this.images[i].getDrawable() != null) {
                        this.images[i].getDrawable().setCallback(null);
                        this.images[i].setImageBitmap(null);
                    }

                    this.images[i] = null;
                }
            }
        }
    }

    /**
     * Walks the tree depth-first, detaching drawable and background callbacks and then removing
     * children.
     */
    private void recycleView(View v) {
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            ((ImageView) v).getDrawable().setCallback(null);
        }

        if (v.getBackground() != null) {
            v.getBackground().setCallback(null);
        }

        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                recycleView(((ViewGroup) v).getChildAt(i));
            }

            // Gallery is skipped because adapter views throw UnsupportedOperationException from
            // removeAllViews.
            if (!(v instanceof Gallery)) {
                ((ViewGroup) v).removeAllViews();
            }
        }
    }

    /**
     * Stops flipping before the jump so the timer restarts from the chosen page; flipping resumes
     * only if startGallery enabled it.
     */
    public final void showPage(int _index) {
        this.flipper.stopFlipping();
        this.flipper.setDisplayedChild(_index);
        this.flipper.invalidate();

        if (this.flipping) {
            this.flipper.startFlipping();
        }
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setPageId(int pageId) {
        this.setTag(R.id.page_id, pageId);
    }

    /**
     * setPageId must have run first, since a missing tag cannot be unboxed.
     */
    public final int getPageId() {
        return (Integer) this.getTag(R.id.page_id);
    }

    public final void restartFlipping() {
        this.flipper.restartFlipping();
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Strips the whole tree after detaching, so the element has no children left if it is
        // attached again.
        recycleView(this);
    }
}
