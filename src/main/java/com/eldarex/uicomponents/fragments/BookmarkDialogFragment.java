/*
 * Dialog that saves a bookmark for a page of the current issue. The issue is looked up from the
 * stored issue id when the view is built, and the page number comes from the current_pageNo
 * argument. Pressing Add combines these with the typed title and comment, the static pageKey, the
 * app name and the username into a BookmarkModel. It inserts the model through MagazineDao, tells
 * the host through ViewerControl, then dismisses. Cancel and close only dismiss.
 */
package com.eldarex.uicomponents.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.eldarex.cache.BookmarkModel;
import com.eldarex.cache.IssueItem;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.UserPrefs;
import com.eldarex.callbacks.ViewerControl;
import com.eldarex.utils.database.MagazineDao;
import com.eldarex.uicomponents.fragments2.PdfReaderFragment;
import com.wts.highlightsgeniesmag.R;

/**
 * A dialog fragment for adding a bookmark to the current page.
 */
public class BookmarkDialogFragment extends DialogFragment {

    private Context context;
    private View rootView;
    UserPrefs session;
    IssueManager helper;
    MagazineDao bookmarkStore;
    PdfReaderFragment readerFragment;
    BookmarkModel bookmark;
    IssueItem issue;

    ViewerControl listener;
    Button closeButton, addButton, cancelButton;
    /**
     * Static, so these values persist across instances. pageKey is not assigned in this class, so
     * whatever it holds when Add is pressed goes into the bookmark.
     */
    public static String pageKey, issueDate, appName, issueNumber, issueName, userId;
    EditText titleEdit, commentEdit;
    String title, comment;
    /**
     * Stays 0 when the dialog is opened without arguments.
     */
    int pageNo = 0;

    private void closeDialog() {
        dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        session = new UserPrefs(context);
        helper = new IssueManager();
        issue = new IssueItem();
        bookmarkStore = new MagazineDao(context);

        session = new UserPrefs(context);
        readerFragment = new PdfReaderFragment();
        // The host activity must implement ViewerControl, or this cast throws when the dialog
        // attaches.
        listener = (ViewerControl) context;

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bookmark_dialogbox, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        addButton = (Button) rootView.findViewById(R.id.b_add);
        cancelButton = (Button) rootView.findViewById(R.id.b_cancel);
        closeButton = (Button) rootView.findViewById(R.id.b_bookmark_button_close);

        titleEdit = (EditText) rootView.findViewById(R.id.edit_title);
        commentEdit = (EditText) rootView.findViewById(R.id.edit_comment);

        // Read again on Add; these early values hold only the fields' initial text.
        title = titleEdit.getText().toString();
        comment = commentEdit.getText().toString();

        // Looked up once per view creation, so an open dialog keeps this issue even if the stored
        // issue id changes meanwhile.
        issue = bookmarkStore.getIssue(session.getIssueId());

        Bundle bundle = getArguments();

        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, so a missing page number saves page
            // 0.
            pageNo = bundle.getInt("current_pageNo");
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Text is taken at click time with no check, so an empty title or comment is
                // stored as an empty string.
                title = titleEdit.getText().toString();
                comment = commentEdit.getText().toString();
                issueDate = helper.formatDate(issue.getDate());
                issueName = issue.getTitle();
                issueNumber = issue.getFolderName();
                appName = getResources().getString(R.string.app_name);
                userId = session.getUsername();

                bookmark = new BookmarkModel(userId, issueName, issueNumber, pageNo, pageKey, issueDate, title, comment, appName);

                bookmarkStore.insertArticle(bookmark);
                // Called with true after the insert. BookmarkListFragment calls setBusy(false)
                // when the bookmark for the current page is removed.
                listener.setBusy(true);
                closeDialog();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                closeDialog();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                closeDialog();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
