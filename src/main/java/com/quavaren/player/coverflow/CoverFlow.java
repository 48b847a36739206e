/*
 * A Gallery that gives its child images a cover-flow look, turning each around the Y axis and
 * zooming in as it nears the centre. Each constructor turns on static transformations, so the
 * Gallery asks getChildStaticTransformation for every child as it draws. That method finds an
 * angle from the child's offset to centerX, which onSizeChanged keeps up to date. applyTransform
 * then builds the child's matrix with the single shared Camera. Children must be ImageViews whose
 * layout params give their width and height.
 */
package com.quavaren.player.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

public class CoverFlow extends Gallery
{

    private Camera mCamera = new Camera();
    private int mMaxAngle = 60;
    private int centerX;
    private int mMaxZoom = -120;

    public CoverFlow(Context context)
    {
        super(context);
        this.setStaticTransformationsEnabled(true);
    }

    public CoverFlow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setStaticTransformationsEnabled(true);
    }

    public CoverFlow(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.setStaticTransformationsEnabled(true);
    }

    /**
     * Transform the Image Bitmap by the Angle passed
     * @param imageView ImageView the ImageView whose bitmap we want to rotate
     * @param t transformation
     * @param rotationAngle the Angle by which to rotate the Bitmap
     */
    private void applyTransform(ImageView imageView, Transformation t, int rotationAngle)
    {
        // save and restore bracket the camera changes, so one child's translation and rotation
        // never carry over to the next.
        mCamera.save();
        final Matrix imageMatrix = t.getMatrix();
        final int imageHeight = imageView.getLayoutParams().height;
        final int imageWidth = imageView.getLayoutParams().width;
        final int rotation = Math.abs(rotationAngle);

        // 3D perspective - image position relative to screen center along Z axis
        mCamera.translate(0.0f, 0.0f, 100.0f);
        // As the angle of the view gets less, zoom in
        if (rotation < mMaxAngle)
        {
            // The zoom shrinks as the tilt grows. At angle 0 the offset is -120 plus the base 100,
            // a net -20, which draws the image nearer. At 40 it is -60, a net +40. From 60 up
            // there is no zoom and the net is +100.
            float zoomAmount = (mMaxZoom + (rotation * 1.5f));
            mCamera.translate(0.0f, 0.0f, zoomAmount);
        }

        mCamera.rotateY(rotationAngle);
        mCamera.getMatrix(imageMatrix);
        // The pre- and post-translation rotate the image about its centre rather than its top-left
        // corner.
        imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
        imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
        mCamera.restore();
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t)
    {
    final int childCenter = child.getLeft() + child.getWidth() / 2;
    final float childWidth = child.getWidth();

    t.clear();
    t.setTransformationType(Transformation.TYPE_MATRIX);

    if (childCenter == centerX)
    {
        applyTransform((ImageView)child, t, 0);
    }
    else
    {
    // A child one full width left of centre gives (centerX - childCenter) / childWidth = 1, so 60
    // degrees. Half a width gives 30. Anything further is clamped to ±60.
    int rotationAngle = (int)((float) (centerX - childCenter)/ childWidth * mMaxAngle);

    if (Math.abs(rotationAngle) > mMaxAngle)
    {
        rotationAngle = (rotationAngle < 0) ? -mMaxAngle : mMaxAngle;
    }
    applyTransform((ImageView)child, t, rotationAngle);
    }
    child.invalidate();
    return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // centerX is the middle of the padded content area. It stays 0 until the first size
        // change.
        centerX = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
