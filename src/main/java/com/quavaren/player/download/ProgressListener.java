/*
 * Receives download progress: a maximum count, then one call per finished item.
 */
package com.quavaren.player.download;

public interface ProgressListener {
	void setProgressMax(int i);

	void onItemDone(boolean isResourceFile);
}
