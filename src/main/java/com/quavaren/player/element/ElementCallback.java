/*
 * Callbacks through which element views report touch points, index changes and finished item
 * animations.
 */
package com.quavaren.player.element;

public interface ElementCallback {
	
	void onPointTouched(float x, float y);
	
	void onIndexChanged(int changedIndex);
	
	void onItemAnimationEnd(int sceneId, int itemIndex);
}
