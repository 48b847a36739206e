package com.keyes.youtube;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the YouTube player library's activity: shows the video id of the ytv:// URI it
 * was started with.
 */
public class OpenYouTubePlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final TextView text = new TextView(this);
		text.setText(getIntent().getData() == null ? "" : getIntent().getData().getHost());
		setContentView(text);
	}
}
