/*
 * Dialog that lists the logged-in user's bookmarks from MagazineDao. The ActivityFrom argument
 * picks the mode. ReaderActivity shows only a current-issue tab filtered by the issue's folder
 * name, and ShelfActivity shows every bookmark. removeBookmark takes matching entries out of the
 * in-memory list and records the latest removal. When the view is destroyed, the reader fragment
 * reloads its bookmarks, and the host gets setBusy(false) if the removed page is the current page
 * of the current issue.
 */
package com.eldarex.uicomponents.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarex.adapter.BookmarkAdapter;
import com.eldarex.cache.AppConstants;
import com.eldarex.cache.BookmarkModel;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueItem;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.TypefaceCache;
import com.eldarex.cache.UserPrefs;
import com.eldarex.callbacks.ViewerControl;
import com.eldarex.utils.database.MagazineDao;
import com.eldarex.uicomponents.fragments2.PdfReaderFragment;
import com.wts.highlightsgeniesmag.R;

import java.util.List;

/**
 * A fragment which displays the tabbed list of bookmarks.
 */
public class BookmarkListFragment extends DialogFragment {

    private Context context;
    private View rootView;
    UserPrefs session;
    IssueManager helper;
    MagazineDao bookmarkStore;
    IssueItem issue;
    ViewerControl listener;
    /**
     * Kept so that each new BookmarkAdapter receives the arguments the dialog was opened with;
     * null until onCreateView reads them.
     */
    Bundle arguments = null;

    LinearLayout currentIssueLayout, allBookmarksLayout;
    ListView listView;
    TextView emptyText;
    Button currentIssueButton, allButton;

    List<BookmarkModel> bookmarks = null;
    BookmarkAdapter adapter;
    /**
     * True only when opened with ActivityFrom set to ReaderActivity; it gates reloading of the
     * current-issue list.
     */
    Boolean fromReader = false;
    /**
     * These fields record only the latest removal, since each removeBookmark call overwrites both,
     * and onDestroyView reads them. Empty strings mean nothing was removed.
     */
    String removedIssueId = "";
    String removedPageNo = "";
    String userId = "";

    /**
     * Call only after a list has been loaded, since bookmarks and adapter are used directly.
     * number must parse as an int, or Integer.valueOf throws NumberFormatException. Every entry
     * matching both issue id and page leaves the in-memory list; for id "A" and number "5", each
     * item with issue id A and page 5 is dropped.
     */
    public void removeBookmark(String id, String number) {
        removedIssueId = id;
        removedPageNo = number;

        int pageNo = Integer.valueOf(number);

        // Goes backwards, so a removal does not shift the entries still to be checked.
        for (int i = bookmarks.size() - 1; i >= 0; i--) {
            if (bookmarks.get(i).getIssueId().equals(id) && bookmarks.get(i).getPageNo() == pageNo) {
                bookmarks.remove(i);
            }
        }

        // Tells the adapter built over this list that its data changed, so the rows are redrawn.
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces both the list and the adapter with a fresh query of every bookmark for the
     * logged-in user, so earlier in-memory removals give way to whatever the store returns.
     */
    public void loadAllBookmarks() {
        bookmarks = bookmarkStore.getArticles(session.getUsername());
        adapter = new BookmarkAdapter((FragmentActivity) context, bookmarks, arguments);
        listView.setAdapter(adapter);
        updateEmptyView();
    }

    /**
     * Same as loadAllBookmarks but filtered by the current issue's folder name, which relies on
     * issue having been loaded in onAttach.
     */
    public void loadIssueBookmarks() {
        bookmarks = bookmarkStore.getArticlesByIds(issue.getFolderName(), session.getUsername());
        adapter = new BookmarkAdapter((FragmentActivity) context, bookmarks, arguments);
        listView.setAdapter(adapter);
        updateEmptyView();
    }

    public void updateEmptyView() {
        // The ListView shows the android.R.id.empty view whenever its adapter has no rows, and
        // hides it otherwise.
        listView.setEmptyView(rootView.findViewById(android.R.id.empty));
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);

        session = new UserPrefs(context);
        bookmarkStore = new MagazineDao(context);
        helper = new IssueManager();
        issue = new IssueItem();
        // Read once at attach from the stored issue id, then reused for the issue filter and for
        // the removal check in onDestroyView.
        issue = bookmarkStore.getIssue(session.getIssueId());
        listener = (ViewerControl) activity;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bookmark_list, container, false);

        userId = session.getUsername();
        getDialog().getWindow().findViewById(android.R.id.title).setBackgroundResource(R.drawable.head_bitmap);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView tv = (TextView) getDialog().getWindow().findViewById(android.R.id.title);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoRegularFontPath));
        getDialog().getWindow().setTitle("Bookmarks");
        currentIssueLayout = (LinearLayout) rootView.findViewById(R.id.ll_curntise);
        allBookmarksLayout = (LinearLayout) rootView.findViewById(R.id.ll_all);
        listView = (ListView) rootView.findViewById(R.id.listViewBookmark);
        currentIssueButton = (Button) rootView.findViewById(R.id.b_currentissue);
        emptyText = (TextView) rootView.findViewById(android.R.id.empty);
        allButton = (Button) rootView.findViewById(R.id.b_all);
        arguments = getArguments();

        if (arguments != null) {
            // When arguments exist they must carry an ActivityFrom string, since equals is called
            // on it directly.
            if (arguments.getString("ActivityFrom").equals("ReaderActivity")) {
                fromReader = true;
                currentIssueButton.setVisibility(View.VISIBLE);
                currentIssueLayout.setVisibility(View.VISIBLE);
                allButton.setVisibility(View.GONE);
                allBookmarksLayout.setVisibility(View.GONE);
                loadIssueBookmarks();
            } else {

                // Shelf mode hides the current-issue tab and lists every bookmark; any other
                // ActivityFrom value loads nothing.
                if (arguments.getString("ActivityFrom").equals("ShelfActivity")) {
                    fromReader = false;
                    currentIssueButton.setVisibility(View.GONE);
                    currentIssueLayout.setVisibility(View.GONE);
                    loadAllBookmarks();
                }
            }
        }

        allButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                allButton.setTextColor(getResources().getColor(R.color.white));
                // The selected tab gets white text and the sel_list background; the other tab gets
                // grey text and unsel_list.
                currentIssueButton.setTextColor(Color.parseColor("#9c9c9c"));
                allButton.setBackgroundResource(R.drawable.sel_list);
                currentIssueButton.setBackgroundResource(R.drawable.unsel_list);
                loadAllBookmarks();
            }
        });

        currentIssueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                allButton.setTextColor(Color.parseColor("#9c9c9c"));
                currentIssueButton.setTextColor(getResources().getColor(R.color.white));
                currentIssueButton.setBackgroundResource(R.drawable.sel_list);
                allButton.setBackgroundResource(R.drawable.unsel_list);

                // Only reader mode reloads the issue list; otherwise the click just restyles the
                // buttons.
                if (fromReader) {
                    loadIssueBookmarks();
                }
            }
        });

        listView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // If the reader fragment is present under the pdf key, it reloads its bookmarks so
        // removals made in this dialog appear there.
        PdfReaderFragment readerFragment =
                (PdfReaderFragment) new FragmentNavigator().findFragment((FragmentActivity) context, AppConstants.ActionKeys.pdfKey);

        if (readerFragment != null) {
            readerFragment.loadBookmarks();
        }

        if (!removedIssueId.isEmpty() && !removedPageNo.isEmpty()) {
            // The position is compared after adding one, so a stored position of 4 matches a
            // removed page of "5". When that page also belongs to the current issue's folder, the
            // host is told setBusy(false).
            int lastPageNo = issue.getPosition() + 1;
            int pageNo = Integer.valueOf(removedPageNo);

            if (issue.getFolderName().equals(removedIssueId) && lastPageNo == pageNo) {
                listener.setBusy(false);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
