/*
 * Runnable that ends the front end's loading state, hides the loading view, clears the busy flag
 * and shows the stored error message as a short toast.
 */
package com.quavaren.player.activities;

import android.view.View;
import android.widget.Toast;

final class ErrorToastTask implements Runnable
{
	final FrontEnd frontEnd;

	ErrorToastTask(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
	}

	@Override
	public void run()
	{
		frontEnd.finishLoading();

		frontEnd.loadingView.setVisibility(View.GONE);
		FrontEnd.setBusy(frontEnd, false);

		// errorMessage is read when this runs, so it must be set before this task is posted.
		Toast.makeText(frontEnd, frontEnd.errorMessage, Toast.LENGTH_SHORT).show();
	}
}
