/*
 * Runnable, scheduled by IntroAnimationStarter, that hides the intro flipper and opens an issue.
 */
package com.quavaren.player.activities;

import android.view.View;
import android.widget.ViewFlipper;

import com.landrover.officialmagazine.R;

final class HideIntroTask implements Runnable
{
	final FrontEnd frontEnd;

	HideIntroTask(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
	}

	@Override
	public void run()
	{
		((ViewFlipper) frontEnd.findViewById(R.id.introFlip)).setVisibility(View.GONE);

		// A lastIssueId of 0 means none is stored and gives position 0; otherwise the id is mapped
		// to its index.
		int position = frontEnd.lastIssueId == 0 ? 0 : frontEnd.publicationIndex.indexOfId(frontEnd.lastIssueId);
		frontEnd.openIssue(position); // open the position of the last selected
		                    // issue -- default to very first

		if (frontEnd.publicationIndex.entries.length == 1)
		{
			// With a single issue, cover gestures and long clicks are removed and the gesture
			// handler moves to the whole root layout.
			frontEnd.unregisterGestures();
			frontEnd.disableCoverLongClick();
			frontEnd.clearCoverLongClickListener();
			frontEnd.registerGestureHandler(frontEnd.rootLayout);
		}
	}
}
