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
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.eldarex.cache.AppConstants;
import com.eldarex.cache.AppUtils;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.TypefaceCache;
import com.eldarex.cache.UserPrefs;
import com.wts.highlightsgeniesmag.R;

/**
 * A fragment which displays the About information.
 */
public class AboutUsFragment extends DialogFragment {

    private Context context;
    UserPrefs session;
    IssueManager helper;
    FragmentNavigator dialogFactory;

    private View rootView;
    TextView copyrightsText, poweredText, versionText;
    public EasyTracker tracker;

    @Override
    public void onAttach(Activity activity) {

        context = activity;
        session = new UserPrefs(activity);
        helper = new IssueManager();
        dialogFactory = new FragmentNavigator();
        // Fetched here so the tracker exists when onCreateView sends the screen view.
        tracker = EasyTracker.getInstance(activity);

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about_us, container, false);


        // Reference comparison (==) rather than equals, so this branch is taken only when
        // screenSize holds the same String instance as the literal.
        if (AppConstants.screenSize == "XLARGE") {
            // Removing the title works at this point because DialogFragment sets the dialog's
            // content only after onCreateView returns.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
        } else {
            // On other screen sizes the built-in title bar is kept and restyled with a bitmap
            // background, on a transparent, full-width window.
            getDialog().getWindow().findViewById(android.R.id.title).setBackgroundResource(R.drawable.head_bitmap);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            // Full screen like the shelf behind it, so the status bar stays hidden while the dialog shows.
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // MATCH_PARENT width with WRAP_CONTENT height stretches the dialog across the screen
            // while keeping it only as tall as its content.
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            TextView tv = (TextView) getDialog().getWindow().findViewById(android.R.id.title);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoRegularFontPath));
            getDialog().getWindow().setTitle("About Us");

        }

        copyrightsText = (TextView) rootView.findViewById(R.id.tv_copyrights);
        poweredText = (TextView) rootView.findViewById(R.id.tv_powered);
        versionText = (TextView) rootView.findViewById(R.id.tv_version);

        copyrightsText.setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoLightFontPath));
        poweredText.setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoLightFontPath));
        versionText.setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoLightFontPath));
        // The label is the literal prefix "Version " followed by whatever AppUtils.getAppVersion
        // returns for the host activity.
        versionText.setText("Version " + AppUtils.getAppVersion(getActivity()));
        // &cd is the Measurement Protocol screen-name field. Setting it before send makes this
        // app-view hit, and any later hits from the same tracker, carry that name.
        tracker.set("&cd", "ABOUT US SCREEN");
        tracker.send(MapBuilder.createAppView().build());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing typefaces and the background callback drops references from views to shared
        // objects. Nulling rootView lets the destroyed hierarchy be collected while the fragment
        // instance lives on.
        copyrightsText.setTypeface(null);
        poweredText.setTypeface(null);
        rootView.getBackground().setCallback(null);
        rootView = null;
    }

}
