/*
 * Checks in the background whether the selected issue may be opened, then opens it or shows an
 * error dialog on the UI thread. A locked entry is unlocked by a PIN typed in passwordField that
 * must equal the entry's id. Otherwise, when loginRequired is set, the username and password go to
 * frontEnd.authenticateUser. doInBackground returns 0 for success, and onPostExecute turns any
 * other code into a message. The dialog's buttons either clear the password or abandon the
 * attempt.
 */
package com.quavaren.player.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.landrover.officialmagazine.R;

final class AuthCheckTask extends AsyncTask {
	
	final FrontEnd frontEnd;

	AuthCheckTask(final FrontEnd frontEnd) {

		this.frontEnd = frontEnd;

	}

	protected final Object doInBackground(final Object ... params) {

		// Stays 0 for an unlocked entry when no login is required, so such an issue always opens.
		int authResult = 0;
		
		if (frontEnd.publicationIndex.entries[frontEnd.selectedIndex].locked) {

			// Input of two characters or fewer is rejected without parsing. For example "42" fails
			// even for id 42, while "042" parses to 42 and matches.
			if (frontEnd.passwordField.getText().length() > 2) {
				try {
					if (Integer.parseInt(frontEnd.passwordField.getText().toString()) == frontEnd.publicationIndex.entries[frontEnd.selectedIndex].id) {
						frontEnd.correctPin(frontEnd.publicationIndex.entries[frontEnd.selectedIndex].id);
						frontEnd.publicationIndex.entries[frontEnd.selectedIndex].downloaded = true;
						authResult = 0;
					} else {
						authResult = 4;
					}
				} catch (NumberFormatException e) {
					// a PIN that is not a number is a wrong PIN
					authResult = 4;
				}
			} else {
				authResult = 4;
			}

		} else if (frontEnd.loginRequired) {

			// The code from authenticateUser is passed through unchanged. onPostExecute gives 1,
			// 2, 4 and 5 their own messages and any other non-zero value the generic one.
			authResult = frontEnd.authenticateUser(frontEnd.selectedIndex, frontEnd.usernameField.getText().toString(), frontEnd.passwordField.getText().toString(), null);

		}

		return authResult;

	}

	protected final void onPostExecute(final Object result) {

		final Integer authResult = (Integer)result;
		// The progress view is hidden before either outcome is shown.
		frontEnd.progressView.setVisibility(View.GONE);

		if (authResult.intValue() == 0) {

			frontEnd.loadIssuePreview(frontEnd.currentIssue, 0, 0);
			frontEnd.openPublication(frontEnd.selectedIndex, frontEnd.openMode);

		} else {

			// Every failure marks the user as logged out before the dialog appears.
			frontEnd.setLoggedIn(false);
			final AlertDialog dialog = new AlertDialog.Builder(frontEnd).create();
			dialog.setTitle(frontEnd.getLocalizedString(R.string.authentication));
			switch (authResult) {
				case 1:
					dialog.setMessage(frontEnd.getLocalizedString(R.string.invalid_credentials));
					break;
				case 2:
					dialog.setMessage(frontEnd.getLocalizedString(R.string.invalid_credentials_for_selection));
					break;
				case 4:
					dialog.setMessage(frontEnd.getLocalizedString(R.string.invalid_password));
					break;
				case 5:
					dialog.setMessage(frontEnd.getLocalizedString(R.string.authentication_in_offline));
					break;
				default:
					dialog.setMessage(frontEnd.getLocalizedString(R.string.error_during_credentials_check));
					break;
			}
			// The dialog closes on either button. "Try again" only empties the password, and "give
			// up" cancels and resets the selection.
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, frontEnd.getLocalizedString(R.string.try_again), new ClearInputListener(this));
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, frontEnd.getLocalizedString(R.string.give_up), new GiveUpListener(this));
			dialog.setIcon(frontEnd.getAppIcon());
			dialog.show();

		}

	}

}
