package com.quavaren.player.element;

/**
 * A layer of page elements; the reader keeps two.
 */
public final class ElementLayer {
}
