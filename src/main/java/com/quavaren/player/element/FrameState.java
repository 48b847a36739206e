package com.quavaren.player.element;

/**
 * One keyframe of an AnimatedView: position, opacity and scale in percent, rotation, mask offset,
 * visibility and pivot.
 */
public final class FrameState {
	/**
	 * The view this keyframe belongs to; it is fixed at construction, while every other field
	 * stays writable.
	 */
	final AnimatedView owner;
	public int x;
	public int y;
	public int alpha;
	public int scale;
	public int rotation;
	public int maskX;
	public int maskY;
	public boolean visible;
	public int pivotX;
	public int pivotY;

	FrameState(AnimatedView owner, int x, int y, int alpha, int scale, int rotation, int maskX, int maskY, boolean visible, int pivotX, int pivotY) {
		this.owner = owner;
		this.x = x;
		this.y = y;
		this.alpha = alpha;
		this.scale = scale;
		this.rotation = rotation;
		this.maskX = maskX;
		this.maskY = maskY;
		this.visible = visible;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}
}
