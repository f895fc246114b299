// Stand-in for android-pdf-viewer's OnPageErrorListener (not served by any reachable registry): called when a page cannot be rendered.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
