/*
 * Shows the signed-in account and offers log out, change password and restore purchase, all routed
 * through this fragment's single onClick. onAttach builds every helper and must run before
 * onCreateView, which styles the dialog window like the login dialog, chooses which buttons and
 * labels show from session.isRememberMe, and registers the fragment as click listener. Two flags,
 * logoutRequested and changePasswordPending, are shared across clicks: while the network is up,
 * once one of those two actions has started, the other button does nothing. The logout steps run
 * only after the dialog built in confirmLogout is accepted.
 */
package com.eldarex.uicomponents.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.eldarex.cache.AppConstants;
import com.eldarex.callbacks.ViewerControl;
import com.eldarex.utils.database.MagazineDao;
import com.wts.highlightsgeniesmag.R;

/**
 * One onClick serves three buttons and tells them apart by view id.
 */
public class LogoutFragment extends DialogFragment implements OnClickListener {
    /**
     * Set by a logout click, cleared when offline or when the confirmation is declined; while
     * true, change password does nothing.
     */
    boolean logoutRequested = false;
    /**
     * Set by a change password click and cleared only in its offline branch; while true, logout
     * does nothing.
     */
    boolean changePasswordPending = false;
    Context context;
    com.eldarex.cache.UserPrefs session;
    ViewerControl listener;
    EasyTracker tracker;
    TextView usernameLabel, currentLabel,facebookLabel, winkUserLabel;
    Button logoutButton, changePasswordButton,restorePurchaseButton;
    com.eldarex.cache.IssueManager connectivity;
    com.eldarex.cache.FragmentNavigator navigator;
    MagazineDao purchaseStore;

    /**
     * Rebuilt on each restore click, so it refers to the most recent warning dialog.
     */
    public AlertDialog restoreWarningDialog;
    private View rootView;

    public LogoutFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        session = new com.eldarex.cache.UserPrefs(activity);
        listener = (ViewerControl) activity;
        connectivity = new com.eldarex.cache.IssueManager();
        navigator = new com.eldarex.cache.FragmentNavigator();
        // Each attach builds a new MagazineDao bound to the activity; confirmLogout writes to it.
        purchaseStore = new MagazineDao(activity);
        tracker = EasyTracker.getInstance(context);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_logout, container, false);

        // Same window setup as the login dialog: no title on XLARGE, otherwise a restyled
        // full-width "Account" title bar.
        if ((AppConstants.screenSize == "XLARGE")) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
        } else {
            getDialog().getWindow().findViewById(android.R.id.title)
                    .setBackgroundResource(R.drawable.head_bitmap);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            ((TextView) getDialog().getWindow().findViewById(android.R.id.title))
                    .setGravity(Gravity.CENTER_VERTICAL);
            ((TextView) getDialog().getWindow().findViewById(android.R.id.title)).setTypeface(com.eldarex.cache.TypefaceCache.loadTypeface(
                    context,
                    com.eldarex.cache.AppConstants.robotoRegularFontPath));
            getDialog().setTitle("Account");
        }

        usernameLabel = (TextView) rootView.findViewById(R.id.tv_logout_username);
        
        changePasswordButton = (Button) rootView.findViewById(R.id.b_change_password);
        logoutButton = (Button) rootView.findViewById(R.id.b_logout_logout);
        restorePurchaseButton=(Button)rootView.findViewById(R.id.b_restorePurchase);
        currentLabel= (TextView)rootView.findViewById(R.id.tv_logout_currently);
        
        facebookLabel= (TextView)rootView.findViewById(R.id.tv_Facebook);
        winkUserLabel= (TextView)rootView.findViewById(R.id.tv_WinkUser);

        // The label text is replaced again below, and the branch on isRememberMe sets its final
        // value.
        usernameLabel.setText(session.getUsername());
        currentLabel.setTypeface(com.eldarex.cache.TypefaceCache.loadTypeface(context,com.eldarex.cache.AppConstants.robotoLightFontPath));
        usernameLabel.setTypeface(com.eldarex.cache.TypefaceCache.loadTypeface(context,
                com.eldarex.cache.AppConstants.robotoRegularFontPath));
        logoutButton.setTypeface(com.eldarex.cache.TypefaceCache
                .loadTypeface(context, com.eldarex.cache.AppConstants.robotoBoldFontPath));
        changePasswordButton.setTypeface(com.eldarex.cache.TypefaceCache
                .loadTypeface(context, com.eldarex.cache.AppConstants.robotoBoldFontPath));
        restorePurchaseButton.setTypeface(com.eldarex.cache.TypefaceCache
                .loadTypeface(context, com.eldarex.cache.AppConstants.robotoBoldFontPath));
        
        facebookLabel.setTypeface(com.eldarex.cache.TypefaceCache.loadTypeface(context,
                com.eldarex.cache.AppConstants.robotoRegularFontPath));
        winkUserLabel.setTypeface(com.eldarex.cache.TypefaceCache.loadTypeface(context,
                com.eldarex.cache.AppConstants.robotoRegularFontPath));
        
        usernameLabel.setText(session.getUsername());
        // Remember-me accounts show "ID :  " plus the Facebook email with restore purchase and
        // without change password; others show "ID :  " plus the username with change password and
        // without restore or the Facebook label.
        if (session.isRememberMe()) {
        	usernameLabel.setText("ID :  "+session.getFacebookEmail());
        	changePasswordButton.setVisibility(View.GONE);
        	winkUserLabel.setVisibility(View.GONE);
            restorePurchaseButton.setVisibility(View.VISIBLE);
            
        } else {
        	usernameLabel.setText("ID :  "+session.getUsername());
            changePasswordButton.setVisibility(View.VISIBLE);
            facebookLabel.setVisibility(View.GONE);
            restorePurchaseButton.setVisibility(View.GONE);
	   }

        // The buttons share this fragment as their listener, so their ids must match the cases in
        // onClick.
        logoutButton.setOnClickListener(this);
        restorePurchaseButton.setOnClickListener(this);
        changePasswordButton.setOnClickListener(this);
        tracker.set("&cd", "LOGOUT SCREEN");
        tracker.send(MapBuilder.createAppView().build());
        return rootView;
    }

  
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_change_password:
                // show change password fragment
                changePasswordPending = true;
                if (connectivity.isNetworkConnected(context)) {
                    if (!logoutRequested) {
                        navigator.showDetailFragment((FragmentActivity)context, com.eldarex.cache.AppConstants.ActionKeys.changePasswordKey);
                        // The logout dialog is removed right after the change password fragment is
                        // requested, so the two do not stay open together.
                        navigator.removeFragment((FragmentActivity)context, com.eldarex.cache.AppConstants.ActionKeys.logoutKey);
                    }
                } else {
                    changePasswordPending = false;
                    navigator.showActivityAlert((FragmentActivity)context, "Warning",
                            "Unable to connect with server. Please try later.");
                }
                break;

            case R.id.b_logout_logout:
                // try and log out user
                logoutRequested = true;
                // Offline, the flag is cleared again so a later attempt is not blocked; online,
                // confirmation is skipped if change password was started first.
                if (connectivity.isNetworkConnected(context)) {
                    if (!changePasswordPending) {
                        confirmLogout();
                    }
                } else {
                    logoutRequested = false;
                    navigator.showActivityAlert((FragmentActivity)context, "Warning",
                            "Unable to connect with server. Please try later.");
                }

                break;
                // Restore needs the network, then asks for confirmation; only OK opens the restore
                // purchase fragment.
                case R.id.b_restorePurchase:
            		if (connectivity.isNetworkConnected(context)) {
            			String warningMsg=getResources().getString(R.string.app_restore_warning);
            			
            			restoreWarningDialog = new AlertDialog.Builder(context).create();
            			restoreWarningDialog.setTitle("Warning");
            			restoreWarningDialog.setMessage(warningMsg);
            			restoreWarningDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener(){
            				  public void onClick(DialogInterface dialog,int which)
            				  {
            				      dialog.dismiss();
            				      // The warning is dismissed before the restore fragment is
            				      // requested.
            				      navigator.showDetailFragment((FragmentActivity)context, com.eldarex.cache.AppConstants.ActionKeys.restorePurchaseKey);
            				  }
            				});
            				
            			// CANCEL has an empty handler, so only the dialog's own button dismissal
            			// happens.
            			restoreWarningDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener(){
           				  public void onClick(DialogInterface dialog,int which)
           				  {
           				  }
           				});
            				restoreWarningDialog.show();
                    } else {
                    	navigator.showActivityAlert((FragmentActivity)context, "Warning",
                             "Unable to connect with server. Please try later.");
                    }
                    break;

        }
        
        
    }

    /**
     * Asks for confirmation. On yes, credentials are cleared and remember-me turned off before the
     * listener and purchase store run. getCountryCode is therefore read after clearCredentials.
     */
    private void confirmLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Log out");
        builder.setMessage("Are you sure you want to logout?");
        builder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    // The listener's onNextPage runs after the session changes, then the purchase
                    // store update and removal of this dialog, and onReady comes last.
                    public void onClick(DialogInterface dialog, int which) {
                        // perform logout sequence
                        session.clearCredentials();
                        session.setRememberMe(false);
                        
                        listener.onNextPage();
                        purchaseStore.setAllStatus(session.getCountryCode());
                        navigator.removeFragment((FragmentActivity)context, com.eldarex.cache.AppConstants.ActionKeys.logoutKey);
                        listener.onReady();
                    }
                });

        builder.setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining unblocks change password and lets a later logout click ask
                        // again.
                        logoutRequested = false;
                    }
                });

        // setIcon returns the builder, so show() both builds and displays the dialog.
        builder.setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    @Override
    public void onDestroyView() {
        // Cleanup covers only some labels and the logout button listener; the other widgets keep
        // their typefaces and listeners.
        super.onDestroyView();

        // clear view resources and avoid memory leaks
        usernameLabel.setTypeface(null);
        currentLabel.setTypeface(null);
        logoutButton.setTypeface(null);
        logoutButton.setOnClickListener(null);
        rootView = null;
    }

}
