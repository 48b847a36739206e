package com.quavaren.player.activities;

/**
 * Public record of a page number, a position and a path, tied to a player.
 */
public final class PageInfo {
    final Player player;
    int page;
    int position;
    String path;

    public PageInfo(Player player, int page, int position, String path) {
        this.player = player;
        this.page = page;
        this.position = position;
        this.path = path;
    }
}
