package com.quavaren.player.activities;

/**
 * Holds one hit from the online text search: its page, matched text and four numeric position
 * fields.
 */
final class SearchResult
{
    final TextSearch search;
    int column;
    int endOffset;
    int line;
    int page;
    String text;
    int startOffset;

    /**
     * The fields are read in the order text, startOffset, line, endOffset, column; the caller
     * passes exactly five, and a non-numeric one throws NumberFormatException.
     */
    public SearchResult (TextSearch search, int page, String[] fields)
    {
        this.search = search;
        this.page = page;
        text = fields[0];
        startOffset = Integer.parseInt (fields[1]);
        line = Integer.parseInt (fields[2]);
        endOffset = Integer.parseInt (fields[3]);
        column = Integer.parseInt (fields[4]);
    }
}
