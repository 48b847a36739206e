/*
 * Shows a full-screen photo gallery built from a parcel holding image paths, names, titles, ids, a
 * count, a result code and a selected index. A Gallery strip uses PhotoGalleryAdapter while
 * ThumbnailTask loads thumbnails, with the progress bar shown until then. Item clicks and the back
 * button go to separate listeners. finish returns selectedImages as the "Images" extra with the
 * parcel's result code, and onDestroy detaches drawable callbacks from the full-size image view.
 */
package com.quavaren.player.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.quavaren.player.parcels.PhotoGalleryParceable;
import com.landrover.officialmagazine.R;

public class PhotoGalleryFull extends Activity implements ViewSwitcher.ViewFactory  {
	String imagePaths[];
	String imageNames[];
	String imageTitles[];
	int imageIds[];
	int imageCount;
	StringBuilder selectedImages;
	int selectedIndex;
	int resultCode;
	int thumbSize;
	Handler handler;
	ImageView fullImage;
	ProgressBar loadProgress;
	Gallery gallery;
	
	
	 /**
	  * Walks the view tree, detaching drawable and background callbacks so drawables no longer
	  * refer to their views. It then empties every ViewGroup except a Gallery, which as an
	  * AdapterView does not support removeAllViews.
	  */
	 private void recycleViews(View currentView) {
		if ((currentView instanceof ImageView) && (((ImageView) currentView).getDrawable() != null))
		    ((ImageView)currentView).getDrawable().setCallback(null);
		 
		if (currentView.getBackground() != null)
		    currentView.getBackground().setCallback(null);
		
		if (currentView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)currentView).getChildCount(); i++) {
	           	View child = ((ViewGroup)currentView).getChildAt(i);
				recycleViews(child);
			}
			if (!(currentView instanceof Gallery))
		     	((ViewGroup)currentView).removeAllViews();
		}
	 } 
	
	@Override
	public void finish() {
		// Any non-empty selection is returned with the result code from the parcel; an empty one
		// reports RESULT_CANCELED.
		if (selectedImages.length() > 0) {
		      Intent returnIntent = new Intent();
		      returnIntent.putExtra("Images",selectedImages.toString());
		      setResult(resultCode,returnIntent);     
		} else
			setResult(RESULT_CANCELED);	
			
		super.finish();
	}
	
	

	/**
	 * Supplies each view for a ViewSwitcher: a full-size image scaled to fit inside a black
	 * background.
	 */
	public View makeView() {
	    ImageView image = new ImageView(this);
	    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	    image.setBackgroundColor(0xFF000000);
	    return image;
	}
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photogallery_full);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        PhotoGalleryParceable properties = (PhotoGalleryParceable) getIntent().getExtras().getParcelable("com.quavaren.player.PhotoGalleryElement");
        
        this.imagePaths = properties.getImagePaths();
        this.imageNames = properties.getImageNames();
        this.imageTitles = properties.getImageTitles();
        this.imageIds = properties.getImageIds();
        this.imageCount = properties.getImageCount();
        this.resultCode = properties.getResultCode();
        this.selectedIndex = properties.getSelectedIndex();
        fullImage = (ImageView)findViewById(R.id.imageFull);
        loadProgress = (ProgressBar)findViewById(R.id.progressLoad);
        // Thumbnails are one third of the shorter display side, e.g. 720x1280 gives 240 px.
        thumbSize = (Math.min(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight())) / 3;
        gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setSoundEffectsEnabled( true );

        gallery.setSpacing(5);
        gallery.setUnselectedAlpha(0.6f);
        gallery.setAdapter(new PhotoGalleryAdapter( this, this ));
        loadProgress.setVisibility(View.VISIBLE);
        new ThumbnailTask(this).execute(0);
		
        

        gallery.setOnItemClickListener(new PhotoGalleryItemClickListener(this));
        
        Button btnBackButton = (Button)findViewById(R.id.buttonBack);
        btnBackButton.setOnClickListener(new PhotoGalleryCloseListener(this));
        
        // finish reads selectedImages, so it must be created before the activity can close.
        selectedImages = new StringBuilder("");
	    handler = new Handler();
    }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling runs after super.onDestroy, once the activity's own teardown is done.
        this.recycleViews( fullImage );
    }
    

}
