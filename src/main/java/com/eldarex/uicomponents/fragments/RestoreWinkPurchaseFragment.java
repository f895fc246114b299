/*
 * Collects a winkUserId and winkPassword and starts a RestorePurchaseTask on the thread pool
 * executor with them, the session username, AppConstants.apiVersion and connectivity.buildKeyT().
 * onAttach must run first, because it creates every helper used by the view setup and the click
 * handler. onCreateView styles the dialog window by screen size, as the account dialogs do, binds
 * the two fields and the restore button, and sends an analytics screen view.
 */
package com.eldarex.uicomponents.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.eldarex.cache.AppConstants;
import com.wts.highlightsgeniesmag.R;

/**
 * The click handler casts the context to FragmentActivity, so the host must be one.
 */
public class RestoreWinkPurchaseFragment extends DialogFragment {
	private Context context;
	com.eldarex.cache.UserPrefs session;
	com.eldarex.cache.IssueManager connectivity;
	com.eldarex.cache.FragmentNavigator navigator;
	com.eldarex.cache.LoadingHelper progress;
	com.eldarex.utils.misc.Validator miscHelper;
	public EasyTracker tracker;
	/**
	 * Filled on each restore click: the two wink values from the fields, userId from
	 * session.getUsername and appKey from AppConstants.apiVersion.
	 */
	String winkUserId, userId, winkPassword, appKey;
	private View rootView;
	EditText winkUserIdField,winkPasswordField;
	Button restoreButton;

	
	public RestoreWinkPurchaseFragment() {
		// Required empty public constructor
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		session = new com.eldarex.cache.UserPrefs(activity);
		connectivity = new com.eldarex.cache.IssueManager();
		progress = new com.eldarex.cache.LoadingHelper();
		navigator = new com.eldarex.cache.FragmentNavigator();
		tracker = EasyTracker.getInstance(activity);
		miscHelper = new com.eldarex.utils.misc.Validator();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_restore_winkpurchase,container, false);

		if ((AppConstants.screenSize == "XLARGE")) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
			getDialog().setCanceledOnTouchOutside(false);
		} else {
			getDialog().getWindow().findViewById(android.R.id.title).setBackgroundResource(R.drawable.head_bitmap);
			getDialog().getWindow().setBackgroundDrawable( new ColorDrawable(getResources().getColor(android.R.color.transparent)));
			getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			((TextView) getDialog().getWindow().findViewById(android.R.id.title)).setGravity(Gravity.CENTER_VERTICAL);
			((TextView) getDialog().getWindow().findViewById(android.R.id.title)).setTypeface(com.eldarex.cache.TypefaceCache.loadTypeface(context,com.eldarex.cache.AppConstants.robotoRegularFontPath));
			// In the non-XLARGE branch the title is set on the dialog's window, which fills the
			// title view restyled just above.
			getDialog().getWindow().setTitle("Restore Wink Purchases");
		}

		winkUserIdField = (EditText) rootView.findViewById(R.id.et_winkuserID);
		winkPasswordField = (EditText) rootView.findViewById(R.id.et_winkPass);
		restoreButton=(Button)rootView.findViewById(R.id.bn_restorePurchase);

		winkUserIdField.setTypeface(com.eldarex.cache.TypefaceCache.loadTypeface(context,com.eldarex.cache.AppConstants.robotoRegularFontPath));
		winkPasswordField.setTypeface(com.eldarex.cache.TypefaceCache.loadTypeface(context,com.eldarex.cache.AppConstants.robotoRegularFontPath));
		
		restoreButton.setTypeface(com.eldarex.cache.TypefaceCache.loadTypeface(context,com.eldarex.cache.AppConstants.robotoBoldFontPath));

		restoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// show progress indicator
				progress.showLoading(context);

				// Loading is shown before the network check; each rejecting branch hides it, and
				// the branch that starts the task leaves it showing.
				if (connectivity.isNetworkConnected(context)) {
					// The input is not trimmed, so a value of only spaces passes the empty checks
					// below.
					winkUserId = winkUserIdField.getText().toString();
					winkPassword = winkPasswordField.getText().toString();
					userId = session.getUsername();
					appKey = AppConstants.apiVersion;
					
						// The user ID is checked first, so with both fields empty only the WinkID
						// message appears and focus goes to the ID field.
						if(!winkUserId.equals(""))
						{
							if(!winkPassword.equals("")){
							new com.eldarex.utils.account.RestorePurchaseTask(
									context, userId, winkUserId,winkPassword, appKey, connectivity.buildKeyT()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}else{
							winkPasswordField.requestFocus();
							progress.hideLoading();
							navigator.showActivityAlert((FragmentActivity)context, "Warning","Plesae enter valid Password.");
						}
						}else{
							winkUserIdField.requestFocus();
							progress.hideLoading();
							navigator.showActivityAlert((FragmentActivity)context, "Warning","Plesae enter valid WinkID.");
						}

				} else {
					progress.hideLoading();
					navigator.showActivityAlert((FragmentActivity)context, "Warning","Unable to connect with server. Please try later.");
				}
			}
		});

		// The screen name goes on the tracker before the app-view hit, so the hit is recorded as
		// "RESTORE WINK PURCHASE SCREEN".
		tracker.set("&cd", "RESTORE WINK PURCHASE SCREEN");
 	    tracker.send(MapBuilder.createAppView().build());
		return rootView;
	}
}
