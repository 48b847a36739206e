/*
 * Callback reporting a play toggle with its audio URL and the playing and looping flags.
 */
package com.quavaren.player.element;

public interface PanelActionListener {
    void onToggle(int groupId, int pageIndex, String audioUrl, boolean playing, boolean looping);
}
