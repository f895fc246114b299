/*
 * Shows help as a dialog that loads a bundled HTML page into a WebView. It uses the same styled
 * title bar as the other dialogs and sends an analytics screen view whenever the view is created.
 */
package com.eldarex.uicomponents.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.eldarex.cache.AppConstants;
import com.eldarex.cache.TypefaceCache;
import com.wts.highlightsgeniesmag.R;

// Initialization of Help Window
public class HelpFragment extends DialogFragment {

    Context context;
    LinearLayout helpLayout;
    private View rootView;
    EasyTracker tracker;

    public WebView helpWebView;

    @Override
    public void onAttach(Activity activity) {
        // The tracker is fetched after super.onAttach, using the activity stored just before.
        context = activity; super.onAttach(activity); 
        tracker = EasyTracker.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_help, container, false);
        helpLayout = (LinearLayout) rootView.findViewById(R.id.help_layout);

        // There is no screen-size branch here, so the title bar is styled the same way on every
        // device.
        getDialog().getWindow().findViewById(android.R.id.title).setBackgroundResource(R.drawable.head_bitmap);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(android.R.color.transparent)));
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        ((TextView) getDialog().getWindow().findViewById(android.R.id.title)).setGravity(Gravity.CENTER_VERTICAL);
        ((TextView) getDialog().getWindow().findViewById(android.R.id.title)).setTypeface(TypefaceCache.loadTypeface(context,
                AppConstants.robotoRegularFontPath));
        getDialog().setTitle("Help");

        helpWebView = (WebView)rootView.findViewById(R.id.help_webview);	
        helpWebView.loadUrl("file:///android_asset/files_help/help_design.html");
        helpWebView.setVerticalScrollBarEnabled(false);

        helpWebView.getSettings();
        // A transparent WebView lets the window's transparent background and the layout behind it
        // show through.
        helpWebView.setBackgroundColor(Color.TRANSPARENT);

        tracker.set("&cd", "HELP SCREEN");
        tracker.send(MapBuilder.createAppView().build());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on help_layout having a background drawable, whose callback is detached before
        // rootView is dropped.
        helpLayout.getBackground().setCallback(null);
        rootView = null;
    }
}
