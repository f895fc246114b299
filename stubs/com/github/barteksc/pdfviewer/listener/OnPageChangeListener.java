// Stand-in for android-pdf-viewer's OnPageChangeListener (not served by any reachable registry): called when the page shown changes.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
