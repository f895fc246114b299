/*
 * Commands sent to a viewer host: page moves, readiness, toolbar visibility, busy state, and error
 * or titled messages.
 */
package com.eldarex.callbacks;

public interface ViewerControl {
    void onNextPage();

    void onPreviousPage();

    void onReady();

    void hideToolbar();

    void showToolbar();

    void showError(String message);

    void setBusy(boolean isBusy);

    void showMessage(String title, String message);
}
