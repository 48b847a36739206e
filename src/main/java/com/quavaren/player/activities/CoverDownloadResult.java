/*
 * Follow-up to CoverDownloadCheck, run from the front end's handler. It opens the issue when the
 * check succeeded, otherwise it shows issue error 3. The request id is forwarded in both cases.
 */
package com.quavaren.player.activities;

final class CoverDownloadResult extends PositionRunnable
{
	/**
	 * Kept only to reach the check's front end through frontEnd2.
	 */
	final CoverDownloadCheck parent;

	private final boolean success;

	private final int requestId;

	CoverDownloadResult(CoverDownloadCheck parent, FrontEnd frontEnd, int position, boolean success, int requestId)
	{
		super(frontEnd, position);
		this.parent = parent;
		this.success = success;
		this.requestId = requestId;
	}

	@Override
	public void run()
	{
		if (success)
			parent.frontEnd2.openDownloadedIssue(index, requestId);
		else
			parent.frontEnd2.showIssueError(3, index, requestId);
	}
}
