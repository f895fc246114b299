package com.eldarex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.k;
import android.support.v4.app.n;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter that holds fragments and titles as parallel lists. a returns a fragment, b returns
 * the count, and c returns a title.
 */
public class TabPagerAdapter extends n {
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();
    public static int pageCount;
    public TabPagerAdapter(k fm) {
        super(fm);
    }

    @Override
    public Fragment a(int pos) {
        return fragments.get(pos);
    }

    /**
     * Always add fragments and titles together with this method, so the same index fetches the
     * matching pair.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public CharSequence c(int pos) {
        return titles.get(pos);
    }
}
