// Stand-in for android-pdf-viewer's OnTapListener (not served by any reachable registry): called when the page is tapped.
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

public interface OnTapListener {
    boolean onTap(MotionEvent e);
}
