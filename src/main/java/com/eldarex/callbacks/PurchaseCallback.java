/*
 * Lets a purchase screen return to the shelf and read the subscription id it was opened for.
 */
package com.eldarex.callbacks;

public interface PurchaseCallback {
    void openShelf();
    String getSubscriptionId();
}
