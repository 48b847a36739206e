/*
 * Mutable int total starting at zero; add accumulates, and negative amounts subtract.
 */
package com.quavaren.player.model;

public final class Counter {
	public int value = 0;

	public final void add(int amount) {
		this.value += amount;
	}
}
