/*
 * Logs the device in off the UI thread, refreshes the cached library, then shows either the
 * library or an error dialog. authenticate uses the typed credentials, or the saved ones plus a
 * requested issue id when autoLogin is set. On success it caches the library, stores the typed
 * credentials and rewrites the first UrlQueue entry with request details. onPostExecute gives
 * codes 1 and 6 their own dialogs and other non-zero codes a generic one. On 0 it rebuilds the
 * parsers when login is required, posts a refresh and may open the requested issue.
 */
package com.quavaren.player.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.quavaren.player.auth.Authenticator;
import com.landrover.officialmagazine.R;

final class AuthenticateTask extends AsyncTask {
	
	final FrontEnd frontEnd;
	/**
	 * Set only on the autoLogin path. It stays 0 otherwise, which onPostExecute reads as no issue
	 * to open.
	 */
	int requestedId;

	AuthenticateTask(final FrontEnd frontEnd) {

		this.frontEnd = frontEnd;

	}

	private Integer authenticate(final Integer ... params) {

		int authCode = 0;

		// Without loginRequired, authCode stays 0 and the library is cached with no credential
		// check.
		if (frontEnd.loginRequired) {
			if (!frontEnd.autoLogin) {
				authCode = frontEnd.authenticateDevice(frontEnd.usernameField.getText().toString(), frontEnd.passwordField.getText().toString(), 0);
			} else {
				requestedId = params[0].intValue();
				authCode = frontEnd.authenticateDevice(frontEnd.savedUsername, frontEnd.savedPassword, requestedId);
			}
		}

		if (authCode == 0) {
			try {
				int cacheResult = frontEnd.cacheLibrary(true);

				// The field values are stored on both paths. After an autoLogin, the saved
				// credentials therefore become whatever the fields hold.
				frontEnd.savedUsername = frontEnd.usernameField.getText().toString();
				frontEnd.savedPassword = frontEnd.passwordField.getText().toString();

				// Entry 0 must exist before its url is replaced, so a placeholder address is
				// queued when the queue is empty.
				if (frontEnd.urlQueue.entries.size() == 0) {
					frontEnd.urlQueue.addUrl("http://public.player.example/requests/android_preview.asp");
				}
				((QueueEntry)frontEnd.urlQueue.entries.get(0)).url = Authenticator.composeRequestDetails(frontEnd.savedUsername, frontEnd.savedPassword);

				// A caching result of -1 still counts as success; any other non-zero result becomes error 3.
				switch (cacheResult) {
					case 0:
						return authCode;
					case -1:
						authCode = 0;
						return authCode;
					default:
						authCode = 3;
						return authCode;
				}
			} catch (Exception e) {
				Log.e("ReaderApp.Player", "taskAuthenticateApp.Error: " + e.getMessage());
				authCode = -2;
			}

			// Only reached after the catch, where authCode is -2, so the switch yields 3. Any
			// exception during caching ends as error 3.
			if (authCode != 0) {
				switch (authCode) {
					case -1:
						authCode = 0;
						break;
					default:
						authCode = 3;
						break;
				}
			}

		}

		// Non-zero codes from authenticateDevice are returned unchanged.
		return authCode;

	}

	protected final Object doInBackground(final Object ... params) {

		// The cast requires execute to be called with an Integer[], even when autoLogin is off and
		// params is never read.
		final Integer[] args = (Integer[])params;
		return authenticate(args);

	}

	protected final void onPostExecute(final Object result) {

		final Integer authCode = (Integer)result;

		if (authCode.intValue() != 0) {
			frontEnd.progressView.setVisibility(View.GONE);

			frontEnd.setLoggedIn(false);
			final AlertDialog dialog = new AlertDialog.Builder(frontEnd).create();
			String dialogText = "";
			String dialogCaption = "";
			String buttonCaption = "";
			switch (authCode) {
				case 1:
					dialogText = frontEnd.getLocalizedString(R.string.invalid_credentials);
					dialogCaption = frontEnd.getLocalizedString(R.string.authentication);
					buttonCaption = frontEnd.getLocalizedString(R.string.try_again);
					// Bad credentials clear the password so it has to be typed again.
					frontEnd.passwordField.setText(null);
					break;
				case 6:
					dialogText = frontEnd.getLocalizedString(R.string.empty_library_message);
					dialogCaption = frontEnd.getLocalizedString(R.string.user_lib);
					buttonCaption = frontEnd.getLocalizedString(R.string.Back);
					// Code 6 adds a positive button next to the negative one that every error
					// dialog gets.
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, frontEnd.getLocalizedString(R.string.empty_library_button_caption), new EmptyLibraryListener(this));
					break;
				default:
					dialogText = frontEnd.getLocalizedString(R.string.error_during_credentials_check);
					dialogCaption = frontEnd.getLocalizedString(R.string.authentication);
					buttonCaption = frontEnd.getLocalizedString(R.string.try_again);
					break;
			}

			dialog.setMessage(dialogText);
			dialog.setTitle(dialogCaption);
			// The listener receives the code. Only code 1 makes it reset and show the login form
			// again.
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonCaption, new ReloadOnClickListener(this, authCode));
			dialog.setIcon(frontEnd.getAppIcon());
			dialog.show();
		} else {
			frontEnd.onLoginSucceeded();
			frontEnd.libraryView.setVisibility(View.VISIBLE);

			frontEnd.logoView.clearAnimation();

			if (frontEnd.loginRequired) {
				frontEnd.createPageParser();
				frontEnd.createPublicationIndexParser();
				frontEnd.createPublicationParser();
			}

			frontEnd.handler.post(frontEnd.refreshRunnable);

			if (this.requestedId != 0) {
				// The requested issue opens only when the index is empty or its first entry has
				// that id. For example, requestedId 57 with entries[0].id 12 shows the
				// no-publication toast instead.
				if (frontEnd.publicationIndex.entries.length > 0 && frontEnd.publicationIndex.entries[0].id != this.requestedId) {
					Toast.makeText(frontEnd, frontEnd.getLocalizedString(R.string.no_publication), Toast.LENGTH_LONG).show();
				} else {
					frontEnd.currentIssueId = this.requestedId;
					frontEnd.updateIndex(this.requestedId);
					frontEnd.openPublication(0, 1);
				}
			}
		}

	}

}
