/*
 * Holds three arrays of choice sets for one SkinSpec entry. Each allocate method replaces its
 * array with count freshly built objects, dropping earlier contents; arrays stay null until
 * allocated, and the new objects start with null lists and owner.
 */
package com.quavaren.player.model;

public final class SkinEntry {
	public LinkOptions[] links;
	public RollOptions[] shapeLinks;
	public ActiveOptions[] polyLinks;
	final SkinSpec owner;

	public SkinEntry(SkinSpec skinSpec) {
		this.owner = skinSpec;
	}

	public final void allocateLinks(int count) {
		this.links = new LinkOptions[count];
		for (int i = 0; i < count; i++) {
			this.links[i] = new LinkOptions();
		}
	}

	public final void allocateShapeLinks(int count) {
		this.shapeLinks = new RollOptions[count];
		for (int i = 0; i < count; i++) {
			this.shapeLinks[i] = new RollOptions();
		}
	}

	public final void allocatePolyLinks(int count) {
		this.polyLinks = new ActiveOptions[count];
		for (int i = 0; i < count; i++) {
			this.polyLinks[i] = new ActiveOptions();
		}
	}
}
