package com.quavaren.player.model;

/**
 * The reader's library kind: 1 for a free edition, 2 otherwise.
 */
public final class Library {
	public int size;
}
