// Stand-in for android-pdf-viewer's OnErrorListener (not served by any reachable registry): called when the document cannot be loaded.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
