/*
 * Hosts the purchase fragment and implements PurchaseCallback for it. onCreate reads the required
 * SubscriptionID extra and shows the purchase fragment through FragmentNavigator. Back presses are
 * first offered to that fragment. If the fragment does not handle the press, or is not found, the
 * activity opens the shelf and finishes.
 */
package com.eldarex.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.callbacks.PurchaseCallback;
import com.eldarex.uicomponents.fragments2.PurchaseFragment;
import com.wts.highlightsgeniesmag.R;

public class PurchaseActivity extends FragmentActivity implements PurchaseCallback {
    FragmentNavigator helper;
    String subscriptionId = "";

    @Override
    public String getSubscriptionId() {
        return subscriptionId;
    }

    @Override
    public void openShelf() {
        Intent intent = new Intent(this, ShelfActivity.class);
        // fromSplash is set to false so ShelfActivity can tell this launch apart from one started
        // by the splash screen.
        intent.putExtra("fromSplash", false);
        startActivity(intent);
        // Finishing means back on the shelf does not return to the purchase screen.
        finish();
    }

    @Override
    public void onBackPressed() {
        PurchaseFragment f = (PurchaseFragment) helper.findFragment(this, AppConstants.ActionKeys.purchaseKey);
        if (f != null) {
            // The fragment returns true when it consumed the press itself, for example to step
            // back inside its own screens; otherwise the user leaves for the shelf.
            if (!f.handleBackPressed())
                openShelf();
        } else
            openShelf();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);


        Bundle b = getIntent().getExtras();
        // The extras bundle must be present; getSubscriptionId returns whatever is read here, null
        // if the key is missing.
        subscriptionId = b.getString("SubscriptionID");
        helper = new FragmentNavigator();
        helper.showMainFragment(this, AppConstants.ActionKeys.purchaseKey);

    }

}
