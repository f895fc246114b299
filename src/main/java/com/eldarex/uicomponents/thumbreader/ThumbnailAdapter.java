/*
 * Feeds page thumbnails to a list-style view, one row per entry in the supplied list, each showing
 * the page image and its 1-based page number. getView binds each row's ImageView to a key in
 * visibleImages, and both the PageCache progress listener and updateThumb use those keys to swap
 * in a page's bitmap once it is available. Position 0 may be bound to several views at once, so it
 * gets keys at or below zero while every other position uses its own index. recycle empties both
 * the cache and the key map, after which refreshes find no views to update.
 */
package com.eldarex.uicomponents.thumbreader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarex.cache.IssueManager;
import com.eldarex.cache.PageCache;
import com.eldarex.cache.UserPrefs;
import com.eldarex.data.MagazineContentReader;
import com.wts.highlightsgeniesmag.R;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Adapter class for the thumbnail image view.
 */
public class ThumbnailAdapter extends BaseAdapter {
	LayoutInflater inflater;
	MagazineContentReader contentReader;
	List<String> items;
	String magazineId;
	PageCache bitmapCache;
	/**
	 * Maps a row key to the ImageView currently showing it; keys at or below zero all belong to
	 * page 0, and positive keys equal the page position.
	 */
	HashMap<Integer, ImageView> visibleImages;
	UserPrefs settings;
	IssueManager storage;
	Activity activity;
	String placeholder;

	@SuppressLint("UseSparseArrays")
	public ThumbnailAdapter(Activity act, List<String> thumbnails,
			String magazineId) {
		activity = act;
		inflater = act.getLayoutInflater();
		items = thumbnails;
		this.magazineId = magazineId;
		settings = new UserPrefs(act);
		storage = new IssueManager();
		placeholder = "";
		contentReader = new MagazineContentReader(act);
		visibleImages = new HashMap<Integer, ImageView>();
		Bitmap coverPlaceholder = BitmapFactory.decodeResource(
				act.getResources(), R.drawable.cover_thumb);
		// The listener gets a page index; for page 0 it repaints every view keyed at or below
		// zero, and for any other page only the view under that exact key, if one is bound.
		bitmapCache = new PageCache("100", "100", coverPlaceholder,
				new PageCache.ProgressListener() {
					@Override
					public void onProgress(int newPage) {
						if (visibleImages != null && newPage == 0) {

							Set<Integer> keys = visibleImages.keySet();
							for (Integer i : keys) {
								if (i <= 0) {
									ImageView view = visibleImages
											.get(i);
									// Cache key, file path and tag follow the same scheme as
									// getView, so page 0 asks for "thumb1" and bitmap1.jpg.
									view.setImageBitmap(bitmapCache.getBitmap(
											"thumb" + (newPage + 1),
											getThumbPath(newPage),
											"" + newPage));
									view.invalidate();
								}
							}
						} else if (visibleImages != null
								&& visibleImages.containsKey(newPage)) {
							ImageView view = visibleImages.get(newPage);
							view.setImageBitmap(bitmapCache.getBitmap("thumb"
									+ (newPage + 1), getThumbPath(newPage), ""
									+ newPage));
							view.invalidate();
						}
					}
				});
	}

	/**
	 * Releases the cached thumbnails and the tracked image views.
	 */
	public void recycle() {
		if (bitmapCache != null)
			bitmapCache.clear();
		if (visibleImages != null)
			visibleImages.clear();
	}

	/**
	 * Refresh thumbnail item in offline mode.
	 */
	public void updateThumb(int pageNum) {
		Log.d("@@@@", "refreshItemOffline first position:" + pageNum);
		// Repeats the listener's lookup for a page index supplied by the caller.
		if (visibleImages != null && pageNum == 0) {
			Set<Integer> keys = visibleImages.keySet();
			for (Integer i : keys) {
				if (i <= 0) {
					Log.d("@@@@",
							"refreshItemOffline key:" + i + " position:"
									+ pageNum);
					ImageView view = visibleImages.get(i);
					view.setImageBitmap(bitmapCache.getBitmap("thumb"
							+ (pageNum + 1), getThumbPath(pageNum),
							"" + pageNum));
					view.invalidate();
				}
			}
		} else if (visibleImages != null && visibleImages.containsKey(pageNum)) {
			Log.d("@@@@", "refreshItemOffline else if position:" + pageNum);
			ImageView view = visibleImages.get(pageNum);
			view.setImageBitmap(bitmapCache.getBitmap("thumb" + (pageNum + 1),
					getThumbPath(pageNum), "" + pageNum));
			view.invalidate();
		}
	}
	
	/**
	 * Builds the file name from the page index plus one, under the issue id read from UserPrefs
	 * rather than magazineId; page 4 gives <issues dir><issue>/bitmap5.jpg.
	 */
	public String getThumbPath(int pageNum) {
		return IssueManager.getIssuesDir(activity) + settings.getIssueId()
				+ "/bitmap" + (pageNum + 1) + ".jpg";
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is just the position, boxed.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.thumb_item, null);
			// Creates a ViewHolder and store references to the two children
			// views
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_thumb_item);
			holder.footerView = (TextView) convertView
					.findViewById(R.id.tv_thumb_footer);
			if (position == 0) {
				int key = 0;
				while (visibleImages.containsKey(key)) {
					key--;
				}
				holder.position = key;

			} else {
				holder.position = position;
			}
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextView
			// and the ImageView.
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.
		visibleImages.remove(holder.position);

		// Position 0 takes the first free key at or below zero
		if (position == 0) {
			// Example: with keys 0 and -1 taken, the loop stops at -2, so each view bound to page
			// 0 keeps its own entry.
			int key = 0;
			while (visibleImages.containsKey(key)) {
				key--;
			}
			holder.position = key;
		} else {
			holder.position = position;
		}
		visibleImages.put(holder.position, holder.imageView);

		// Whatever the cache returns now is shown; when the file becomes ready later, the listener
		// repaints this view through its key.
		holder.imageView.setImageBitmap(bitmapCache.getBitmap("thumb"
				+ (position + 1), getThumbPath(position), position + ""));
		holder.footerView.setText(String.valueOf((position + 1)));
		return convertView;
	}

	private static class ViewHolder {
		public ImageView imageView;
		public TextView footerView;
		/**
		 * Zero or negative when the row shows page 0.
		 */
		public int position; // Key in hash

	}
}
