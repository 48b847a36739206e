package com.quavaren.player.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import com.quavaren.player.download.ResourceCache;
import com.landrover.officialmagazine.R;

import java.io.File;

/**
 * A page video full screen: the downloaded copy when the edition is in the cache, else the "path"
 * URL; a spinner until it plays, a dialog on an error, and a close button.
 */
public class VideoFull extends Activity {
	VideoView videoView;
	int videoId;
	int videoIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videofull);
		videoId = getIntent().getIntExtra("id", 0);
		videoIndex = getIntent().getIntExtra("index", 0);
		// Built from editionId, the video id and versionId; each missing extra defaults to 0.
		final String local = ResourceCache.getLargeFilePath(getIntent().getIntExtra("editionId", 0), videoId, "video", getIntent().getIntExtra("versionId", 0));
		videoView = (VideoView) findViewById(R.id.videoView);
		// The listeners are set before setVideoPath, so preparation and errors of this path reach
		// them.
		videoView.setOnPreparedListener(new VideoPreparedListener(this));
		videoView.setOnErrorListener(new VideoErrorListener(this));
		videoView.setOnCompletionListener(new VideoCompletionListener(this));
		findViewById(R.id.buttonVideoClose).setOnClickListener(new VideoCloseListener(this));
		// A local file of length 0, whether absent or empty, falls back to streaming the "path"
		// extra.
		videoView.setVideoPath(new File(local).length() > 0 ? local : getIntent().getStringExtra("path"));
	}
}
