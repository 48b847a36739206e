package com.quavaren.player.activities;

/**
 * Plain rectangle record of left, top, width and height, tied to a player; the fields stay mutable
 * after construction.
 */
final class PageCoords {
    final Player player;
    int left;
    int top;
    int width;
    int height;

    public PageCoords(Player player, int left, int top, int width, int height) {
        this.player = player;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
