/*
 * Downloads the PDF pages of one issue in the background, one file per page name, and tells the
 * reader screen as each page arrives. doInBackground takes the issue id as its first parameter and
 * looks up the page names. It encrypts the token, issue id and session id once, then fetches each
 * missing page through a DownloadIssueRequest with its own encrypted URL and key. The body streams
 * into a timestamped temporary file, which is renamed into place only when its length matches the
 * server's fileSize header. Each saved page is published with its path and index, so
 * onProgressUpdate can refresh the pager, the thumbnail and that page's fragment. The shared
 * AppConstants.downloadingIssueId holds an issue id while the task runs and is reset to "NO" when
 * it ends or is cancelled.
 */
package com.eldarex.uicomponents.pages;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.AppUtils;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.UserPrefs;
import com.eldarex.data.MagazineContentReader;
import com.eldarex.data.request.DownloadIssueRequest;
import com.eldarex.screens.ReaderActivity;
import com.eldarex.uicomponents.fragments2.PdfReaderFragment;
import com.eldarex.uicomponents.fragments2.ThumbnailFragment;
import com.eldarex.utils.crypto.AesCipher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class PageDownloadTask extends AsyncTask<String, String, String> {

	/**
	 * Inputs set by the constructor; the encrypted fields below are derived from them in
	 * encryptParams.
	 */
	public String token = "";
	public String magazineId = "";
	public String pageUrl = "";
	public String sessionId = "";
	public String productCode = "";
	public String clientId = "";
	public String downloadKey = "";
	public String encryptKey = "";
	public String deviceType = "";

	/**
	 * Filled once by encryptParams at the start of doInBackground and reused for every page
	 * request.
	 */
	public String encryptedToken = "";
	public String encryptedIssueId = "";
	public String encryptedSessionId = "";

	public AesCipher cipher;

	Context context;
	FragmentNavigator fragmentFinder;

	ThumbnailFragment thumbReader;

	IssueManager fileHelper;
	MagazineContentReader pageRepository;
	UserPrefs settings;

	List<String> pageNames;
	/**
	 * Path of the page being handled; doInBackground returns its last value, which is still null
	 * when the page list was null or empty.
	 */
	String pdfPath;

	PdfReaderFragment readerFragment;

	public PageDownloadTask(Context context, String token, String sessionId,
			String encryptKey, String productCode, String clientId,
			String deviceType) {

		this.context = context;
		this.token = token;
		this.sessionId = sessionId;
		this.productCode = productCode;
		this.encryptKey = encryptKey;
		this.deviceType = deviceType;
		this.clientId = clientId;

		cipher = new AesCipher();
		fragmentFinder = new FragmentNavigator();
		fileHelper = new IssueManager();
		pageNames = new ArrayList<String>();
		pageRepository = new MagazineContentReader(context);
		settings = new UserPrefs(context);
	}

	

	/**
	 * Encrypts the three per-issue values with encryptKey, whose bytes are also the cipher's third
	 * argument; magazineId must be set before this runs.
	 */
	private void encryptParams() {

		encryptedToken = cipher.encrypt(token, encryptKey,
				encryptKey.getBytes());
		encryptedIssueId = cipher.encrypt(magazineId, encryptKey,
				encryptKey.getBytes());
		encryptedSessionId = cipher.encrypt(sessionId, encryptKey,
				encryptKey.getBytes());
	}

	/**
	 * Takes a zero-based page index but builds a one-based file name, so page 0 maps to
	 * bitmap1.jpg under the issue folder named in settings.
	 */
	public String getThumbPath(int pageNo) {
		String thumbName = "bitmap" + String.valueOf(pageNo+1) + ".jpg";
		return IssueManager.getIssuesDir(context) + settings.getIssueId()
				+ "/" + thumbName;
	}

	@Override
	protected String doInBackground(String... params) {
		Log.d("@@@@", "doInBackground");
		InputStream is = null;
		OutputStream os = null;
		HttpEntity entity = null;

		HttpResponse resp = null;
		// params[0] is the issue id; encryptParams reads magazineId, so it must be assigned before
		// that call.
		pageNames = pageRepository.getPdfNames(params[0]);
		magazineId = params[0];
		encryptParams();
		if (pageNames != null && !(pageNames.size() == 0)) {
			int numOfPages = pageNames.size();

			// Creates the Pdf folder once, taking it as the parent of the first page's path.
			String path = IssueManager.getIssuesDir(context) + params[0]
					+ "/Pdf/" + pageNames.get(0);
			File toCheck = new File(path);
			File parent = new File(toCheck.getParent());
			if (!parent.exists()) {
				parent.mkdirs();
			}

			for (int i = 0; i < numOfPages; i++) {

				// Stops as soon as the issue open in settings differs from the one being
				// downloaded.
				if (!params[0].equals(settings.getIssueId())) {
					break;
				}

				if (isCancelled())
					break;
				pdfPath = "";
				pdfPath = IssueManager.getIssuesDir(context) + params[0] + "/Pdf/"
						+ pageNames.get(i);

				AppConstants.downloadingIssueId = params[0];

				String thumbPath = getThumbPath(i);
				// With no network the error tag is published and the loop ends; pages already on
				// disk are skipped without any request.
				if (fileHelper.isNetworkConnected(context)) {

					if (!fileHelper.fileExists(pdfPath)) {

						File dest = new File(pdfPath); // real downloaded file
						// Appending the current time gives a separate name, so a partial download
						// never sits at the real path.
						File temp = new File(pdfPath + System.currentTimeMillis()); // temporary file
						fileHelper.ensureDirectory(IssueManager.getIssuesDir(context) + params[0] + "/Pdf/");

						pageUrl = fileHelper.buildContentUrl(pageNames.get(i),
								settings.getUsername());

						// The download key is built from the plain page URL, so it must be
						// computed before that URL is encrypted on the next line.
						downloadKey = token + magazineId + pageUrl + sessionId;
						pageUrl = cipher.encrypt(pageUrl, encryptKey,
								encryptKey.getBytes());
						downloadKey = cipher.encrypt(downloadKey, encryptKey,
								encryptKey.getBytes());

						DownloadIssueRequest req = new DownloadIssueRequest(
								AppConstants.deltaRpcUrlBackup, encryptedToken,
								encryptedIssueId, pageUrl, encryptedSessionId,
								downloadKey, productCode, clientId, deviceType);

						resp = req.execute(null, null);
						// No response (a network error) leaves the page missing, as a failed download does.
						if (resp == null)
							continue;
						entity = resp.getEntity();

						String srcPdfSize = "";

						// Intercepting file length from header
						srcPdfSize = "###";
						// Without a fileSize header the exception is caught and srcPdfSize stays
						// "###", which never equals a numeric length, so the page is discarded.
						try {
							srcPdfSize = resp.getFirstHeader("fileSize")
									.getValue();
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						try {
									
							entity.getContentLength();
							if (isCancelled())
								throw new Exception();

							// Intercepting input stream and output stream
							is = entity.getContent();
							os = new FileOutputStream(temp);

							int next = -1;
							byte[] buffer = new byte[4096];
							// Copies in 4096-byte chunks; cancelling mid-stream throws into the
							// catch below, which deletes the temporary file.
							while ((next = is.read(buffer)) != -1) {

								if (isCancelled()) {
									is.close();
									throw new Exception();
								}

								os.write(buffer, 0, next);
							}
							
							
							// FileOutputStream writes straight to the file, so its length already
							// counts every byte. Example: a header of 204800 passes only if
							// exactly 204800 bytes arrived.
							String tmpFilesize = temp.length()+"";
						
							if (!isCancelled()) {
								os.flush();
							}


							// We check here to make sure that response has returned all data (fileSize mismatch)
							if (!tmpFilesize.equals(srcPdfSize)) {
								throw new Exception();

							}
							
							// ONLY HERE temp file is a legit file. So move it to correct location.
							temp.renameTo(dest);
							
						} catch (Exception e) {

							// Cancellation, a size mismatch or any stream error all end here and
							// drop the temporary file.
							AppUtils.deleteCorruptedFile(temp);
						} finally {

							// Streams are closed whatever the outcome; errors while closing are
							// ignored.
							try {

								if (os != null) {
									os.close();
								}
								if (is != null) {
									is.close();
								}

							} catch (IOException ioe) {

							}

							try {
								if (entity != null) {
									entity.consumeContent();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						
						// Progress is published only when the final file exists, passing the path
						// and the zero-based index as a string for onProgressUpdate to parse.
						if (fileHelper.fileExists(pdfPath)) {
							if (!isCancelled()) {
								publishProgress(pdfPath, "" + i);
							}
						}

					} else {
						fileHelper.fileExists(thumbPath);
					}

				} else {
					if (!isCancelled()) {
						publishProgress(AppConstants.exceptionTag);
					}
					break;
				}

			}
		}

		return pdfPath;
	}

	@Override
	protected void onPostExecute(String result) {

		// Clears the shared marker so other code sees no download in progress.
		AppConstants.downloadingIssueId = "NO";

		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... progress) {

		int pageToUpdate;
		
		// The error tag comes from the no-network branch; it only looks up the reader fragment,
		// treating the task's context as the activity.
		if (progress[0].equals(AppConstants.exceptionTag)) {
			readerFragment = (PdfReaderFragment) fragmentFinder.findFragment(
					(FragmentActivity) context, AppConstants.ActionKeys.pdfKey);
		} else {
			
			// Page updates go through the static ReaderActivity instance and are dropped while it
			// is null.
			if (ReaderActivity.instance!=null) {
				
			
			readerFragment = (PdfReaderFragment) fragmentFinder.findFragment(
					ReaderActivity.instance, AppConstants.ActionKeys.pdfKey);
			thumbReader = (ThumbnailFragment) fragmentFinder.findFragment(
					ReaderActivity.instance, AppConstants.ActionKeys.thumbKey);

			if (readerFragment != null) {
				readerFragment.pager.getAdapter().notifyDataSetChanged();
			}
			// UPDATE THUMB
			try {
				
				// A missing or non-numeric index becomes -1, which skips both the thumbnail and
				// the page refresh.
				pageToUpdate = Integer.parseInt(progress[1]);
			} catch (Exception e) {
				e.printStackTrace();
				pageToUpdate = -1;
			}
			
			if (thumbReader!=null && pageToUpdate!=-1) {
				thumbReader.thumbnailAdapter.updateThumb(pageToUpdate);
				
			}

			// A page whose view was made while its file was missing loads it when its view is made again.
			if (readerFragment != null && pageToUpdate != -1) {
				Fragment page = readerFragment.pagerAdapter.getItem(pageToUpdate);
				// Only a page that already has a view is rebuilt; commitAllowingStateLoss lets the
				// transaction run even after state has been saved.
				if (page.getView() != null)
					readerFragment.getChildFragmentManager().beginTransaction().detach(page).attach(page).commitAllowingStateLoss();
			}
		}
			
		}

		super.onProgressUpdate(progress[0]);
	}

	@Override
	protected void onCancelled() {
		// Cancellation clears the same marker that onPostExecute clears.
		AppConstants.downloadingIssueId = "NO";
		super.onCancelled();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPreExecute() {
		Log.d("@@@@", "onPreExecute");
		// Set on the UI thread before doInBackground starts, from the issue currently open in
		// settings.
		AppConstants.downloadingIssueId = settings.getIssueId();
		super.onPreExecute();

	}

}
