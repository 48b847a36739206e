/*
 * Holds a FrontEnd and a protected index. Its own run does nothing, and because the class is not
 * final, subclasses can override run.
 */
package com.quavaren.player.activities;

public class PositionRunnable implements Runnable {
	
	final FrontEnd frontEnd;
	protected int index;

	public PositionRunnable(final FrontEnd frontEnd, final int index) {

		this.frontEnd = frontEnd;
		this.index = index;

	}


	public void run() {

		// Does nothing.

	}

}
