/*
 * Feeds a horizontal strip of preview page thumbnails, one item per name in the list. Each
 * thumbnail is decoded from the issue's thumbs folder and shown with a one-based page number
 * beneath it. Tapping a thumbnail passes the chosen page to the PreviewFragment, which is found
 * once in the constructor and again on each tap, so the page number in the title bar updates.
 */
package com.eldarex.uicomponents.reader;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.UserPrefs;
import com.eldarex.callbacks.PageViewer;
import com.wts.highlightsgeniesmag.R;

import java.util.List;

public class ThumbAdapter extends BaseAdapter {

	Activity activity;
	LayoutInflater inflater;
	List<String> thumbNames;
	String thumbPath;
	String lastPath;
	UserPrefs settings;
	String issueId;
	PageViewer readerCallback;
	FragmentNavigator fragmentFinder;
	
	IssueManager pathHelper;
	
	PreviewFragment previewFragment;

	/**
	 * The PreviewFragment lookup kept here is used on every tap, so that fragment must exist
	 * first; the activity must implement PageViewer.
	 */
	public ThumbAdapter(Activity activity, List<String> thumbNames, String issueId) {
		this.activity = activity;
		readerCallback = (PageViewer) activity;
		inflater = activity.getLayoutInflater();
		this.thumbNames = thumbNames;
		this.issueId = issueId;
		settings = new UserPrefs(activity);
		fragmentFinder = new FragmentNavigator();
		pathHelper = new IssueManager();
		lastPath="";
		
		previewFragment=(PreviewFragment) fragmentFinder
				.findFragment(
						(FragmentActivity) activity,
							AppConstants.ActionKeys.previewKey);
	}

	@Override
	public int getCount() {
		return thumbNames.size();
	}

	@Override
	public Object getItem(int position) {
		// Items carry no data object and no stable id.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated and their views cached in a holder; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.thumb_item, null);
			holder = new ViewHolder();
			holder.thumbImage = (ImageView) convertView
					.findViewById(R.id.iv_thumb_item);
			holder.footerText = (TextView) convertView
					.findViewById(R.id.tv_thumb_footer);
			

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Uses the issue id from settings rather than the issueId passed in; decodeFile returns
		// null for a missing file, leaving the image blank.
		thumbPath = pathHelper.getPreviewsDir(activity)
				+ settings.getIssueId() + "/thumbs/"
				+ thumbNames.get(position);

		holder.thumbImage.setImageBitmap(BitmapFactory.decodeFile(thumbPath));
		// Position 0 is labelled 1.
		holder.footerText.setText(String.valueOf(position + 1));
		holder.thumbImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				previewFragment.onPageSelected(position);

				// A fresh lookup guards the page-number update when the fragment is no longer
				// present.
				final PreviewFragment previewFragment=(PreviewFragment) fragmentFinder
						.findFragment(
								(FragmentActivity) activity,
								AppConstants.ActionKeys.previewKey);
				
				if(previewFragment!=null)
				previewFragment.showPageNumber(position);
				
			}
		});
	
		return convertView;
	}

	/**
	 * Caches a row's views so findViewById runs once per inflated row.
	 */
	private static class ViewHolder {

		public ImageView thumbImage;
		public TextView footerText;

	}

}
