package com.quavaren.player.activities;

import java.util.ArrayList;
import java.util.List;

/**
 * Minimal holder tied to a player, carrying one untyped list that starts empty.
 */
final class ListHolder {
    final Player player;
    List items;

    private ListHolder(Player player) {
        this.player = player;
        this.items = new ArrayList();
    }

    ListHolder(Player player, byte b) {
        this(player);
    }
}
