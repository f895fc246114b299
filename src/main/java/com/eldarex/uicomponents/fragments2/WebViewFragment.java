/*
 * Shows a web page or an embedded video in a WebView over the reader, with a close button that
 * removes the fragment by its key. The URL comes from the PageViewer host's image URI, or from
 * saved state when the view is recreated. A URL holding the marker "+-+-+" is wrapped in an iframe
 * page, and any other URL is loaded directly. While the view exists, the reader's header is hidden
 * and its current page set invisible; onDestroyView makes the page visible again. The instance is
 * retained across configuration changes, and the WebView pauses and resumes with the fragment.
 */
package com.eldarex.uicomponents.fragments2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.eldarex.cache.AppConstants;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.cache.TypefaceCache;
import com.eldarex.cache.UserPrefs;
import com.eldarex.callbacks.PageViewer;
import com.eldarex.screens.ReaderActivity;
import com.wts.highlightsgeniesmag.R;

import java.util.regex.Pattern;

@SuppressLint("SetJavaScriptEnabled") public class WebViewFragment extends Fragment {
    Button closeButton;
    TextView titleText;
    WebView webView;
    String url = "";
    FragmentNavigator helper;
    UserPrefs settings;
    IssueManager appHelper;
    PageViewer readerCallback;
    LoadingHelper loadingIndicator;
    ProgressBar progressBar;
    public EasyTracker tracker;
    private View rootView;
    @Override
    public void onAttach(final Activity activity) {
        settings = new UserPrefs(activity);
        appHelper = new IssueManager();
        helper = new FragmentNavigator();
        tracker = EasyTracker.getInstance(activity);
        readerCallback = (PageViewer) activity;
        loadingIndicator = new LoadingHelper();
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields, including url, across rotation. onAttach still
        // runs with each new activity, so readerCallback points at the current host.
        setRetainInstance(true);
    }

    // Wraps the part before "+-+-+" in an embedded video page; returns "" when the marker is absent.
    public String buildEmbedHtml(String url) {

        String html = "";
        String[] elements = url.split(Pattern.quote("+-+-+"));
        if (elements.length > 1) {
            String embedHtml = "<!doctype html><html><head><meta charset=\"utf-8\"><title>Page_1</title>" +
                    "<!-- <link href=\"css/basic_styles.css\" rel=\"stylesheet\" type=\"text/css\"> -->" +
                    "</head><style type=\"text/css\">\t*{margin: 0; padding: 0;}" +
                    "</style><body bgcolor=\"#2d2828\">    <div class=\"video_bg\" style=\"width: 100%; height:100%;\">" +
                    "    \t<iframe width=\"100%\" height=\"60%;\" style=\"margin-top:20%;\" src=\"WINK_YOUTUBE_URL\" frameborder=\"0\" allowfullscreen></iframe>" +
                    "    </div></body></html>";

            html = embedHtml.replace("WINK_YOUTUBE_URL", elements[0]);
        }
        return html;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(ReaderActivity.headerLayout != null){ReaderActivity.headerLayout.setVisibility(View.GONE);}
        // url stays "" when there is no host or no image URI.
        if(readerCallback != null && readerCallback.getImageUri() != null) url = readerCallback.getImageUri().toString();
        // On first creation savedInstanceState is null. The resulting exception is caught, and the
        // host URL is kept. After recreation, the saved url replaces it.
        try {url = savedInstanceState.getString("url");} catch (Exception ex) {ex.printStackTrace();}
        rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        // The host receives a visibility constant. The paired VISIBLE call is in onDestroyView.
        if(readerCallback != null){readerCallback.setCurrentPage(View.INVISIBLE);}
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_webview);
        webView = (WebView) rootView.findViewById(R.id.webView);
        progressBar.setProgress(0);
        // An empty url leaves the WebView without content.
        if (!url.isEmpty()) {
            String dataURL =buildEmbedHtml(url);
            if (!dataURL.isEmpty()) {
                // Base64 encoding keeps characters such as '#' and '%' in the HTML from being read
                // as URL syntax by loadData.
                webView.loadData(Base64.encodeToString(dataURL.getBytes(), Base64.NO_WRAP), "text/html; charset=UTF-8", "base64");
            }else { webView.loadUrl(url);}
        }
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // A wide viewport combined with overview mode starts pages zoomed out to fit the view
        // width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                if (progress == 100) progressBar.setVisibility(View.GONE);
            }
        });

        closeButton = (Button) rootView.findViewById(R.id.b_webview_button_close);
        titleText = (TextView) rootView.findViewById(R.id.tv_webview);
        titleText.setText(getActivity().getResources().getString(R.string.app_name));
        titleText.setTypeface(TypefaceCache.loadTypeface(getActivity(), AppConstants.robotoRegularFontPath));
        closeButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            // Removal by key destroys the view, and that makes the reader page visible again
            // through onDestroyView.
            helper.removeFragment(getActivity(), AppConstants.ActionKeys.webviewKey);
        }});
        // The same screen name is sent whatever URL is shown.
        tracker.set("&cd" , "ABOUT US SCREEN");
        tracker.send(MapBuilder.createAppView().build());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if(readerCallback != null){readerCallback.setCurrentPage(View.VISIBLE);}
        if(rootView != null){
            rootView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause(){
        super.onPause();
        if(webView != null){
            // WebView.onPause and onResume follow the fragment, so the page's extra processing,
            // such as animations, stops while the fragment is paused.
            webView.onPause();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if(webView != null){
            webView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The saved url is what onCreateView reads back when the view is recreated from state.
        outState.putString("url", url);
        super.onSaveInstanceState(outState);
    }
}
