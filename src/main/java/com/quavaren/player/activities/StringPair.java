package com.quavaren.player.activities;

/**
 * Record of a title and a URL, tied to a player, with mutable fields.
 */
final class StringPair {
    final Player player;
    String title;
    String url;

    public StringPair(Player player, String title, String url) {
        this.player = player;
        this.title = title;
        this.url = url;
    }
}
