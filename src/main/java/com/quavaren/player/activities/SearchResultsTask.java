/*
 * Runs the online text search for TextSearch and fills its result list. doInBackground builds the
 * query URL from the search text and type and fetches it, keeping the body only if it contains
 * "sr=". onPostExecute parses the hits into matchList, groups them per page into pageMatches,
 * sorts the page numbers into resultIds and builds one list line per page, so row i of the list is
 * page resultIds[i]. A reply that contains "searchNotFound" clears the list instead.
 */
package com.quavaren.player.activities;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import com.quavaren.player.download.HttpFetcher;
import com.quavaren.player.util.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Random;

final class SearchResultsTask extends AsyncTask
{
    final TextSearch search;

    private SearchResultsTask (TextSearch search)
    {
        this.search = search;
    }

    SearchResultsTask (TextSearch search, byte b)
    {
        this (search);
    }

    @Override
    protected final Object doInBackground (Object[] params)
    {
        String[] args = (String[]) params;
        // args[0] is the search text and args[1] the search type; the random number makes each
        // request URL differ, and it can be negative because % keeps the sign.
        String url = new StringBuilder ().append ("http://content.example/flashFiles/search.asp?sg=android&rnd=")
                .append (new Random ().nextInt () % 64000000).append ("&ty=")
                .append (args[1]).append ("&vid=")
                .append (search.editionId).append ("&vn=")
                .append (Common.urlEncode (search.projectName)).append ("&vpn=")
                .append (Common.urlEncode (search.editionTitle)).append ("&src=")
                .append (Common.urlEncode (args[0])).toString ();
        String body = HttpFetcher.fetchUrl (url);
        if (!body.contains ("sr="))
        {
            Log.e ("eDitionPlayer.Player", new StringBuilder ().append ("taskOnlineTextSearch(").append (args[0]).append (":")
                    .append (args[1]).append (").response=")
                    .append (body).toString ());
            // A body without the "sr=" marker is logged and replaced by null, which makes
            // onPostExecute leave the list untouched.
            body = null;
        }
        return body;
    }

    @Override
    protected final void onPostExecute (Object param)
    {
        String response = (String) param;
        if (response != null && !response.contains ("searchNotFound"))
        {
            if (search.matchList == null)
            {
                search.matchList = new ArrayList<SearchResult> ();
            }
            else
            {
                search.matchList.clear ();
            }
            // response format: page||?||?||hit|hit|... entries separated by |||, each hit being 5 comma-separated fields
            String[] pages = response.substring (3, response.length () - 3).split ("\\|\\|\\|");
            for (int i = 0; i < pages.length; i++)
            {
                String[] tokens = pages[i].split ("\\|\\|");
                // Entries that do not split into exactly four parts are skipped, as are hits that
                // do not have five comma-separated fields.
                if (tokens.length == 4)
                {
                    int page = Integer.parseInt (tokens[0]);
                    String resultStr;
                    String[] results = tokens[3].split ("\\|");
                    for (int j = 0; j < results.length; j++)
                    {
                        resultStr = results[j];
                        String[] fields = resultStr.split (",");
                        if (fields.length == 5)
                        {
                            search.matchList.add (new SearchResult (search, page, fields));
                        }
                    }
                }
            }
            if (search.pageMatches == null)
            {
                // The map keeps insertion order, but the page order shown later comes from sorting
                // resultIds.
                search.pageMatches = new LinkedHashMap<Integer, PageHit> (5);
            }
            search.pageMatches.clear ();
            // The first hit on a page creates its tally, and each later hit adds one to the count;
            // new text is appended to the terms. Hits "car", "car", "road" on page 4 give a count
            // of 3 and terms "car, road".
            for (int i = 0; i < search.matchList.size (); i++)
            {
                int pageNumber = search.matchList.get (i).page;
                if (search.pageMatches.get (Integer.valueOf (pageNumber)) == null)
                {
                    search.pageMatches.put (Integer.valueOf (pageNumber), new PageHit (search, search.matchList.get (i).text));
                }
                else
                {
                    PageHit tempHit = search.pageMatches.get (Integer.valueOf (pageNumber));
                    String text = search.matchList.get (i).text;
                    // The terms are split on ", ", the same separator they are joined with below,
                    // to test whether this text is already listed.
                    String[] terms = tempHit.terms.split ("\\, ");
                    boolean found = false;
                    for (int t = 0; t < terms.length; t++)
                    {
                        if (terms[t].equals (text))
                        {
                            found = true;
                            break;
                        }
                    }

                    tempHit.hitCount++;
                    if (!found)
                    {
                        tempHit.terms = new StringBuilder (String.valueOf (tempHit.terms)).append (", ").append (text).toString ();
                        search.pageMatches.put (Integer.valueOf (pageNumber), tempHit);
                    }
                }
            }
            search.searchTerms = new String[search.pageMatches.size ()];
            Object[] pageArray = search.pageMatches.keySet ().toArray ();
            if (search.resultIds == null)
            {
                search.resultIds = new ArrayList<Integer> ();
            }
            search.resultIds.clear ();
            for (int i = 0; i < search.pageMatches.size (); i++)
            {
                search.resultIds.add ((Integer) pageArray[i]);
            }
            // Sorting makes the list rows run from the lowest page number up, and list positions
            // index resultIds in that order.
            Collections.sort (search.resultIds, new PageNumberComparator (this));
            for (int i = 0; i < search.resultIds.size (); i++)
            {
                int pageNumber = ((Integer) search.resultIds.get (i)).intValue ();
                // Each row reads like "Page 4: 3 hits - car, road", with "hit" used for a count of
                // 1.
                search.searchTerms[i] = new StringBuilder ().append ("Page ").append (pageNumber).append (": ").append (
                        search.pageMatches.get (Integer.valueOf (pageNumber)).hitCount)
                        .append (search.pageMatches.get (Integer.valueOf (pageNumber)).hitCount == 1 ? " hit" : " hits")
                        .append (" - ").append (search.pageMatches.get (Integer.valueOf (pageNumber)).terms).toString ();
            }
            search.resultAdapter = new ArrayAdapter<String> (search, android.R.layout.simple_list_item_1, android.R.id.text1, search.searchTerms);
            search.resultList.setAdapter (search.resultAdapter);
            Log.d ("eDitionPlayer.Player", new StringBuilder ().append ("TextSearch.hits=").append (search.matchList.size ()).toString ());
        }
        else if (response != null)
        {
            // No hits: the earlier search's hits go, and the empty list says that nothing was found.
            search.searchTerms = new String[0];
            search.resultAdapter = new ArrayAdapter<String> (search, android.R.layout.simple_list_item_1, android.R.id.text1, search.searchTerms);
            search.resultList.setAdapter (search.resultAdapter);
            search.resultList.setEmptyView (search.findViewById (com.landrover.officialmagazine.R.id.textSearchEmpty));
        }
        // The progress bar is hidden in every case, including a failed fetch where the earlier
        // results stay on screen.
        search.progressBar.setVisibility (View.GONE);
    }


}
