/*
 * Tracks which spread group of pages the player's page cache belongs to. setState drops the cached
 * pages whenever the group changes, and isCompatible tells whether a page number falls in the
 * current group.
 */
package com.quavaren.player.activities;

import com.quavaren.player.element.YouTubeElement;

final class ImageLoader
{
    YouTubeElement[] pages;

    public int state;
    final Player player;

    private ImageLoader (Player player)
    {
        this.player = player;
    }

    ImageLoader (Player player, byte b)
    {
        this (player);
    }

    final void clearPages ()
    {
        // Each slot is nulled before the array itself is dropped, so nothing else that still holds
        // the array keeps the elements alive.
        int i = 0;
        if (pages != null)
        {
            int length = pages.length;
            for (i = 0; i < length; ++i)
            pages[i] = null;
        }
        pages = null;
    }

    public final void setState (int i)
    {
        clearPages ();
        state = i;
    }

    public final boolean isCompatible (int i)
    {
        if (i == 1)
        {
            return true;
        }
        // The page is rounded down to the start of its spread; with a spread size of 2 and i = 5
        // this gives 5 - 1 = 4, so page 5 matches only when state is 4. Page 1 always matches.
        boolean bool
                = state == i - i % Player.spreadSizes[Player.pendingPage];
        return bool;
    }
}
