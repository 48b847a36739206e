/*
 * Decides whether the issue at the inherited position can be opened. When it is neither downloaded
 * nor bundled and recovery of corrupted files is on, it first downloads the issue again. It then
 * posts a CoverDownloadResult to the front end's handler, which acts on the answer.
 */
package com.quavaren.player.activities;

import java.io.File;

final class CoverDownloadCheck extends PositionRunnable
{
	final FrontEnd frontEnd2;

	// identifies the request this check reports back to
	private final int requestId;

	CoverDownloadCheck(FrontEnd frontEnd, FrontEnd frontEnd2, int position, int requestId)
	{
		super(frontEnd, position);

		this.frontEnd2 = frontEnd2;
		this.requestId = requestId;
	}

	@Override
	public void run()
	{
		boolean success;
		// Example: downloaded true, bundled false, incomplete true skips this branch and gives
		// success false, so the issue error is shown.
		if (!frontEnd2.publicationIndex.entries[index].downloaded && !frontEnd2.publicationIndex.entries[index].bundled)
		{
			if (frontEnd2.recoverCorrupted)
			{
				//try to recover the corrupted file by re-downloading it again
				new File(FrontEnd.getXmlPath(frontEnd2.publicationIndex.entries[index].id)).delete();

				// The issue's productId is looked up in the download link list. Index -1 or a null
				// URL gives failure without any download.
				int linkIndex = frontEnd2.downloadLinks.urls.indexOf(frontEnd2.publicationIndex.entries[index].productId);
				// A downloadIssue result of 0 counts as success; the two null arguments are passed
				// through unchanged.
				success = linkIndex != -1 && frontEnd2.downloadLinks.entries.get(linkIndex).url != null
						&& frontEnd2.downloadIssue(index, null, null, frontEnd2.downloadLinks.entries.get(linkIndex).url) == 0;
			}
			else
				success = true;
		}
		else
			success = !frontEnd2.publicationIndex.entries[index].incomplete || frontEnd2.publicationIndex.entries[index].bundled;

		// The outcome is handed to the front end's handler rather than acted on here, and the
		// request id is passed along unchanged.
		frontEnd2.handler.post(new CoverDownloadResult(this, frontEnd2, index, success, requestId));
	}
}
