/*
 * Deletes a downloaded issue's content on a worker thread and then updates the stored state.
 * doInBackground trashes the issue named by the first argument and sends an analytics event when
 * that succeeds; onPostExecute hides the loading indicator, resets the issue's rank to 0 and
 * either reports the remaining trashed content or clears the login flag and rebuilds the issue
 * list.
 */
package com.eldarex.utils.trash;

import android.content.Context;
import android.os.AsyncTask;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.eldarex.cache.AppConstants;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.cache.UserPrefs;
import com.eldarex.utils.database.MagazineDao;
import com.wts.highlightsgeniesmag.R;

/**
 * Trashes magazines in separate thread.
 */
public class TrashMagazineTask extends AsyncTask {

	Context context;
	MagazineDao store;
	UserPrefs settings;
	String issueId = "", analyticsCategory = "";
	IssueManager storage;
	EasyTracker tracker;
	LoadingHelper progress;

	public TrashMagazineTask(Context context) {
		this.context = context;
		storage = new IssueManager();
		store = new MagazineDao(this.context);
		progress = new LoadingHelper();
		settings = new UserPrefs(context);
		tracker = EasyTracker.getInstance(this.context);
		analyticsCategory = context.getResources().getString(
				R.string.app_analytics_category);
	}

	/**
	 * Trashes content of magazine using thread.
	 */
	protected Void trashMagazine(String... values) {

		// A null or empty id does nothing here, but finishTrash still runs with issueId left as
		// "".
		if (values[0] != null && !values[0].equals("")) {

			issueId = values[0];
			// Clears the shared marker of the issue being downloaded when that same issue is
			// trashed.
			if (values[0].equals(AppConstants.downloadingIssueId))
				AppConstants.downloadingIssueId = "NO";

			if (storage.trashIssue(values[0], context))
				if (settings.getUsername().equals("")) {
					tracker.send(MapBuilder.createEvent(
							analyticsCategory,
							"Trashing content of Magazine "
									+ store.getIssue(
											issueId).getDate(),
							settings.getUserId(), null)
							.build());
				} else {
					tracker.send(MapBuilder
							.createEvent(analyticsCategory,
									"Trashing content of Magazine "
											+ store.getIssue(
													issueId)
													.getDate(),
									settings.getUsername(), null)
							.build());
				}
		}
		return null;
	}

	/**
	 * Finishes trashing magazines
	 */
	protected void finishTrash(Void result) {
		progress.hideLoading();

		int trashSize = storage.listTrashedIssues(context).size();
		store.setIssueRank(issueId, 0);
		// Runs whether or not trashing succeeded; with nothing left in the trash the login flag is
		// cleared and the list is rebuilt from the issues for the saved title.
		if (trashSize != 0)
			storage.reportTrashContent(context, tracker);
		else {
			AppConstants.isLoggedIn = false;
			storage.refreshIssueList(
					store.getIssuesByYearMonth(settings.getIssueTitle(),null),
					context);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		progress.hideLoading();
		super.onCancelled();

	}

	@Override
	protected Object doInBackground(Object... values) {
		return trashMagazine((String[]) values);
	}

	@Override
	protected void onPostExecute(Object result) {
		finishTrash((Void) result);
	}

	@Override
	protected void onPreExecute() {

		progress.showLoading(context);
		super.onPreExecute();
	}

}
