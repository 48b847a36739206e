/*
 * A scalable page element that shows a play image and, once playback starts, a spinning pause
 * image in its place. It stays hidden until show() is called, and a locked element ignores show,
 * applyScale and setPlaying. The constructor inflates the layout, gives the play image the shared
 * touch listener and computes fitScale. applyScale places the element from its page-relative
 * offsets and rebuilds the image matrix. setPlaying swaps the two images and looks up the pause
 * image lazily on the first play.
 */
package com.quavaren.player.element;

import android.content.Context;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landrover.officialmagazine.R;

public final class AudioElement extends ScalableLayout {
	public PanelActionListener listener;
	int audioId;
	int pageIndex;
	String audioUrl;
	boolean playing;
	boolean looping;
	boolean locked;
	Animation spinAnimation;
	ImageView playButton;
	ImageView pauseButton;
	/**
	 * Reused by every applyScale call rather than allocated per resize.
	 */
	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	float scaleRatio;
	int width;
	int height;
	int offsetX;
	int offsetY;
	int imageWidth;
	int imageHeight;
	float fitScale = 1.0f;
	/**
	 * Static, so one matrix is shared by all instances and is reset before each use.
	 */
	private static Matrix matrix = new Matrix();
	private View.OnTouchListener touchListener = new ToggleTouchListener(this);
	
	/**
	 * Static and overwritten by each constructor, so it holds the Context of the most recently
	 * built element.
	 */
	static Context context;

	public AudioElement(Context c, int x, int y, int height, int width, boolean locked,
			int xOffset, int pageIndex, int audioId) {
		super(c);
		context=c;
		this.audioId = audioId;
		// The horizontal offset folds in xOffset so applyScale only has to scale one value.
		this.offsetX = x + xOffset;
		this.offsetY = y;
		this.width = width;
		this.height = height;
		this.locked = locked;
		this.pageIndex = pageIndex;
		
		setTag(R.id.element_type, "Audio");
		setTag(R.id.descriptor, "PageElement");

		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.audio_element, this);
		this.playing = false;

		this.playButton = (ImageView) this.findViewById(R.id.maskAudioPlay);
		playButton.setOnTouchListener(touchListener);
		
		this.imageWidth = playButton.getDrawable().getIntrinsicWidth();
		this.imageHeight = playButton.getDrawable().getIntrinsicHeight();
		// fitScale only ever shrinks the image and otherwise stays 1. Image width is checked
		// against height and image height against width, matching applyScale, which lays out
		// height as the view's width. Example: a 200x100 image with height 100 and width 200 gives
		// min(100/200, 200/100) = 0.5.
		if (imageWidth > this.height || imageHeight > this.width)
			fitScale = Math.min(this.height / (imageWidth * 1.0f), this.width / (imageHeight * 1.0f));
		
		
		// Starts GONE so the element stays out of layout until its page calls show().
		this.setVisibility(GONE);
	}

	public final void show() {
		if (!this.locked)
			this.setVisibility(VISIBLE);
	}

	// ---------------------------------------------------
	// Resize handler.
	// ---------------------------------------------------

	@Override
	public final void applyScale(float newWidth,
			RelativeLayout.LayoutParams pageLayoutParams, int originalWidth) {
		if (this.locked)
			return;
		// Example: a page drawn 1536 wide from an original 1024 gives scaleRatio 1.5, applied to
		// offsets, box size and image scale alike.
		this.scaleRatio = newWidth / originalWidth;
		
		if(!locked)
		{		
		  layoutParams.leftMargin = (int) (this.offsetX * this.scaleRatio) + pageLayoutParams.leftMargin;
		  layoutParams.topMargin = (int) (this.offsetY * this.scaleRatio) + pageLayoutParams.topMargin;
		  layoutParams.width = (int) (this.height * this.scaleRatio);
		  layoutParams.height= (int) (this.width * this.scaleRatio);
		  this.setLayoutParams(layoutParams); 
		  
		  // Use the matrix trick to resize the image.
		  matrix.reset();
		  matrix.postScale(scaleRatio*fitScale, scaleRatio*fitScale);
		  // Centres the scaled image in the box. With a box width of 150, an image width of 200
		  // and a combined scale of 0.5, dx is (150 - 100) / 2 = 25.
		  float dx = (layoutParams.width - imageWidth*fitScale*scaleRatio) / 2.0f;
		  float dy = (layoutParams.height - imageHeight*fitScale*scaleRatio) / 2.0f;
		  matrix.postTranslate(dx, dy);
			
		  playButton.setImageMatrix(matrix);
		
		  // pauseButton exists only after setPlaying(true) has run once, so before that only the
		  // play image is resized.
		  if(this.pauseButton !=null)
		    {
			  this.pauseButton.setImageMatrix(matrix);		  
			  // The spin is cleared and rebuilt on every resize, and restarted only if audio is
			  // currently playing.
			  pauseButton.clearAnimation();
			  this.spinAnimation = null;
			this.spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			spinAnimation.setDuration(3000);
			spinAnimation.setRepeatCount(Animation.INFINITE);
			spinAnimation.setInterpolator(new LinearInterpolator());
	
			if (this.playing) {
				pauseButton.startAnimation(spinAnimation);
			} 
		  }
		}
	}

	// ---------------------------------------------------
	// Properties
	// ---------------------------------------------------

	public final void setPageId(int pageId) {
		setTag(R.id.page_id, pageId);
	}

	public final void setListener(PanelActionListener listener) {
		this.listener = listener;
	}

	public final void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public final void setPlaying(boolean playing) {
		// A locked element never changes its play state or its images.
		if (this.locked)
			return;
		this.playing = playing;


		if (this.playing) {
			// The pause image is found and its spin is built only once, on the first play.
			if(this.pauseButton==null)
			{
				this.pauseButton=(ImageView) this.findViewById(R.id.maskAudioPause);
				// Copies the play image's current matrix so the pause image matches the latest
				// applyScale without waiting for the next resize.
				pauseButton.setImageMatrix(playButton.getImageMatrix());
				pauseButton.setOnTouchListener(touchListener);	
				this.spinAnimation= new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
						0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				spinAnimation.setDuration(3000);
				spinAnimation.setRepeatCount(Animation.INFINITE);
				spinAnimation.setInterpolator(new LinearInterpolator());
				
			}
			pauseButton.setVisibility(View.VISIBLE);
			pauseButton.startAnimation(spinAnimation);
			playButton.setVisibility(View.GONE);
		} else {
			// When playback stops before any play, there is no pause image to hide.
			if(this.pauseButton!=null)
			{
				pauseButton.clearAnimation();
				pauseButton.setVisibility(View.GONE);
				pauseButton.invalidate();

			}
			playButton.setVisibility(View.VISIBLE);
		}

		
	}

	public final String getAudioUrl() {
		return this.audioUrl;
	}

	public final int getAudioId() {
		return this.audioId;
	}

	public final boolean isLooping() {
		return this.looping;
	}
}
