/*
 * Lists the subscription plans stored in MagazineDao for the app's magazine, leaving out the first
 * one-issue plan, as rows showing months, issue count, price and a subscribe button. The
 * constructor casts the Context to ContentCallback at once, and it is cast to FragmentActivity
 * whenever an alert or the login fragment is shown, so it must be both. A subscribe tap passes the
 * plan id held in the button's tag to the callback's onFailure when the user is logged in and
 * online; otherwise it shows the connection alert or the login fragment.
 */
package com.eldarex.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.StringRecord;
import com.eldarex.cache.TypefaceCache;
import com.eldarex.cache.UserPrefs;
import com.eldarex.callbacks.ContentCallback;
import com.eldarex.utils.database.MagazineDao;
import com.wts.highlightsgeniesmag.R;

import java.util.List;

public class SubscribeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private UserPrefs userSettings;

    MagazineDao subscriptionStore;
    FragmentNavigator alertHelper;

    List<StringRecord> subscriptions;
    ContentCallback purchaseListener;

    /**
     * Shared by all rows and reassigned on every getView, so between calls they refer to the most
     * recently bound row.
     */
    TextView monthLabelView, issueLabelView, costLabelView, monthView, issueView, costView;
    Button subscribeButton;
    IssueManager fileUtils;
    String monthsText;

    public SubscribeAdapter(Context context) {
        this.context = context;
        userSettings = new UserPrefs(context);
        subscriptionStore = new MagazineDao(context);
        alertHelper = new FragmentNavigator();
        // Loaded once here; plans changed in MagazineDao later appear only in a new adapter.
        subscriptions = subscriptionStore.getSubscriptions(context.getResources().getString(R.string.app_magazine_id));
        // Removes only the first plan whose getNoOfIssues is "1". The loop breaks right after
        // remove(), so shifting indexes do not skip an entry.
        for(int i=0;i<subscriptions.size();i++) {
            if (subscriptions.get(i).getNoOfIssues().trim().equals("1")) {
                subscriptions.remove(i);
                break;
            }
        }
        // Throws ClassCastException here if the context does not implement ContentCallback.
        purchaseListener = (ContentCallback) context;
        fileUtils = new IssueManager();
    }

    @Override
    public int getCount() {
        return subscriptions.size();
    }

    @Override
    public Object getItem(int position) {
        // Row data travels through the views and the button tag, so no item lookup is offered:
        // getItem returns null and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // The inflater is created only when a row must be built; recycled rows reuse their
            // existing views.
            inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.subscribe_item, null);
        }

        monthView = (TextView) view.findViewById(R.id.tv_sub_item_month);
        monthLabelView = (TextView) view.findViewById(R.id.tv_sub_item_month_text);

        issueView = (TextView) view.findViewById(R.id.tv_sub_item_issue);
        issueLabelView = (TextView) view.findViewById(R.id.tv_sub_item_issue_text);

        costView = (TextView) view.findViewById(R.id.tv_sub_item_cost);
        costLabelView = (TextView) view.findViewById(R.id.tv_sub_item_cost_text);

        subscribeButton = (Button) view.findViewById(R.id.btn_sub_item_subscribe);
        // The tag carries the plan's getSubscriptionId value, so each button reports its own plan even
        // when rows are recycled.
        subscribeButton.setTag(subscriptions.get(position).getSubscriptionId());

        monthView.setTypeface(TypefaceCache.loadTypeface(context,
                AppConstants.robotoLightFontPath));
        monthLabelView.setTypeface(TypefaceCache.loadTypeface(context,
                AppConstants.robotoLightFontPath));

        issueView.setTypeface(TypefaceCache.loadTypeface(context,
                AppConstants.robotoLightFontPath));
        issueLabelView.setTypeface(TypefaceCache.loadTypeface(context,
                AppConstants.robotoLightFontPath));

        costView.setTypeface(TypefaceCache.loadTypeface(context,
                AppConstants.robotoLightFontPath));
        costLabelView.setTypeface(TypefaceCache.loadTypeface(context,
                AppConstants.robotoLightFontPath));

        subscribeButton.setTypeface(TypefaceCache.loadTypeface(context,
                AppConstants.robotoBoldFontPath));

        // Letters are stripped from the package name to leave the month count: "12months" becomes
        // "12", while digits, spaces and punctuation stay.
        monthsText = subscriptions.get(position).getPackageName();
        monthsText = monthsText.replaceAll("[a-zA-Z]", "");
        monthView.setText(monthsText);
        issueView.setText(subscriptions.get(position).getNoOfIssues());

        // A country code of "IN" selects the INR price from getPriceInr. Any other value shows the
        // dollar price from getAmount.
        if(userSettings.getCountryCode().equals("IN")) {
            costView.setText(subscriptions.get(position).getPriceInr());
            costLabelView.setText("INR");
        } else {
            costView.setText(subscriptions.get(position).getAmount());
            costLabelView.setText("$");
        }

        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is read from UserPrefs here, not from AppConstants.isLoggedIn.
                if(userSettings.isLoggedIn()) {
                    if(fileUtils.isNetworkConnected(context)) {
                        // The plan id is read from the clicked button rather than from position.
                        purchaseListener.onFailure(v.getTag().toString());
                    } else {
                        alertHelper.showActivityAlert((FragmentActivity) context, "Warning",
                                AppConstants.connectionErrorMessage);
                    }
                } else {
                    alertHelper.showDetailFragment((FragmentActivity) context, AppConstants.ActionKeys.loginKey);
                }

            }

        });

        return view;
    }

}
