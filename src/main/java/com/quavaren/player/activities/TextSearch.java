/*
 * Reads the edition details and the last search type and text from the intent, then attaches
 * listeners to the query field, the type spinner, the result list and the close button. runSearch
 * shows the progress bar and starts SearchResultsTask with the query and the spinner position.
 * finish gathers the chosen page's hits into a TextSearchParceable for the caller.
 */
package com.quavaren.player.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;

import com.quavaren.player.parcels.TextSearchParceable;
import com.landrover.officialmagazine.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Searches the edition's text on the server: a query, a search type and the pages found; a page
 * picked goes back to the reader with its hits, closing goes back without one.
 */
public class TextSearch extends Activity {
	int editionId;
	String projectName;
	String editionTitle;
	SearchView searchView;
	Spinner typeSpinner;
	ListView resultList;
	ProgressBar progressBar;
	/**
	 * Every hit of the last search; finish keeps only those on the chosen page.
	 */
	ArrayList<SearchResult> matchList;
	LinkedHashMap<Integer, PageHit> pageMatches;
	/**
	 * Page numbers of the result rows by list position; selectedIndex indexes into it.
	 */
	ArrayList<Integer> resultIds;
	String[] searchTerms;
	ArrayAdapter<String> resultAdapter;
	int selectedIndex;
	/**
	 * Starts true, so closing before any search ends with RESULT_CANCELED.
	 */
	boolean noResults = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.textsearch);
		editionId = getIntent().getIntExtra("editionId", 0);
		projectName = getIntent().getStringExtra("projectName");
		editionTitle = getIntent().getStringExtra("editionTitle");
		searchView = (SearchView) findViewById(R.id.searchText);
		typeSpinner = (Spinner) findViewById(R.id.spinnerSearchType);
		resultList = (ListView) findViewById(R.id.listSearchResults);
		progressBar = (ProgressBar) findViewById(R.id.progressSearch);
		typeSpinner.setSelection(getIntent().getIntExtra("lastSearchType", 0));
		searchView.setOnQueryTextListener(new TextSearchQueryListener(this));
		typeSpinner.setOnItemSelectedListener(new TextSearchSpinnerListener(this));
		resultList.setOnItemClickListener(new TextSearchItemClickListener(this));
		findViewById(R.id.buttonTextSearchClose).setOnClickListener(new TextSearchConfirmListener(this));
		if (getIntent().getStringExtra("lastSearchText") != null) {
			// Passing false only fills the field; no search runs until the user submits.
			searchView.setQuery(getIntent().getStringExtra("lastSearchText"), false);
		}
	}

	/** Sends the query with the chosen search type. */
	final void runSearch() {
		progressBar.setVisibility(View.VISIBLE);
		// Both arguments are strings; the type is the spinner position, e.g. "2" for its third
		// entry.
		new SearchResultsTask(this, (byte) 0).execute(new String[] {searchView.getQuery().toString(), Integer.toString(typeSpinner.getSelectedItemPosition())});
	}

	/** Hands the hits of the page picked back to the reader, or nothing when none was picked. */
	@Override
	public void finish() {
		// Cancels when nothing was found, no rows exist, or selectedIndex is past them, e.g. index
		// 3 with 3 rows.
		if (noResults || resultIds == null || selectedIndex >= resultIds.size()) {
			setResult(RESULT_CANCELED);
		} else {
			final int page = resultIds.get(selectedIndex).intValue();
			final ArrayList<SearchResult> hits = new ArrayList<SearchResult>();
			for (int i = 0; i < matchList.size(); i++) {
				if (matchList.get(i).page == page) {
					hits.add(matchList.get(i));
				}
			}
			// Four parallel arrays with one slot per hit, in setHits' order: start offset, line,
			// end offset, column; two hits give four arrays of length 2.
			final int[][] coordinates = new int[4][hits.size()];
			for (int i = 0; i < hits.size(); i++) {
				coordinates[0][i] = hits.get(i).startOffset;
				coordinates[1][i] = hits.get(i).line;
				coordinates[2][i] = hits.get(i).endOffset;
				coordinates[3][i] = hits.get(i).column;
			}
			final TextSearchParceable results = new TextSearchParceable();
			results.setHits(page, coordinates[0], coordinates[1], coordinates[2], coordinates[3], searchView.getQuery().toString(), selectedIndex);
			setResult(RESULT_OK, new Intent().putExtra("com.quavaren.player.TextSearchResults", results));
		}
		// Runs on both paths, so whichever result was set above goes back to the reader.
		super.finish();
	}
}
