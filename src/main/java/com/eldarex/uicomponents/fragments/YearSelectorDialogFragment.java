/*
 * Lists the years that have stored issues in a popup placed under the year button. Tapping a year
 * saves it as the issue title, tells the host through ContentCallback, and reloads the issue list
 * for that year through IssueManager. onAttach must run first to set up the DAO, preferences and
 * callback. When the DAO returns no years, the popup still opens but the list stays empty and has
 * no click handling.
 */
package com.eldarex.uicomponents.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.IssueItem;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.UserPrefs;
import com.eldarex.callbacks.ContentCallback;
import com.eldarex.utils.database.MagazineDao;
import com.wts.highlightsgeniesmag.R;

import java.util.List;

public class YearSelectorDialogFragment extends DialogFragment {
	Context context;
	MagazineDao repository;
	public IssueManager issueManager;
	UserPrefs store;
	ContentCallback callbacks;
	ListView listView;
	View rootView,anchorView;
	String[] yearLabels;
	DialogFragment thisFragment;
	List<String> years;
	public YearSelectorDialogFragment() {
		
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		issueManager = new IssueManager();
		store = new UserPrefs(context);
		// Kept so the anonymous click listener can dismiss this fragment.
		thisFragment=this;
		callbacks = (ContentCallback) activity;
		repository = new MagazineDao(context);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootView = inflater.inflate(R.layout.fragment_yearselector, container, false);
		listView = (ListView) rootView.findViewById(R.id.listView_yearselector);
		
		
		 // The same list backs the labels and the click lookup, so a position maps directly to a
		 // year string.
		 years= repository.getYears();
		 
			if (years.size() > 0) {
				// ArrayAdapter is given an array here, so the years are copied into yearLabels in
				// the same order.
				yearLabels = new String[years.size()];
				
				for (int i = 0; i < years.size(); i++) {
					yearLabels[i] = years.get(i);
				}
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				        R.layout.yearsel_lv_item,yearLabels);
		
				
				listView.setAdapter(adapter);
			
				
				listView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						
						// The popup closes first, and the selection work below still runs.
						thisFragment.dismiss();
						// isLoggedIn is used as a one-time flag: the first pick after it is set
						// triggers onLoad, then it is cleared.
						if(AppConstants.isLoggedIn )
	       				 {
	           				 callbacks.onLoad(); 
	           				AppConstants.isLoggedIn=false;
	       				 }
						
						if (years.size() > 0) {
							
							store.setIssueTitle(years.get(position));
						}
						
						repository = new MagazineDao(context);
						callbacks.onItemSelected(years.get(position));
						// A null month asks for the issues of the whole year.
						List<IssueItem> issueList = repository.getIssuesByYearMonth(
								years.get(position), null);
						issueManager.refreshIssueList(issueList, context);					
					}

				});
			}
			
		
		Dialog dialog = getDialog();
		dialog.setCanceledOnTouchOutside(true);

		 // The host layout must contain button_yearselector, because its visible rectangle sets
		 // the popup position.
		 anchorView=this.getActivity()
				.findViewById(R.id.button_yearselector);
		 Rect displayRectangle = new Rect();
		 anchorView.getGlobalVisibleRect(displayRectangle); //Will give you anchor co-ordinates
		 
		 int widthAdd=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1,this.getActivity().getResources().getDisplayMetrics()) ;
		 
		 // One dp converted to pixels is added to the anchor's left edge, so at density 1.5 (1 px)
		 // a left edge at 40 gives x = 41. y is the anchor's bottom edge.
		 int xOffset =displayRectangle.left+widthAdd;   
		 int yOffset= displayRectangle.bottom;
		 WindowManager.LayoutParams wmlp =
		 dialog.getWindow().getAttributes();
		 
		 wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		 
		 wmlp.x = xOffset;
		 wmlp.y = yOffset;
		 
		 dialog.getWindow().setAttributes(wmlp);
		
		// The colour int 1 has an alpha byte of 0, so the window background is fully transparent.
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(1));
		return rootView;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
	}
}
