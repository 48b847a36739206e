package com.quavaren.player.activities;

import java.util.Comparator;

/**
 * Orders page numbers ascending with Integer.compareTo; SearchResultsTask sorts its result page
 * ids with it.
 */
final class PageNumberComparator implements Comparator
{
    final SearchResultsTask task;

    PageNumberComparator (SearchResultsTask task)
    {
        this.task = task;
    }

    @Override
    public final int compare (Object obj1, Object obj2)
    {
        return ((Integer) obj1).compareTo ((Integer) obj2);
    }
}
