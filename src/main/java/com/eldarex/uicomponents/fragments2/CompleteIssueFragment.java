/*
 * Shows one year of magazine issues in a grid. onAttach builds the preference, loading and issue
 * helpers. onCreateView reads the issues for the year held in preferences, or for the newest year
 * when that setting is empty. It flattens each issue into four parallel lists that
 * ShelfGridAdapter draws from. onDestroyView releases the adapter and the view tree, and building
 * the grid clears the shared flag AppConstants.isPurchasing.
 */
package com.eldarex.uicomponents.fragments2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.eldarex.adapter.ShelfGridAdapter;
import com.eldarex.cache.AppConstants;
import com.eldarex.cache.IssueItem;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.cache.UserPrefs;
import com.eldarex.utils.database.MagazineDao;
import com.wts.highlightsgeniesmag.R;

import java.util.ArrayList;
import java.util.List;

public class CompleteIssueFragment extends Fragment
{
    public GridView issuesGrid;
    public ShelfGridAdapter adapter;
    /**
     * The four lists run in parallel: index i in each one describes the same issue, so they must
     * be filled together and in the same order.
     */
    public ArrayList<String> issueDates = new ArrayList<String>();
    public ArrayList<String> issueIds = new ArrayList<String>();
    public ArrayList<String> statuses = new ArrayList<String>();
    public ArrayList<String> decryptIssueIds = new ArrayList<String>();

    MagazineDao dataManager;
    LinearLayout completeLayout;
    IssueManager helper;
    UserPrefs settings;
    Activity activity;
    Context context;
    LoadingHelper loadingIndicator;

    private View rootView;

    @Override
    public void onAttach(Activity activity)
    {
        this.context = activity;
        this.activity = activity;
        super.onAttach(activity);

        // The helpers are built at attach time because onCreateView and onDestroyView use them;
        // context is assigned first because UserPrefs is built from it.
        settings = new UserPrefs(context);
        loadingIndicator = new LoadingHelper();
        helper = new IssueManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_complete_issue, container, false);
        issuesGrid = (GridView) rootView.findViewById(R.id.gv_issues);

        completeLayout = (LinearLayout) rootView.findViewById(R.id.ll_complete_issue);

        dataManager = new MagazineDao(context);
        List<String> years = dataManager.getYears();
        List<IssueItem> issues = new ArrayList<IssueItem>();
        // A view made again on the same fragment fills the lists afresh.
        issueDates.clear();
        issueIds.clear();
        statuses.clear();
        decryptIssueIds.clear();

        // With no years stored, the lists stay empty and the grid is shown with no items.
        if (years.size() > 0)
        {
            if (!settings.getIssueTitle().equals(""))
                issues = dataManager.getIssuesByYearMonth(settings.getIssueTitle(), null);
            else
            {
                // A non-empty stored issue title is passed as the year key. Only when it is empty
                // does the newest year decide, and when that is also empty the issue list stays
                // empty.
                if (!dataManager.getLatestYear().equals(""))
                    issues = dataManager.getIssuesByYearMonth(dataManager.getLatestYear(), null);
            }
            if (issues != null)
            {
                for (int i = 0; i < issues.size(); i++)
                {
                    issueDates.add(helper.formatDate(issues.get(i).getDate()));
                    issueIds.add(issues.get(i).getFolderName());

                    // A read issue shows its state alone; any other state has its progress
                    // appended, so the adapter gets state and progress as one string.
                    if (issues.get(i).getReadState().equals("READ"))
                        statuses.add(issues.get(i).getReadState());
                    else
                        statuses.add(issues.get(i).getReadState() + issues.get(i).getProgress());

                    decryptIssueIds.add(issues.get(i).getLocalPath());
                }
            }
        }

        adapter = new ShelfGridAdapter(activity, issueDates, statuses, issueIds, decryptIssueIds);
        issuesGrid.setAdapter(adapter);

        // PdfReaderFragment sets this shared flag to true when a reader opens; building the shelf
        // grid clears it again.
        AppConstants.isPurchasing = false;

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroyView()
    {
        // The adapter is released before super.onDestroyView and the view tree is cleared after
        // it. The fields are then nulled, so the fragment keeps no reference to the destroyed
        // views.
        if (adapter != null)
            adapter.release();
        loadingIndicator.hideLoading();

        super.onDestroyView();
        IssueManager.clearViews(rootView);

        adapter = null;
        rootView = null;
        context = null;
        System.gc();
    }
}
