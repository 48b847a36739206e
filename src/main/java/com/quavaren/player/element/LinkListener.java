/*
 * Callback that receives the URL of a tapped link.
 */
package com.quavaren.player.element;

public interface LinkListener {
    void onLinkTapped(String url);
}
