package com.quavaren.player.model;

/**
 * Each option array stays null until its allocate method runs. The allocate methods fill every
 * slot with a new, empty options object.
 */
public final class SkinEntry {
	public LinkOptions[] linkOptions;
	public RollOptions[] rollOptions;
	public ActiveOptions[] activeOptions;
	final SkinSpec owner;

	public SkinEntry(SkinSpec skinSpec) {
		this.owner = skinSpec;
	}

	public final void allocateLinkOptions(int count) {
		this.linkOptions = new LinkOptions[count];
		for (int i = 0; i < count; i++) {
			this.linkOptions[i] = new LinkOptions();
		}
	}

	public final void allocateRollOptions(int count) {
		this.rollOptions = new RollOptions[count];
		for (int i = 0; i < count; i++) {
			this.rollOptions[i] = new RollOptions();
		}
	}

	public final void allocateActiveOptions(int count) {
		this.activeOptions = new ActiveOptions[count];
		for (int i = 0; i < count; i++) {
			this.activeOptions[i] = new ActiveOptions();
		}
	}
}
