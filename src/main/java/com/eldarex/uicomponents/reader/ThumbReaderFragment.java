/*
 * Hosts the reader's horizontal thumbnail strip, backed by a ThumbAdapter over the shared
 * AppConstants.pendingDownloads list. The strip is held in a static field so other code can reach
 * it. onAttach creates a placeholder list view, which onCreateView replaces with the one from the
 * layout. onDestroyView clears the view, the strip and the adapter, asks for garbage collection
 * and logs memory use.
 */
package com.eldarex.uicomponents.reader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.UserPrefs;
import com.eldarex.uicomponents.thumbreader.HorizontalListView;
import com.wts.highlightsgeniesmag.R;

public class ThumbReaderFragment extends Fragment {

	Context context;
	public static HorizontalListView thumbList;

	private View rootView;
	Activity activity;
	
	public ThumbAdapter thumbAdapter;
	UserPrefs settings;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		context = activity;
		settings = new UserPrefs(context);
		thumbList = new HorizontalListView(activity, null);
		IssueManager.logMemoryUsage();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_thumb_reader, container,
				false);

		thumbList = (HorizontalListView) rootView
				.findViewById(R.id.hlv_reader_thumb);

		// The adapter looks up the preview fragment as it is built, so that fragment must already
		// be added.
		thumbAdapter = new ThumbAdapter(activity,
				AppConstants.pendingDownloads, settings.getIssueId());
		
				thumbList.setAdapter(thumbAdapter);

		return rootView;
	}

	@Override
	public void onDestroyView() {

		if (rootView != null) {
			rootView = null;
		}

		// Clearing the static strip lets the view from the destroyed layout be released.
		if (thumbList != null) {
			thumbList = null;
		}

		if (thumbAdapter != null) {
			thumbAdapter = null;
		}
		super.onDestroyView();

		// Requests collection after the references above are dropped, so the memory log that
		// follows can show the effect.
		System.gc();

		IssueManager.logMemoryUsage();

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

}
