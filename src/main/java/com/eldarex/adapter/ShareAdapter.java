/*
 * Supplies three share rows, each an icon and a label taken at the same position from two parallel
 * arrays, and inflates a row only when no recycled view is given.
 */
package com.eldarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarex.cache.UserPrefs;
import com.wts.highlightsgeniesmag.R;

public class ShareAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;
	/**
	 * getCount reads labels.length, so icons must be at least as long and in the same order, or
	 * getView throws ArrayIndexOutOfBoundsException.
	 */
	private String labels[] = { "Facebook", "Twitter", "Email" };
	private ImageView iconView;
	private int icons[] = { R.drawable.fb, R.drawable.twitt, R.drawable.email };
	private TextView labelView;

	private UserPrefs preferences;

	public ShareAdapter(Context context) {
		this.context = context;
        preferences=new UserPrefs(context);

	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			this.inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.listview_share_item, null);
		}

		iconView = (ImageView) view
				.findViewById(R.id.list_item_share_imageview);
		labelView = (TextView) view
				.findViewById(R.id.listview_share_item_text);

		// Position 0 binds fb with "Facebook", 1 binds twitt with "Twitter", and 2 binds email
		// with "Email".
		iconView.setImageResource(icons[position]);
		labelView.setText(labels[position]);

		return view;
	}

}
