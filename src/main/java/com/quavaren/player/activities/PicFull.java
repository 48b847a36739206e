package com.quavaren.player.activities;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.landrover.officialmagazine.R;

/**
 * One picture full screen: the file of the "filePath" extra, closed with its button.
 */
public class PicFull extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picfull);
		((ImageView) findViewById(R.id.imagePicFull)).setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("filePath")));
		findViewById(R.id.buttonPicFullClose).setOnClickListener(new PicFullCloseListener(this));
	}
}
