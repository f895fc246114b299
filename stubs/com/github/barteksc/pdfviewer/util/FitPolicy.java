// Stand-in for android-pdf-viewer's FitPolicy (not served by any reachable registry): which side of
// the page is scaled to the side of the view.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
