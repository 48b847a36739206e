/*
 * Shows a video placeholder on a page: a play-button mask centred over an optional thumbnail, both
 * placed with image matrices. The element starts gone until show is called. applyScale sizes it
 * from page-space coordinates and rebuilds both matrices. For a thumbnail, showThumbnail must run
 * before setThumbnail, and applyScale after both, since imageWidth and imageHeight stay zero until
 * then. Taps on the mask go through VideoTouchListener to the VideoClickListener.
 */
package com.quavaren.player.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landrover.officialmagazine.R;

public final class
VideoElement extends ScalableLayout
{
    /**
     * Static, so one matrix serves every instance; applyScale resets it before building each image
     * matrix.
     */
    private static Matrix matrix;
    /**
     * Overwritten by each constructor call, so it holds the latest element's Context.
     */
    static Context context;
    RelativeLayout.LayoutParams layoutParams;
    int left;
    int top;
    int width;
    int height;
    float scale;
    int pageIndex;
    int imageWidth;
    int imageHeight;
    String videoUrl;
    int maskHeight;
    int elementId;
    ImageView playMask;
    ImageView thumbnail;
    int maskWidth;
    public VideoClickListener listener;
    
    static
    {
        matrix = new Matrix();
    }
    
    public
    VideoElement(final Context context, final int offsetLeft, final int offsetTop,
        final int width, final int height, final int pageWidth, final int pageIndex,
        final int elementId)
    {
        super(context);
        VideoElement.context = context;
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        this.elementId = elementId;
        // The pageWidth argument is added to the x offset.
        left = offsetLeft + pageWidth;
        top = offsetTop;
        this.width = width;
        this.height = height;
        this.pageIndex = pageIndex;
        setTag(R.id.element_type, "Video");
        setTag(R.id.descriptor, "PageElement");
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.video_element, this);
        playMask = findViewById(R.id.maskPlay);
        playMask.setOnTouchListener(new VideoTouchListener(this));
        // Intrinsic mask size, used to centre the mask in applyScale.
        maskWidth = playMask.getDrawable().getIntrinsicWidth();
        maskHeight = playMask.getDrawable().getIntrinsicHeight();
        setVisibility(View.GONE);
    }
    
    private void
    releaseDrawables(final View view)
    {
        if ((view instanceof ImageView) && (((ImageView) view).getDrawable() != null))
            ((ImageView) view).getDrawable().setCallback(null);
        if (view.getBackground() != null) view.getBackground().setCallback(null);
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                releaseDrawables(((ViewGroup) view).getChildAt(i));
            // Gallery is an AdapterView, whose removeAllViews throws
            // UnsupportedOperationException.
            if (!(view instanceof Gallery)) ((ViewGroup) view).removeAllViews();
        }
    }
    
    public final void
    show()
        { setVisibility(View.VISIBLE); }
    
    @Override
    public final void
    applyScale(final float pageWidth, final RelativeLayout.LayoutParams pageParams,
        final int listIndex)
    {
        // Float division: pageWidth 768 over listIndex 1024 gives 0.75, so a 400-wide element at
        // left 100 gets width 300 and a left margin of 75 plus the page's margin.
        scale = pageWidth / listIndex;
        layoutParams.leftMargin = (int) (left * scale) + pageParams.leftMargin;
        layoutParams.topMargin = (int) (top * scale) + pageParams.topMargin;
        layoutParams.width = (int) (width * scale);
        layoutParams.height = (int) (height * scale);
        setLayoutParams(layoutParams);
        matrix.reset();
        matrix.postScale(scale, scale);
        // Centres the scaled mask: width 400, mask 100 and scale 0.5 give an x shift of (200 - 50)
        // / 2 = 75.
        matrix.postTranslate(
            ((width * scale) - (maskWidth * scale)) / 2f,
            ((height * scale) - (maskHeight * scale)) / 2f);
        playMask.setImageMatrix(matrix);
        if (thumbnail != null)
        {
            matrix.reset();
            matrix.postScale(scale, scale);
            float panx = 0;
            float pany = 0;
            float scaled;
            // Compares pixel widths, not aspect ratios. Example: a 400 by 300 element with a 200
            // by 200 image gets scaled = 2, making the image 400 tall, so pany = -50 * scale crops
            // 50 units from the top and from the bottom.
            if (width > imageWidth)
            {
                scaled = width / (float) imageWidth;
                pany = ((height * scale) - (imageHeight * scale * scaled)) / 2f;
            }
            else
            {
                scaled = height / (float) imageHeight;
                panx = ((width * scale) - (imageWidth * scale * scaled)) / 2f;
            }
            matrix.postScale(scaled, scaled);
            matrix.postTranslate(panx, pany);
            thumbnail.setImageMatrix(matrix);
        }
    }
    
    public final void
    setPageId(final int pageId)
        { setTag(R.id.page_id, pageId); }
    
    public final void
    setThumbnail(final Bitmap bitmap)
    {
        // Ignored before showThumbnail has looked up the view, and for a null bitmap.
        if (thumbnail != null && bitmap != null)
        {
            thumbnail.setImageBitmap(bitmap);
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        }
    }
    
    public final void
    setVideoListener(final VideoClickListener listener)
        { this.listener = listener; }
    
    public final void
    setVideoUrl(final String url)
        { videoUrl = url; }
    
    public final int
    getPageIndex()
        { return pageIndex; }
    
    public final void
    showThumbnail()
    {
        thumbnail = findViewById(R.id.videoImage);
        thumbnail.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected final void
    onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Once this runs the element has no child views left.
        releaseDrawables(this);
    }
}
