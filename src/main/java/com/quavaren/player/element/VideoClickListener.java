/*
 * Receives taps on a video's play button, with ids and URL.
 */
package com.quavaren.player.element;

public interface VideoClickListener
{
    void
    onVideoClicked(final int id, final int pageId, final String url);
}
