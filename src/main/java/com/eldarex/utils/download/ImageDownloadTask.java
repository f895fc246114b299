/*
 * Downloads missing issue covers, shrinks them and writes them into the covers folder, then
 * refreshes the screens that show them. downloadImages runs on the worker thread: it picks a
 * sample size from the device memory class, then for each issue whose cover file is missing or
 * empty fetches the image, re-encodes it as JPEG over the same file and publishes the issue.
 * updateProgress runs on the UI thread for each published issue, saves it to the database and
 * reloads the latest-issue cover and the issue grid when they are on screen. Cancelling stops the
 * loop between issues.
 */
package com.eldarex.utils.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.AppUtils;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueItem;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.StreamUtils;
import com.eldarex.cache.UserPrefs;
import com.eldarex.cache2.StringLists;
import com.eldarex.uicomponents.fragments2.CompleteIssueFragment;
import com.eldarex.uicomponents.fragments2.LatestIssueFragment;
import com.eldarex.utils.database.MagazineDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Downloads the cover images for the issues in the background.
 */
public class ImageDownloadTask extends AsyncTask {
	LatestIssueFragment detailFragment;
	CompleteIssueFragment listFragment;
	IssueManager storage;
	Context context;
	IssueItem currentIssue;
	MagazineDao store;
	FragmentNavigator uiHelper;
	String titleText;
	/**
	 * Sample size for covers wider than 250 pixels; reset at the start of every downloadImages
	 * call.
	 */
	int sampleSize = 2;
	UserPrefs settings;

	public ImageDownloadTask(Context context) {
		this.context = context;
		store = new MagazineDao(this.context);
		uiHelper = new FragmentNavigator();
		settings = new UserPrefs(context);
		storage = new IssueManager();
	}

	/**
	 * Decodes the file, downsampling wide images.
	 * @param file
	 * @param requiredSize sample size used for images wider than 250 pixels
	 * @return the decoded bitmap, or null on failure
	 */
	private Bitmap decodeSampledBitmap(File file, int requiredSize) {
		try {
			// 1. Decode bounds only:
			// 'inJustDecodeBounds=true' to check dimensions
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			// The first pass reads only the dimensions, so a second stream is opened for the real
			// decode.
			FileInputStream stream1 = new FileInputStream(file);
			BitmapFactory.decodeStream(stream1, null, option);
			stream1.close();
			// 2. Pick the sample size from the width
			int curWidth = option.outWidth;
			option.inJustDecodeBounds = false;
			// 3. Decode all pixels of the bitmap,
			// if required with scale-setting ...
			BitmapFactory.Options option2 = new BitmapFactory.Options();
			// A width of 0 or less means the size could not be read, and the larger sample size is
			// used; a 200-pixel cover decodes at full size, an 800-pixel one with requiredSize.
			if (curWidth > 250 || curWidth <= 0)
				option2.inSampleSize = requiredSize;
			else
				option2.inSampleSize = 1;
			FileInputStream stream2 = new FileInputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, option2);
			stream2.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Downloads the covers images on background.
	 * 
	 */
	protected Boolean downloadImages(List<IssueItem>... values) {
		String localCoverPath;
		File localassetPath;
		// Examples: memory class 128 gives 3, 40 gives 4, 300 gives 2; 0 falls back to
		// AppConstants.screenSize, compared by reference with "XLARGE".
		int current = settings.getMemoryClass();
		if (current == 0) {
			if ((AppConstants.screenSize != "XLARGE"))
				this.sampleSize = 4;
			else
				this.sampleSize = 2;
		} else {
			if (current < 250) {
				if (current < 250 && current >= 60) {
					this.sampleSize = 3;
				} else {
					this.sampleSize = 4;
				}
			} else {
				this.sampleSize = 2;
			}
		}

		if (values[0] != null)
			for (int i = 0; i < values[0].size() && !isCancelled(); i++) {
				localCoverPath = storage.getCoversDir(context)
						+ values[0].get(i).getFolderName() + ".jpg";

				// Empty files count as missing, so a cover left empty by an earlier run is fetched
				// again.
				if (!storage.fileExists(localCoverPath)
						|| (storage.fileExists(localCoverPath) && new File(
								localCoverPath).length() == 0)) {
					try {
						if (isCancelled())
							break;
						localassetPath = new File(localCoverPath);
						// The cover path is stored in preferences while it is being written and
						// set to "0" once the file is complete.
						settings
								.setBookmarks(localCoverPath);
						URL thumb = new URL("http://covers.example"
								+ values[0].get(i).getCoverPath());

						HttpURLConnection openCon = (HttpURLConnection) thumb
								.openConnection();

						// Covers whose length the server does not report are skipped and tried
						// again on a later run.
						if (openCon.getContentLength() != -1) {
							// Both streams open the same file; out receives the raw download and
							// stream later receives the re-encoded bitmap.
							FileOutputStream stream = new FileOutputStream(
									localCoverPath);

							InputStream instream = openCon.getInputStream();
							FileOutputStream out = new FileOutputStream(
									localassetPath);
							if (!StreamUtils.copyStream(instream, out))
							{
								try {
									out.close();
									stream.close();
								} catch (Exception ignored) {
								}
								throw new IOException();
							}
							// Returns null if the file cannot be decoded; compress then throws and
							// the catch below removes the file.
							Bitmap savedbitmap = decodeSampledBitmap(
									localassetPath, this.sampleSize);
							// the recompressed cover replaces the whole download, not just its start
							stream.getChannel().truncate(0);
							savedbitmap.compress(Bitmap.CompressFormat.JPEG,
									100, stream);
							out.flush();
							out.close();
							stream.close();
							instream.close();
							settings
									.setBookmarks("0");
							values[0].get(i).setFavorite(true);
							if (isCancelled())
								break;
							else {
								publishProgress(new IssueItem[] { values[0].get(i) });
							}
						}
					}

					catch (Exception ex) {
						// Any failure, including a failed copy, deletes the partly written cover
						// so a later run sees it as missing.
						localassetPath = new File(localCoverPath);
						if (localassetPath.exists())
							AppUtils.deleteCorruptedFile(localassetPath);
					}
				}
			}
		return true;
	}

	/**
	 * Refreshes the fragments that show a downloaded cover.
	 * 
	 * @param issue
	 */
	protected void updateProgress(IssueItem... issue) {
		// Update the details view if this is the latest issue
		currentIssue = store.getLatestIssue();
		store.updateIssue(issue[0]);
		if (issue[0].getFolderName().equals(currentIssue.getFolderName())) {
			detailFragment = (LatestIssueFragment) uiHelper
					.findFragment((FragmentActivity) context,
							AppConstants.ActionKeys.currentKey);
			if (detailFragment != null) {
				detailFragment.coverImage.setImageDrawable(storage.loadCover(
						currentIssue.getFolderName(), context));
				titleText = detailFragment.editionView.getText().toString();

				// Keeps the text up to the character after the first colon and appends the new
				// date; "Edition: old" becomes "Edition: " plus the formatted date.
				detailFragment.editionView.setText(titleText.substring(0, titleText.indexOf(":") + 2)
						+ storage.formatDate(currentIssue.getDate()));
			}
		}

		// The grid refreshes only for issues listed in StringLists.issueIds.
		if (StringLists.issueIds.indexOf(issue[0].getFolderName()) != -1) {

			listFragment = (CompleteIssueFragment) uiHelper.findFragment((FragmentActivity) context,
					AppConstants.ActionKeys.gridKey);
			if (listFragment != null)
				listFragment.adapter.notifyDataSetChanged();
		}

	}

	@Override
	protected Object doInBackground(Object... values) {
		return downloadImages((List[]) values);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		updateProgress((IssueItem[]) values);
	}
}
