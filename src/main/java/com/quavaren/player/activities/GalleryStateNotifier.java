package com.quavaren.player.activities;

/**
 * Operation to update gallery state
 */
final class GalleryStateNotifier implements Runnable {
	private final int index;
	private final byte state;
	final GalleryStateUpdater owner;

	GalleryStateNotifier(final GalleryStateUpdater owner, final int index, final byte state) {
		this.owner = owner;
		this.index = index;
		this.state = state;
	}

	@Override
	public final void run() {
		// index is a position shared by elementList.choices and elementList.views.
		// A page turn since the update was posted may have emptied the list.
		if (this.index < owner.player.elementList.views.size()) {
			owner.player.elementList.views.get(this.index).setStatus(state);
		}
	}
}
