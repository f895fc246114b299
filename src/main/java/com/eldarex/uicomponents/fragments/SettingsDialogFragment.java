/*
 * Shows a menu list in an untitled dialog placed just under the activity's settings button and
 * maps each tapped row position to an action. Each tap first calls the host's showError with
 * "dialog", then positions 0 to 5 open logout or login by session.isLoggedIn, help, a
 * network-checked hideToolbar call on the host, about, the magazine and issue session update with
 * reportTrashContent, and feedback. The class also implements ViewerControl itself, but only its
 * showToolbar has a body; the tap callbacks go to the host activity cast in onAttach.
 */
package com.eldarex.uicomponents.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.eldarex.adapter.MenuAdapter;
import com.eldarex.cache.AppConstants;
import com.eldarex.callbacks.ViewerControl;
import com.eldarex.utils.database.MagazineDao;
import com.eldarex.utils.download.ImageDownloadTask;
import com.wts.highlightsgeniesmag.R;

/**
 * Implements ViewerControl as well as using the host's, so other code may call these methods on
 * the fragment.
 */
public class SettingsDialogFragment extends DialogFragment implements ViewerControl{
	Context context;
	com.eldarex.cache.FragmentNavigator navigator;
	ListView dialogList;
	View rootView;
	com.eldarex.cache.UserPrefs session;
	com.eldarex.cache.IssueManager connectivity;
	EasyTracker tracker;
	ViewerControl listener;
	View settingsAnchor;
	 com.eldarex.utils.database.MagazineDao purchaseStore;
	 
	

	@Override
	public void showToolbar() {
		// A new MagazineDao per call; the unread-issue list is passed as the single element of the
		// task's varargs array.
		MagazineDao store=new MagazineDao(context);
		new ImageDownloadTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new java.util.List[]{store.getUnreadIssues()});
	}
	@Override
	public void onAttach(Activity activity) {
		context = activity;
		listener = (ViewerControl) activity;
		session = new com.eldarex.cache.UserPrefs(activity);
		connectivity = new com.eldarex.cache.IssueManager();
		navigator = new com.eldarex.cache.FragmentNavigator();
		purchaseStore = new MagazineDao(activity);
		tracker = EasyTracker.getInstance(context);
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
			// The title feature is dropped before the layout is inflated and the dialog content is
			// set.
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
			 rootView = inflater.inflate(R.layout.custom_dialog_layout, container,false);
			 dialogList=(ListView)rootView.findViewById(R.id.dialogListview);
			 MenuAdapter menuadapter=new MenuAdapter((FragmentActivity)context);
			 dialogList.setAdapter(menuadapter);
			 dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
						// Runs for every row, before the position is examined.
						listener.showError("dialog");
						switch(pos)
						{
						case 0:
							// Row 0 chooses between the logout and login fragments by the
							// session's login state, which the host can change through those
							// dialogs.
							if(session.isLoggedIn())
							navigator.showDetailFragment((FragmentActivity) context,com.eldarex.cache.AppConstants.ActionKeys.logoutKey);
							else
								navigator.showDetailFragment((FragmentActivity) context,com.eldarex.cache.AppConstants.ActionKeys.loginKey);
							break;
						case 1:
							navigator.showDetailFragment((FragmentActivity) context,com.eldarex.cache.AppConstants.ActionKeys.helpKey);
							break;
						case 2:
							// After this row, AppConstants.isLoggedIn is false whatever it was;
							// this is a separate flag from session.isLoggedIn used in row 0.
							if(AppConstants.isLoggedIn)
								AppConstants.isLoggedIn=false;
							if (connectivity
	                                .isNetworkConnected(context)) {
								
								listener.hideToolbar();
							} else {
								navigator.showActivityAlert((FragmentActivity)context, "Warning",com.eldarex.cache.AppConstants.connectionErrorMessage);
							}	
	                   break;
						case 3:
							navigator.showDetailFragment((FragmentActivity) context,com.eldarex.cache.AppConstants.ActionKeys.aboutKey);
							break;
						case 4:
							// Stores the app magazine id through setMagazineId before the signed-in
							// check.
							session.setMagazineId(getResources().getString(R.string.app_magazine_id));
							
							  // Only for a signed-in session is the issue id set to "NONE" and
							  // reportTrashContent called with the tracker.
							  if(session.isLoggedIn())
							     {
				                    session.setIssueId("NONE");
				                    connectivity.reportTrashContent(context, tracker);
							     }
							break;
						case 5:
							navigator.showDetailFragment((FragmentActivity) context,com.eldarex.cache.AppConstants.ActionKeys.feedbackKey);
							break;
						}
			}
			 });
			 Dialog mDialog=getDialog();
			 mDialog.setCanceledOnTouchOutside(true);
			 // The host layout must contain button_settings, which anchors the popup's position.
			 settingsAnchor = getActivity().findViewById(R.id.button_settings);
		     Rect rect = new Rect();
		     settingsAnchor.getGlobalVisibleRect(rect);
		     // One dip in pixels; at density 2.0 this is 2, so a button whose left edge is at 100
		     // px puts the dialog at x = 102.
		     int xOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getActivity().getResources().getDisplayMetrics());
		     int x = rect.left + xOffset;
		     int y = rect.bottom;
		     WindowManager.LayoutParams wmlp = mDialog.getWindow().getAttributes();

		     // With TOP and LEFT gravity, x and y are measured from the top left corner, so the
		     // popup sits just below the anchor's bottom edge, from its left edge.
		     wmlp.gravity =  Gravity.TOP | Gravity.LEFT;

		     wmlp.x = x;   //x position

		     wmlp.y = y;   //y position
		    // The changed attributes take effect only once written back to the window.
		    mDialog.getWindow().setAttributes(wmlp);
			 // A transparent window background leaves only the inflated list layout visible.
			 mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			 
			 // The screen name is set before sending, so the app-view hit is recorded as "SETTINGS
			 // SCREEN".
			 tracker.set("&cd", "SETTINGS SCREEN");
			 tracker.send(MapBuilder.createAppView().build());
		return rootView;
	}	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
	}
	/**
	 * These ViewerControl methods have empty bodies, so calling them on this fragment does
	 * nothing.
	 */
	@Override
	public void showMessage(String header, String message) {
	}
	@Override
	public void showError(String error) {
		
	}
	@Override
	public void hideToolbar() {
		
		
	}
	@Override
	public void onReady() {
		
	}
	@Override
	public void onNextPage() {
		
	}
	@Override
	public void onPreviousPage() {
		
	}
	@Override
	public void setBusy(boolean on) {
		
	}
}
