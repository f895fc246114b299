/*
 * Shows the magazine's subscriptions in a list inside a dialog and records a screen view in Google
 * Analytics. onAttach sets up the helpers, and onCreateView styles the dialog window by screen
 * size class, loads the subscription records for the app's magazine id through MagazineDao and
 * fills a SubscribeAdapter. When no subscriptions come back, the list gets a fixed height so the
 * dialog keeps a usable size. The host activity must implement ViewerControl.
 */
package com.eldarex.uicomponents.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.eldarex.adapter.SubscribeAdapter;
import com.eldarex.cache.AppConstants;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.StringRecord;
import com.eldarex.cache.TypefaceCache;
import com.eldarex.cache.UserPrefs;
import com.eldarex.callbacks.ViewerControl;
import com.eldarex.utils.database.MagazineDao;
import com.wts.highlightsgeniesmag.R;

import java.util.List;

public class SubscriptionFragment extends  DialogFragment {
	Context context;
	private View rootView;
	FragmentNavigator navigator;
	IssueManager helper;
	UserPrefs store;
	RelativeLayout.LayoutParams layoutParams;
    MagazineDao issueRepository;
    ListView listView;
    TextView subscribeText;
	SubscribeAdapter adapter;
	List<StringRecord> subscriptions;
	ViewerControl callbacks;
	EasyTracker tracker;

	/**
	 * Must run before onCreateView, since the DAO, preferences, helpers and tracker created here
	 * are used there. The ViewerControl cast throws if the activity does not implement it.
	 */
	@Override
	public void onAttach(Activity activity) {
		context = activity;
		store = new UserPrefs(activity);
		callbacks = (ViewerControl) activity;
		helper = new IssueManager();
        navigator = new FragmentNavigator();
        issueRepository = new MagazineDao(activity);
		tracker=EasyTracker.getInstance(context);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_subscription, container,
				false);
		// == compares references, not contents. This branch is taken only when screenSize holds
		// the same string instance as the literal.
		if(AppConstants.screenSize=="XLARGE")
		{
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(false);
		}
		else
		{
			// On screens not tagged XLARGE, the dialog keeps its title bar. The title gets a
			// bitmap background, Roboto text and the caption "Subscription", on a see-through
			// window.
			getDialog()
			.getWindow()
			.findViewById(android.R.id.title)
			.setBackgroundResource(
					R.drawable.head_bitmap);
	getDialog()
			.getWindow()
			.setBackgroundDrawable(
					new ColorDrawable(
							getResources().getColor(android.R.color.transparent)));
	// Full screen like the shelf behind it, so the status bar stays hidden while the dialog shows.
	getDialog().getWindow()
		  .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	// Full width and content height, so the window spans the screen and grows with the list.
	getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	((TextView)getDialog().getWindow().findViewById(android.R.id.title)).setGravity(Gravity.CENTER_VERTICAL);
	((TextView)getDialog().getWindow().findViewById(android.R.id.title)).setTypeface(TypefaceCache.loadTypeface(context,
			AppConstants.robotoRegularFontPath));
	getDialog().setTitle("Subscription");
		}
		listView = (ListView) rootView.findViewById(R.id.lv_subscribe_list);
        subscribeText = (TextView) rootView.findViewById(R.id.tv_subscribe_text);

         adapter = new SubscribeAdapter(context);
        listView.setAdapter(adapter);
        subscribeText.setTypeface(TypefaceCache.loadTypeface(
				context, AppConstants.robotoRegularFontPath));

        // Subscriptions are looked up by the magazine id stored in the app's string resources.
        subscriptions = issueRepository.getSubscriptions(getActivity().getResources().getString(R.string.app_magazine_id));
        if (subscriptions == null || subscriptions.size() == 0) {

        	// The height is in raw pixels: 500 when the helper reports a width above 640,
        	// otherwise 300. A 720-wide screen gets 500.
        	if(helper.getScreenWidth(context)>640)
    		{
    			layoutParams = new RelativeLayout.LayoutParams(
    					LayoutParams.MATCH_PARENT, 500);	
    		}
    		else
    		{
    			layoutParams = new RelativeLayout.LayoutParams(
    					LayoutParams.MATCH_PARENT, 300);	
    		}

			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;

			listView.setLayoutParams(layoutParams);
        }
		// The screen name is set on the tracker before the app-view hit is sent, so the hit
		// carries that name.
		tracker.set("&cd","SUBSCRIPTION SCREEN");
		tracker.send(MapBuilder.createAppView().build());
		return rootView;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
	}
}
