/*
 * Downloads the preview PDF of the issue open in settings to preview.pdf in that issue's previews
 * folder and, on success, opens the reader in preview mode. doInBackground looks the issue up in
 * the database and downloads only when its path is non-empty. downloadFile reads the whole
 * response into memory and writes it out in one go. onPostExecute judges the result by whether the
 * file exists: if so it starts ReaderActivity, hides the loading dialog and finishes the calling
 * ShelfActivity, and otherwise it only hides the dialog.
 */
package com.eldarex.uicomponents.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.eldarex.cache.IssueItem;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.cache.UserPrefs;
import com.eldarex.screens.ReaderActivity;
import com.eldarex.screens.ShelfActivity;
import com.eldarex.utils.database.MagazineDao;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class PreviewDownloadTask extends AsyncTask<Void, Void, Void> {

	String previewDir = "";
	File previewFile;

	Context context;
	IssueManager pathHelper;
	IssueItem issueInfo;
	UserPrefs settings;
	MagazineDao issueRepository;

	LoadingHelper loadingDialog;

	/**
	 * The activity must be a ShelfActivity, since onPostExecute casts the context to one.
	 */
	public PreviewDownloadTask(Activity activity) {
		context = activity;

		pathHelper = new IssueManager();
		issueInfo = new IssueItem();
		settings = new UserPrefs(activity);
		issueRepository = new MagazineDao(activity);
		loadingDialog = new LoadingHelper();

	}

	@Override
	protected Void doInBackground(Void... params) {
		issueInfo = issueRepository.getIssue(settings.getIssueId());
		if (issueInfo != null) {

			if (!issueInfo.getPath().equals("")) {
				String pdfLink = "http://magazines.example" + issueInfo.getPath();
				previewDir = pathHelper.getPreviewsDir(context) + settings.getIssueId()
						+ "/";
				downloadFile(pdfLink, previewDir);
			}

		}
		return null;
	}

	/**
	 * Exceptions are swallowed, so the caller learns the outcome only from whether preview.pdf
	 * exists afterwards.
	 */
	public void downloadFile(String fileURL, String directory) {

		try {

			URL url = new URL(fileURL);
			File directoryObject = new File(directory);
			if (!directoryObject.exists()) {
				directoryObject.mkdirs();
			}

			File prePdf = new File(directoryObject, "preview.pdf");
			previewFile = new File(directoryObject, "preview.pdf");

			URLConnection urlConnection = url.openConnection();
			// Connecting may take up to 5 seconds and each read up to 60 seconds.
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(60000);
			BufferedInputStream inStream = new BufferedInputStream(urlConnection.getInputStream());

			// The buffer starts at 50 bytes and grows as bytes are appended one at a time; the
			// output file is created only after the whole body has been read.
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = inStream.read()) != -1) {
				baf.append((byte) current);
			}
			inStream.close();
			FileOutputStream fos = new FileOutputStream(prePdf);
			fos.write(baf.toByteArray());
			fos.close();

		} catch (Exception e) {

		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		if (previewFile != null && previewFile.exists()) {
			Intent prevIntent = new Intent(context, ReaderActivity.class);
			// The reader uses these extras to open in preview mode rather than full download mode.
			prevIntent.putExtra("ReaderType", "Preview");
			prevIntent.putExtra("DownloadType", false);
			context.startActivity(prevIntent);
			loadingDialog.hideLoading();
			((ShelfActivity) context).finish();
		} else {
			loadingDialog.hideLoading();

		}
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Void... progress) {

		super.onProgressUpdate(progress[0]);
	}

	@Override
	protected void onCancelled() {
		loadingDialog.hideLoading();
		super.onCancelled();
	}

}
