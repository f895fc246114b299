/*
 * Backs a list of saved bookmarks, where each row shows page and cover images, the page number and
 * text fields, and lets the user open or delete the bookmark. getView binds a row from the
 * BookmarkModel at that position and attaches click listeners that capture the position. The row
 * and the page image both call openBookmark. The close icon deletes the bookmark through
 * MagazineDao and notifies the reader and list fragments. The list, bundle, DAO, IssueManager and
 * UserPrefs are set once in the constructor and shared by every row.
 */
package com.eldarex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.BookmarkModel;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.TypefaceCache;
import com.eldarex.cache.UserPrefs;
import com.eldarex.uicomponents.fragments.BookmarkListFragment;
import com.eldarex.uicomponents.fragments2.PdfReaderFragment;
import com.eldarex.utils.database.MagazineDao;
import com.wts.highlightsgeniesmag.R;

import java.util.List;

public class BookmarkAdapter extends BaseAdapter {
    private Context context;
    /**
     * Shared with the caller and read only by position; the adapter never adds or removes entries
     * itself.
     */
    List<BookmarkModel> bookmarks;
    MagazineDao bookmarkStore;
    IssueManager coverLoader;
    RelativeLayout rowLayout;
    Bundle bundle;
    UserPrefs preferences;
    private LayoutInflater inflater;
    /**
     * These view fields are reassigned on every getView call, so they hold only the last bound
     * row's views; the listeners rely on the captured position instead.
     */
    private ImageView coverImage,coverThumb;
    private ImageView closeButton;

    private TextView magazineText, dateText, pageText, titleText, commentText;

    public BookmarkAdapter(Context context, List<BookmarkModel> bookmarks,Bundle bundle) {
        this.context = context;
        this.bookmarks = bookmarks;
        this.bundle = bundle;
        bookmarkStore = new MagazineDao(context);
        coverLoader = new IssueManager();
        preferences = new UserPrefs(context);
    }

    /**
     * The issue id is saved to preferences before IssueManager opens the issue at the page, passed
     * as text (page 12 becomes "12"). The fragment registered under addBookmarkListKey is then
     * removed.
     */
    public void openBookmark(int position){
        preferences.setIssueId(bookmarks.get(position).getIssueId());
        coverLoader.openIssue(bookmarks.get(position).getMagazineId(), bookmarks.get(position).getIssueId(),
                String.valueOf(bookmarks.get(position).getPageNo()), context,bundle);
        // The cast requires the adapter's context to be a FragmentActivity; any other Context
        // throws ClassCastException here.
        new FragmentNavigator(context).removeFragment((FragmentActivity) context, AppConstants.ActionKeys.addBookmarkListKey);
    }

    @Override
    public int getCount() {
        return this.bookmarks.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled row is reused, and a new one is inflated only when none is passed in; with a
        // null root, the layout's root layout_ attributes are not resolved against the parent.
        if (view == null) {
            this.inflater = LayoutInflater.from(this.context);
            view = inflater
                    .inflate(R.layout.bookmark_listview_item, null);
        }

        coverThumb = (ImageView) view.findViewById(R.id.coverthumb);
        coverImage = (ImageView) view.findViewById(R.id.cover);
        rowLayout = (RelativeLayout)view.findViewById(R.id.rl_listitem);
        closeButton= (ImageView) view.findViewById(R.id.close);
        magazineText = (TextView) view.findViewById(R.id.txt_magazine);
        dateText = (TextView) view.findViewById(R.id.txt_date);
        pageText = (TextView) view.findViewById(R.id.txt_pageno);
        titleText = (TextView) view.findViewById(R.id.txt_title);
        commentText = (TextView) view.findViewById(R.id.txt_comment);

        magazineText.setTypeface(TypefaceCache.loadTypeface(context,AppConstants.robotoBoldFontPath));
        dateText.setTypeface(TypefaceCache.loadTypeface(context,AppConstants.robotoRegularFontPath));
        // The model holds the fields in BookmarkDialogFragment's argument order: the title as
        // date, the date as title, the comment as user name, the app name as comment.
        dateText.setText(bookmarks.get(position).getBookmarkTitle());
        commentText.setText(bookmarks.get(position).getUserName());
        commentText.setSelected(true);
        titleText.setText(bookmarks.get(position).getBookmarkDate());
        // The page number is shown as "Page " plus the number, for example "Page 12" when
        // getPageNo() is 12.
        pageText.setText("Page "+String.valueOf(bookmarks.get(position).getPageNo()));
        magazineText.setText(bookmarks.get(position).getBookmarkComment());
        // coverImage gets the drawable IssueManager returns for the issue id and page text, and
        // coverThumb the one it returns for the issue id alone.
        coverImage.setImageDrawable(coverLoader.loadPageImage(bookmarks.get(position).getIssueId(),String.valueOf(bookmarks.get(position).getPageNo()),context));
        coverThumb.setImageDrawable(coverLoader.loadCoverIfExists(bookmarks.get(position).getIssueId(),context));
        // Because position is final, each listener keeps the index it was bound with, and
        // rebinding a recycled row replaces the old listeners.
        rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBookmark(position);
            }
        });
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBookmark(position);
            }
        });
        // Deletes the bookmark and refreshes the reader and the bookmark list if they are shown
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A bookmark is keyed by the user name, the issue id and the page number as
                // text; the same key is passed to the list fragment below.
                bookmarkStore.deleteArticle(preferences.getUsername(), bookmarks.get(position).getIssueId(), String.valueOf(bookmarks.get(position).getPageNo()));
                // Either lookup can return null when that screen is not present, so each refresh
                // is guarded.
                PdfReaderFragment fragment=(PdfReaderFragment)new FragmentNavigator(context).findFragmentInContext(context, AppConstants.ActionKeys.pdfKey);
                if(fragment!=null)
                {
                    fragment.refreshBookmarkState();
                }
                BookmarkListFragment fragment2=(BookmarkListFragment)new FragmentNavigator(context).getFragmentByTag(AppConstants.ActionKeys.addBookmarkListKey);
                if(fragment2!=null)
                {
                    // The adapter's own list is left unchanged here; the list fragment, if found,
                    // receives the deleted bookmark's issue id and page text.
                    fragment2.removeBookmark(bookmarks.get(position).getIssueId(),String.valueOf(bookmarks.get(position).getPageNo()));
                }
            }
        });
        return view;
    }
}
