package com.quavaren.player.activities;

/**
 * Holds one page's search tally: the hit count, starting at 1, and a comma-separated list of
 * distinct matched terms.
 */
final class PageHit
{
    final TextSearch search;
    int hitCount;
    String terms;

    public PageHit (TextSearch search, String terms)
    {
        this.search = search;
        hitCount = 1;
        this.terms = terms;
    }
}
