/*
 * Shows the current issue's page thumbnails in a horizontal list, and a tap jumps the PDF reader's
 * pager to that page. onAttach requires a PageViewer host. onCreateView takes the page names from
 * MagazineContentReader and returns no view when the reader gives null. The tap handler looks up
 * PdfReaderFragment by its key and moves its pager without animation. onDestroyView recycles the
 * adapter and clears the names, and onResume refreshes the adapter.
 */
package com.eldarex.uicomponents.fragments2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.UserPrefs;
import com.eldarex.callbacks.PageViewer;
import com.eldarex.data.MagazineContentReader;
import com.eldarex.uicomponents.thumbreader.HorizontalListView;
import com.eldarex.uicomponents.thumbreader.ThumbnailAdapter;
import com.wts.highlightsgeniesmag.R;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailFragment extends Fragment {
    Activity activity;
    Context context;
    UserPrefs settings;
    PageViewer readerCallback;
    List<String> pageNames;
    FragmentNavigator helper;
    public HorizontalListView thumbnailList;
    MagazineContentReader thumbnailRepository;
    public ThumbnailAdapter thumbnailAdapter;
    private View rootView;

    //this method gives the first index of current visible image list.
    public int getFirstVisiblePage() {
        if (thumbnailList != null) {
            return thumbnailList.getFirstVisiblePosition();
        } else
            return 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        context = activity;
        pageNames = new ArrayList<String>();
        thumbnailRepository = new MagazineContentReader(context);
        settings = new UserPrefs(context);
        // This list keeps thumbnailList non-null between attach and view creation. onCreateView
        // replaces it with the inflated one.
        thumbnailList = new HorizontalListView(activity, null);
        helper = new FragmentNavigator();
        // Throws ClassCastException at attach time if the host does not implement PageViewer.
        readerCallback = (PageViewer) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageNames=thumbnailRepository.getPdfNames(settings.getIssueId());
        if(pageNames!=null){
            rootView = inflater.inflate(R.layout.fragment_thumb_reader, container, false);
            thumbnailList = (HorizontalListView) rootView.findViewById(R.id.hlv_reader_thumb);
            thumbnailAdapter = new ThumbnailAdapter(activity, pageNames, settings.getIssueId());
            thumbnailList.setAdapter(thumbnailAdapter);
            // The initial selection is the list position given by readerCallback.getPageCount().
            thumbnailList.setSelection(readerCallback.getPageCount());
            thumbnailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PdfReaderFragment fragment = (PdfReaderFragment) helper.findFragment((FragmentActivity) activity, AppConstants.ActionKeys.pdfKey);
                    // The tapped list position is used directly as the pager index. False skips
                    // the scroll animation, and a missing reader fragment makes the tap do
                    // nothing.
                    if (fragment != null) {fragment.pager.setCurrentItem(position,false);}
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            rootView = null;
        }
        if (thumbnailList != null) {
            thumbnailList = null;
        }
        if(thumbnailAdapter!=null){
            // The adapter is recycled before the reference is dropped. The page names are cleared
            // but kept as an object, and the next onCreateView replaces them.
            thumbnailAdapter.recycle();
            thumbnailAdapter=null;
        }
        if(pageNames!=null) pageNames.clear();
        super.onDestroyView();
        // System.gc only requests a collection; the runtime may ignore it.
        System.gc();
    }

    @Override
    public void onResume(){
        super.onResume();
        if(thumbnailAdapter!=null)thumbnailAdapter.notifyDataSetChanged();
    }
}
