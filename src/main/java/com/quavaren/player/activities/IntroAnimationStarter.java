/*
 * Starts the intro animation on the intro flipper and schedules hideIntroTask 700 ms later to hide
 * it and open an issue.
 */
package com.quavaren.player.activities;

import android.widget.ViewFlipper;

import com.landrover.officialmagazine.R;

final class IntroAnimationStarter implements Runnable
{
	final FrontEnd frontEnd;

	IntroAnimationStarter(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
	}

	@Override
	public void run()
	{
		((ViewFlipper)frontEnd.findViewById(R.id.introFlip)).startAnimation(frontEnd.introAnimation);
		frontEnd.handler.postDelayed(frontEnd.hideIntroTask, 700);
	}
}
