package com.quavaren.player.animation;

/**
 * One step of an element's animation script, as AnimationParser reads it. Integer.MAX_VALUE in a
 * set, from or to field means the script did not give it.
 */
public class AnimCommand {
	public int itemId;
	public int slot;
	public int viewIndex;
	public int step;
	public int xCenter;
	public int yCenter;
	public int xSet;
	public int ySet;
	public int alphaSet;
	public int rotateSet;
	public int zoomSet;
	public int xMaskSet;
	public int yMaskSet;
	public int xFrom;
	public int yFrom;
	public int zoomFrom;
	public int alphaFrom;
	public int rotateFrom;
	public int xTo;
	public int yTo;
	public int zoomTo;
	public int alphaTo;
	public int rotateTo;
	public int xMaskFrom;
	public int xMaskTo;
	public int yMaskFrom;
	public int yMaskTo;
	/** 0, or -1 when the position is relative to the current one. */
	public int xFromRelative;
	public int xToRelative;
	public int yFromRelative;
	public int yToRelative;
	public int xSetRelative;
	public int ySetRelative;
	public int gotoTarget;
	/** -1 when the step has no goto. */
	public int gotoCount;
	/** 1 linear, 2 ease out, 3 ease in, 4 ease in and out. */
	public int easing;
	/** -1 unchanged, 0 hidden, 1 visible. */
	public int visibleSet;
	public long delay;
	public long duration;
	public boolean hasMask;
	public boolean gotoHide;
	public boolean pause;
	public boolean moveOnTop;
	public boolean chained;
	public String run;
	public String gotoPage;
	public String hideTarget;
	public StringBuilder runCommands;

	/**
	 * Copies every field by hand. A field added to the class must be added here too, or the copy
	 * keeps its default.
	 */
	public AnimCommand copy() {
		final AnimCommand c = new AnimCommand();
		c.itemId = itemId;
		c.slot = slot;
		c.viewIndex = viewIndex;
		c.step = step;
		c.xCenter = xCenter;
		c.yCenter = yCenter;
		c.xSet = xSet;
		c.ySet = ySet;
		c.alphaSet = alphaSet;
		c.rotateSet = rotateSet;
		c.zoomSet = zoomSet;
		c.xMaskSet = xMaskSet;
		c.yMaskSet = yMaskSet;
		c.xFrom = xFrom;
		c.yFrom = yFrom;
		c.zoomFrom = zoomFrom;
		c.alphaFrom = alphaFrom;
		c.rotateFrom = rotateFrom;
		c.xTo = xTo;
		c.yTo = yTo;
		c.zoomTo = zoomTo;
		c.alphaTo = alphaTo;
		c.rotateTo = rotateTo;
		c.xMaskFrom = xMaskFrom;
		c.xMaskTo = xMaskTo;
		c.yMaskFrom = yMaskFrom;
		c.yMaskTo = yMaskTo;
		c.xFromRelative = xFromRelative;
		c.xToRelative = xToRelative;
		c.yFromRelative = yFromRelative;
		c.yToRelative = yToRelative;
		c.xSetRelative = xSetRelative;
		c.ySetRelative = ySetRelative;
		c.gotoTarget = gotoTarget;
		c.gotoCount = gotoCount;
		c.easing = easing;
		c.visibleSet = visibleSet;
		c.delay = delay;
		c.duration = duration;
		c.hasMask = hasMask;
		c.gotoHide = gotoHide;
		c.pause = pause;
		c.moveOnTop = moveOnTop;
		c.chained = chained;
		c.run = run;
		c.gotoPage = gotoPage;
		c.hideTarget = hideTarget;
		// runCommands is the only mutable field. The copy gets its own builder, so appending to
		// either leaves the other untouched, and a null stays null.
		c.runCommands = runCommands == null ? null : new StringBuilder(runCommands);
		return c;
	}
}
