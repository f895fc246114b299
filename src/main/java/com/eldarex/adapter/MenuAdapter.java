/*
 * Supplies a six-entry menu in which each row is a label and an icon, looked up by position in
 * parallel arrays. getView takes the icon from loginIcons when UserPrefs reports a logged-in user
 * and from icons otherwise. The check is repeated on every bind, so redrawn rows follow the
 * current login state.
 */
package com.eldarex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarex.cache.UserPrefs;
import com.wts.highlightsgeniesmag.R;

public class MenuAdapter extends BaseAdapter {

	/**
	 * labels, icons and loginIcons share one index, and getCount uses labels.length, so all three
	 * must keep the same order and at least six entries.
	 */
	private String[] labels = { "Account", "Help", "Sync", "About Us",
			"Trash Content", "Problems/Feedback" };
	private int[] icons = { R.drawable.logout_icn, R.drawable.help_icn, R.drawable.sync_icn,R.drawable.about_icn,R.drawable.trash_icn,R.drawable.feedbk_icn };
    /**
     * Only the first entry differs from icons; for example, position 2 yields sync_icn whether or
     * not the user is logged in.
     */
    private int[] loginIcons = { R.drawable.login_icn, R.drawable.help_icn, R.drawable.sync_icn,R.drawable.about_icn,R.drawable.trash_icn,R.drawable.feedbk_icn };

	private Context context;
	private LayoutInflater inflater;
	private ImageView iconView;
	private TextView labelView;
	private Drawable iconDrawable;
    private UserPrefs preferences;

	public MenuAdapter(Context context) {
		this.context = context;
        preferences=new UserPrefs(context);
	}

	@Override
	public int getCount() {
		return this.labels.length;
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
	public View getView(int position, View view, ViewGroup viewgroup) {

		if (view == null) {
			this.inflater = LayoutInflater.from(this.context);
			view = this.inflater.inflate(R.layout.listview_item, null);
		}
		iconView = (ImageView) view.findViewById(R.id.list_item_imageview);
		labelView = (TextView) view.findViewById(R.id.listview_item_text);
		// The icon set depends on the login state
		Resources resources;
		int iconId;
        // Both branches read from the same Resources; only the array consulted changes.
        if(preferences.isLoggedIn()) {
            resources = context.getResources();
            iconId = loginIcons[position];
        } else {
            resources = context.getResources();
            iconId = icons[position];
        }
		iconDrawable = resources.getDrawable(iconId);

		iconView.setImageDrawable(iconDrawable);
		labelView.setText(labels[position]);

		return view;
	}

}
