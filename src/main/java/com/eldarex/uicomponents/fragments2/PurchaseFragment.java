/*
 * Shows the purchase site in a WebView and posts the user's credentials, the issue id, the
 * subscription id and the app code to AppConstants.websiteUrl, each value encrypted with
 * AesCipher. onAttach requires the host activity to implement PurchaseCallback. That callback
 * supplies the subscription id and handles the close button by opening the shelf. onCreateView
 * takes the issue id from UserPrefs when the global isDirty flag is set, and from the newest issue
 * in MagazineDao otherwise. It then marks a purchase sync as under way in AppConstants.
 * handleBackPressed lets the host step back through the web history first.
 */
package com.eldarex.uicomponents.fragments2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.TypefaceCache;
import com.eldarex.cache.UserPrefs;
import com.eldarex.callbacks.PurchaseCallback;
import com.eldarex.utils.crypto.AesCipher;
import com.eldarex.utils.database.MagazineDao;
import com.wts.highlightsgeniesmag.R;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class PurchaseFragment extends Fragment {
    Activity activity;
    Context context;
    WebView webView;
    FragmentNavigator contentHelper;
    UserPrefs settings;
    IssueManager appHelper;
    MagazineDao subscriptionStore;
    TextView subscriptionText;
    ProgressBar progressBar;
    Button closeButton;
    PurchaseCallback purchaseCallback;
    String subscriptionId;
    /**
     * Set to true when onCreateView found AppConstants.isDirty, meaning the issue id came from
     * UserPrefs and not from the database.
     */
    public boolean fromLogin=false;
    private View rootView;

    // Goes back in the web view history; returns false when there is nothing to go back to.
    public boolean handleBackPressed(){
        // The null check covers calls made before onCreateView has assigned the web view.
        if(webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The cast throws ClassCastException at attach time if the host activity does not
        // implement PurchaseCallback.
        purchaseCallback = (PurchaseCallback) activity;
        context = activity;
        appHelper = new IssueManager();
        settings = new UserPrefs(activity);
        contentHelper = new FragmentNavigator();
        subscriptionStore = new MagazineDao(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purchase, container, false);
        closeButton = (Button) rootView.findViewById(R.id.b_Purchase_button_close);
        subscriptionText = (TextView) rootView.findViewById(R.id.tv_purchase_SubscriptionText);
        subscriptionText.setTypeface(TypefaceCache.loadTypeface(activity, AppConstants.robotoRegularFontPath));
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_webview_purchase);
        progressBar.setProgress(0);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { purchaseCallback.openShelf();}});
        webView = (WebView) rootView.findViewById(R.id.purchaseView);
        subscriptionId = purchaseCallback.getSubscriptionId();
        AesCipher cipher = new AesCipher();
        String latestIssueId;
        String userName;
        String pass;
        // isDirty acts as a one-shot global flag. It is cleared here, so only the first purchase
        // view created after it was set uses the UserPrefs issue id.
        if(AppConstants.isDirty){
            fromLogin = true;
            latestIssueId = settings.getIssueId();
            AppConstants.isDirty = false;
        }else {
            // getLatestIssue() must return a record here. Only a null folder name reaches the
            // check below and skips the post.
            latestIssueId = subscriptionStore.getLatestIssue().getFolderName();
        }
        // With no issue id, nothing is posted and the web view only gets its clients and settings.
        if (latestIssueId!=null) {
            // Every field is encrypted the same way: buildKeyT() is the key, and its bytes are the
            // third argument.
            userName= cipher.encrypt(settings.getUsername(), appHelper.buildKeyT(), appHelper.buildKeyT().getBytes());
            pass = cipher.encrypt(settings.getPassword(), appHelper.buildKeyT(), appHelper.buildKeyT().getBytes());
            latestIssueId = cipher.encrypt(latestIssueId, appHelper.buildKeyT(), appHelper.buildKeyT().getBytes());
            String encryptedSubscriptionId = cipher.encrypt(subscriptionId, appHelper.buildKeyT(), appHelper.buildKeyT().getBytes());
            String app_code=cipher.encrypt(getActivity().getResources().getString(R.string.app_code),appHelper.buildKeyT(), appHelper.buildKeyT().getBytes());
            JSONObject postData = new JSONObject();
            try {
                postData.put("UserName", userName);
                postData.put("Password", pass);
                postData.put("IssueID", latestIssueId);
                postData.put("SubscriptionID", encryptedSubscriptionId);
                postData.put("AppsCode", app_code);
                // "fbLogin" is added only when remember-me is set. Otherwise the key is absent
                // rather than "0".
                if(settings.isRememberMe()) {
                    postData.put("fbLogin", "1");
                }

            } catch(Exception e) { e.printStackTrace();}
            // The JSON text is sent as the body of a POST to the configured website URL.
            webView.postUrl(AppConstants.websiteUrl, EncodingUtils.getBytes(postData.toString(), "BASE64"));
        }
        webView.setWebViewClient(new PurchaseWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.WHITE);
        // Returning true from onJsAlert marks alerts as handled, so no alert dialog appears. The
        // progress bar is hidden once a load reaches 100, and nothing shows it again for later
        // pages.
        webView.setWebChromeClient(new WebChromeClient() { @Override public boolean onJsAlert(WebView view, String url, String message, JsResult result) { return true;}
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                if (progress == 100) progressBar.setVisibility(View.GONE);
            }});
        // These global flags are set on every view creation, telling other code that a purchase
        // sync is in progress.
        AppConstants.statusDownload = AppConstants.purchaseType;
        AppConstants.isSyncing = true;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private class PurchaseWebViewClient extends WebViewClient {
        @Override public void onPageFinished(WebView view, String url) {
        }
        /**
         * Every link is loaded inside this WebView: returning true cancels the original navigation
         * after loadUrl has started the same URL here.
         */
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
