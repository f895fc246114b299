/*
 * Contract for a paged viewer: it binds a ViewPager, sets titles, moves to or reads the current
 * page, reports the page count, exposes an image Uri and shows a loading state with a message.
 */
package com.eldarex.callbacks;

import android.net.Uri;
import android.support.v4.view.ViewPager;

public interface PageViewer {
    void bindPager(ViewPager pager);

    void setTitle(String title);

    void setSubtitle(String subTitle);

    void setCurrentPage(int pageNumber);

    int getCurrentPage();

    int getPageCount();

    Uri getImageUri();

    public void setLoading(boolean isLoading, String message);
}
