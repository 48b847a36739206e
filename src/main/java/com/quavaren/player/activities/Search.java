package com.quavaren.player.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.landrover.officialmagazine.R;

/**
 * A query field with submit and cancel; a non-empty query is confirmed and the screen closes.
 * Nothing in the app starts it; it is reachable as an activity of the manifest.
 */
public class Search extends Activity {
	TextView queryField;
	boolean queryConfirmed;

	/**
	 * Only wires the layout. The query is checked and the screen closed by the submit and cancel
	 * listeners.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		queryField = (TextView) findViewById(R.id.editQuery);
		findViewById(R.id.buttonSearchSubmit).setOnClickListener(new SearchSubmitListener(this));
		findViewById(R.id.buttonSearchCancel).setOnClickListener(new SearchCancelListener(this));
	}
}
