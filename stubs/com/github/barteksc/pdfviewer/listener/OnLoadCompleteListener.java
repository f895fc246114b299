// Stand-in for android-pdf-viewer's OnLoadCompleteListener (not served by any reachable registry): called with the page count once the document is loaded.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
