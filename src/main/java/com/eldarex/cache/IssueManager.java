/*
 * Gathers helpers for stored magazine issues behind one eagerly created singleton: file layout
 * under the app's external Downloads folder (Issues, Covers, Previews), opening and trashing
 * issues, image loading, sharing, token and key string building, and device queries. Each issue
 * keeps a marker file at Issues/<name>/<name>.txt, written by writeTextFile and checked by
 * openIssue before it hands over to the reader. refreshIssueList refills the parallel static lists
 * in StringLists and asks the grid fragment to redraw, and reportTrashContent feeds it from
 * listTrashedIssues. The singleton's fields are shared by every caller and replaced by the methods
 * that use them.
 */
package com.eldarex.cache;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.eldarex.callbacks.PageViewer;
import com.eldarex.cache2.StringLists;
import com.eldarex.data.MagazineContentReader;
import com.eldarex.screens.ReaderActivity;
import com.eldarex.screens.ShelfActivity;
import com.eldarex.uicomponents.fragments2.CompleteIssueFragment;
import com.eldarex.utils.database.MagazineDao;
import com.wts.highlightsgeniesmag.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class IssueManager {
	/**
	 * Created at class load, so getInstance never returns null and all callers share the fields
	 * below.
	 */
	private static IssueManager instance = new IssueManager();

	public static IssueManager getInstance() {

		return instance;
	}

	UserPrefs prefs;
	FragmentNavigator dialogs;
	CompleteIssueFragment adapter;
	MagazineContentReader store;
	List<String> pageList;
	/************** Share intent fields **********************/
	String shareMessage;
	String magazineName;
	/**
	 * Set by shareImage only when its Bundle is non-null, so otherwise it keeps an earlier call's
	 * value, null before any.
	 */
	String playUrl;
	String userName;
	/**
	 * Set in openIssue by casting the context, so it refers to whichever reader activity last
	 * opened an issue.
	 */
	PageViewer readerCallback;

	/**
	 * Opens the PDF reader at the given page.
	 */
	private void openReader(Context context, String userToken) {
		// The token argument travels as the PageNo extra, alongside fixed ReaderType and
		// DownloadType values.
		Intent readerIntent = new Intent(context, ReaderActivity.class);
		readerIntent.putExtra("ReaderType", "PDF");
		readerIntent.putExtra("DownloadType", true);
		readerIntent.putExtra("PageNo", userToken);
		context.startActivity(readerIntent);
	}

	/**
	 * Detaches background callbacks and removes child views recursively.
	 */
	public static void clearViews(View view) {
		// Clearing the drawable callback stops the background from holding a reference back to
		// this view.
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		// AdapterView is excluded because its removeAllViews throws UnsupportedOperationException;
		// children are cleared depth first before their parent is emptied.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clearViews(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		} else if (view instanceof AdapterView) {
			for (int i = 0; i < ((AdapterView) view).getAdapter().getCount(); i++) {

			}
		}
	}

	/**
	 * Writes the content into Issues/name/name.txt unless that file already exists.
	 */
	public static void writeTextFile(String fileNameWOExt, String contentToWrite, Context context) {
		// With name abc this yields Issues/abc/ and Issues/abc/abc.txt, the same marker path
		// openIssue tests.
		File issueDir = new File(getIssuesDir(context) + fileNameWOExt + "/");
		File incompleteFile = new File(getIssuesDir(context) + fileNameWOExt + "/" + fileNameWOExt + ".txt");
		if (!issueDir.exists()) {
			issueDir.mkdirs();
		}
		// An existing file is never overwritten, so the first content written for a name stays;
		// text uses the platform charset and errors are only printed.
		if (!incompleteFile.exists()) {
			try (FileOutputStream f = new FileOutputStream(incompleteFile)) {
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(f);
				outputStreamWriter.write(contentToWrite);
				outputStreamWriter.flush();
				outputStreamWriter.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String getExternalFilesPath(Context context) {
		// Base of every path built here: the app-specific external Downloads folder with a
		// trailing slash.
		return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/";
	}

	public static void logMemoryUsage() {

		final Double Kb = 1024.0;
		final Double Mb = Kb * 1024.0;

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		Double nativeHeapSize = (Double) (Double.valueOf(Debug.getNativeHeapAllocatedSize()) / Mb);
		Double nativeTotalSize = (Double) (Double.valueOf(Debug.getNativeHeapSize()) / Mb);
		Double nativeFreeSize = (Double) (Double.valueOf(Debug.getNativeHeapFreeSize()) / Mb);

		// Native figures are divided as doubles, but these use long division before conversion, so
		// 3.5 MB here prints as 3.00.
		Double totalMemSize = (Double) Double.valueOf(Runtime.getRuntime().totalMemory() / (1024 * 1024));
		Double getMaxMemSize = (Double) Double.valueOf(Runtime.getRuntime().maxMemory() / (1024 * 1024));
		Double freeMemSize = (Double) Double.valueOf(Runtime.getRuntime().freeMemory() / (1024 * 1024));

		String result = "debug. =================================";
		Log.d("tag", result);
		Log.d("tag", "debug.heap native: allocated " + df.format(nativeHeapSize) + "MB of " + df.format(nativeTotalSize) + "MB (" + df.format(nativeFreeSize) + "MB free)");
		Log.d("tag", "debug.memory: allocated: " + df.format(totalMemSize) + "MB of " + df.format(getMaxMemSize) + "MB (" + df.format(freeMemSize) + "MB free)");

	}

	/**
	 * Offers the image to the apps whose package or activity name contains the given text.
	 */
	public void shareImage(Context context, String packageForCheck, String imagePath, Bundle item) {
		Intent shareImage;
		List shareList = new ArrayList<>();
		try {
			shareImage = new Intent(android.content.Intent.ACTION_SEND);
			shareImage.setType("image/*");
			List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareImage, 0);

			if (item != null) {
				magazineName = item.getString("MagazineName");
				shareMessage = item.getString("MSG");
				userName = item.getString("UserName");
				playUrl = "http://play.google.com/store/apps/details?id=" + context.getPackageName();
			}

			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("image/*");
					// Only the resolved names are lowercased, so packageForCheck must already be
					// lowercase to match anything.
					if (info.activityInfo.packageName.toLowerCase().contains(packageForCheck) || info.activityInfo.name.toLowerCase().contains(packageForCheck)) {
						intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
						intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.app_name) + "\n" + "Download now from play store" + "\n" + playUrl + "\n ");
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
						intent.setPackage(info.activityInfo.packageName);
						shareList.add(intent);
					}
				}
				// The first match becomes the chooser's main target and the rest are added as
				// initial choices; an empty match list makes remove(0) throw, which the catch
				// below logs.
				Intent chooserIntent = Intent.createChooser((Intent) shareList.remove(0), "Select app to share");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) shareList.toArray(new Parcelable[] {}));
				context.startActivity(chooserIntent);
			}
		} catch (Exception e) {
			Log.v("VM", "Exception while sending image on" + packageForCheck + " " + e.getMessage());
		}

	}

	/**
	 * Opens a downloaded issue, either in the running reader or from the shelf.
	 */
	public void openIssue(String folderName, String from, String token, Context context, Bundle item) {
		// prefs, dialogs, pageList and store are replaced on every call, overwriting the shared
		// singleton state.
		prefs = new UserPrefs(context);
		dialogs = new FragmentNavigator(context);
		pageList = new ArrayList<>();
		String shelfLocalPath;
		store = new MagazineContentReader(context);
		// The marker is looked up by from, not folderName, e.g. from abc checks
		// Issues/abc/abc.txt; if it is missing the method does nothing.
		shelfLocalPath = getIssuesDir(context) + from + "/" + from + ".txt";

		if (fileExists(shelfLocalPath)) {

			// from is recorded as the magazine id, while folderName goes to lastIssueId and to the
			// preference's magazine id.
			AppConstants.lastMagazineId = from;
			AppConstants.lastIssueId = folderName;
			prefs.setMagazineId(folderName);
			pageList = store.getPdfNames(from);

			// An empty or null page list shows a warning instead; a null item skips both branches
			// without any message.
			if (pageList != null && pageList.size() != 0) {
				if (item != null) {
					// item must carry a non-null ActivityFrom because equals is called on it; any
					// other value does nothing.
					if (item.getString("ActivityFrom").equals("ReaderActivity")) {
						// The context must implement PageViewer here, and be a ShelfActivity in
						// the next branch, or the cast throws ClassCastException.
						readerCallback = (PageViewer) context;
						AppConstants.isSyncDone = true;
						AppConstants.isSearching = true;
						prefs.setSessionCode(token);
						readerCallback.setLoading(true, token);
					} else if (item.getString("ActivityFrom").equals("ShelfActivity")) {
						AppConstants.isSyncDone = true;
						AppConstants.isRefreshing = true;
						prefs.setSessionCode(token);
						// The reader is started before the shelf finishes, so the new screen is
						// requested while the shelf is still running.
						openReader(context, token);
						((ShelfActivity) context).finish();
					}

				}

			} else {
				dialogs.showContextAlert(context, "Warning", "No Supported file content. Please contact customer service for more details.");
			}
		}

	}

	/**
	 * Refills the shared issue lists and refreshes the grid fragment.
	 */
	public void refreshIssueList(List<IssueItem> magazineList, Context context) {
		// Built with the no-argument constructor; only findFragment is called on it here.
		dialogs = new FragmentNavigator();

		// The four lists are parallel: each item adds one entry at the same index to every list.
		// They are cleared even when magazineList is null.
		StringLists.issueDates.clear();
		StringLists.issueIds.clear();
		StringLists.issueStates.clear();
		StringLists.decryptIssueIds.clear();

		if (magazineList != null) {
			for (int i = 0; i < magazineList.size(); i++) {
				StringLists.issueDates.add(formatDate(magazineList.get(i).getDate()));
				StringLists.issueIds.add(magazineList.get(i).getFolderName());
				// Any state other than READ carries its progress appended, e.g. readState X with
				// progress 40 stores X40.
				if (magazineList.get(i).getReadState().equals("READ")) {
					StringLists.issueStates.add(magazineList.get(i).getReadState());
				} else
					StringLists.issueStates.add(magazineList.get(i).getReadState() + magazineList.get(i).getProgress());
				StringLists.decryptIssueIds.add(magazineList.get(i).getLocalPath());

			}

			// context must be a FragmentActivity; notifying the grid's adapter makes it redraw
			// from the refilled lists.
			adapter = (CompleteIssueFragment) dialogs.findFragment((FragmentActivity) context, AppConstants.ActionKeys.gridKey);
			if (adapter != null) {
				adapter.adapter.notifyDataSetChanged();
			}

		}

	}

	public boolean isNetworkConnected(Context context) {
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] netArray = connectivityManager.getAllNetworkInfo();
			if (netArray != null) {
				for (int i = 0; i < netArray.length; i++) {
					// True as soon as any reported network is CONNECTED; false when none is or the
					// manager is unavailable.
					if (netArray[i].getState() == NetworkInfo.State.CONNECTED) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	public boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.exists()) {
			File[] fileArray = fileOrDirectory.listFiles();
			// listFiles returns null for a plain file or an unreadable directory, which is then
			// deleted directly.
			if (fileArray == null) {
				// Not a directory: delete the file itself
				return fileOrDirectory.delete();
			}
			// Contents are deleted with their results ignored; only the final delete of this path
			// decides the return value, which is false if it never existed.
			for (int i = 0; i < fileArray.length; i++) {
				if (fileArray[i].isDirectory()) {
					deleteRecursive(fileArray[i]);
				} else {
					fileArray[i].delete();
				}
			}
		}
		return (fileOrDirectory.delete());
	}

	public long getFreeSpaceMb(Context context) {
		// Free bytes divided by 1048576 (1024 × 1024) with integer division, e.g. 5,000,000 bytes
		// gives 4.
		if (context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getFreeSpace() != 0) {
			return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getFreeSpace() / 1048576;
		}
		return 0;
	}

	public Drawable loadCover(String filename, Context context) {

		Drawable d = null;
		String fullPath = getCoversDir(context) + filename + ".jpg";
		File checkFile = new File(getCoversDir(context) + filename + ".jpg");
		// The path is decoded before the existence check; when the file is missing the default
		// cover is returned instead.
		d = Drawable.createFromPath(fullPath);

		if (!checkFile.exists()) {
			return context.getResources().getDrawable(R.drawable.cover);
		} else {
			return d;
		}
	}

	/**
	 * Turns a yyyy-MM-dd date into "dd Month yyyy".
	 */
	public String formatDate(String dateValue) {
		// Returned unchanged when the input is not exactly ten characters long.
		String outDate = "00 January 1900";
		if (dateValue.length() == 10) {
			// Characters 5–7 hold the month and 8–10 the day, so month 03 with day 07 becomes 07
			// March plus the four-digit year; a non-numeric month throws NumberFormatException and
			// months outside 1–12 give the word Month.
			switch (Integer.valueOf(dateValue.substring(5, 7))) {
			case 1:
				outDate = dateValue.substring(8, 10) + " " + "January ";
				break;
			case 2:
				outDate = dateValue.substring(8, 10) + " " + "February ";
				break;
			case 3:
				outDate = dateValue.substring(8, 10) + " " + "March ";
				break;
			case 4:
				outDate = dateValue.substring(8, 10) + " " + "April ";
				break;
			case 5:
				outDate = dateValue.substring(8, 10) + " " + "May ";
				break;
			case 6:
				outDate = dateValue.substring(8, 10) + " " + "June ";
				break;
			case 7:
				outDate = dateValue.substring(8, 10) + " " + "July ";
				break;
			case 8:
				outDate = dateValue.substring(8, 10) + " " + "August ";
				break;
			case 9:
				outDate = dateValue.substring(8, 10) + " " + "September ";
				break;
			case 10:
				outDate = dateValue.substring(8, 10) + " " + "October ";
				break;
			case 11:
				outDate = dateValue.substring(8, 10) + " " + "November ";
				break;
			case 12:
				outDate = dateValue.substring(8, 10) + " " + "December ";
				break;
			default:
				outDate = dateValue.substring(8, 10) + " " + "Month ";
				break;
			}

			outDate = outDate + dateValue.substring(0, 4);
		}
		return outDate;
	}

	/**
	 * Builds the obfuscated access token from the reversed path parts, the doubled path
	 * length and the encoded user token.
	 */
	public String buildToken(String relativePath, String userToken) {
		// Each path segment is reversed and the pieces joined with %, e.g. a/bc gives a%cb.
		String[] _arrCharacters = relativePath.split("/");
		String _reverse = "";
		for (String s : _arrCharacters) {
			// != compares references; it is false only while the variable still holds its starting
			// literal, so the first segment gets no % prefix.
			if (_reverse != "")
				_reverse = _reverse + "%" + reverse(s);
			else
				_reverse = reverse(s);
		}

		// Continuing a/bc with user token xy: length 4 doubles to 8 and xy reversed to yx encodes
		// as eXg=, giving a%cb+8+eXg=, which is then Base64 encoded and reversed as a whole.
		String finalValue = _reverse + "+" + String.valueOf(relativePath.length() * 2) + "+" + base64Encode(reverse(userToken));

		return reverse(base64Encode(finalValue));

	}

	public void readScreenSize(Activity mainActivity) {
		DisplayMetrics dm = new DisplayMetrics();
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Stores the full display size in pixels in shared AppConstants fields.
		AppConstants.imageWidth = dm.widthPixels;
		AppConstants.imageHeight = dm.heightPixels;

	}

	/**
	 * Reports the trash screen and shows the trashed issues, if there are any.
	 */
	public void reportTrashContent(Context context, EasyTracker mTracker) {
		List<IssueItem> items = new ArrayList<IssueItem>();
		items = listTrashedIssues(context);
		// Nothing is tracked or refreshed when no issues are found, so the shared lists keep their
		// previous contents.
		if (items.size() != 0) {
			AppConstants.isLoggedIn = true;
			// The screen name is set on the tracker before the app view hit is sent, so the hit is
			// recorded under it.
			mTracker.set("&cd", "TRASH CONTENT SCREEN");
			mTracker.send(MapBuilder.createAppView().build());
			refreshIssueList(items, context);
		}
	}

	public String getModel() {
		return android.os.Build.MODEL;
	}

	public String getManufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	public String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Returns the part of the path after the last slash.
	 */
	public String getFileName(String param) {
		// e.g. a/b/c.txt gives c.txt; a path with no slash is returned whole because lastIndexOf
		// gives -1.
		return param.substring(param.lastIndexOf("/") + 1, param.length());
	}

	/**
	 * Names with a dot are checked as files, others as directories.
	 */
	public boolean fileExists(String fname) {
		File file = new File(fname);
		// The dot test scans the whole path, not just the last name, so a dot in any parent folder
		// also selects the plain exists branch.
		if (fname.indexOf(".") != -1) {
			if (file.exists()) {
				return true;
			}
		} else {
			if (file.isDirectory()) {
				return true;
			}
		}
		return false;
	}

	public String buildContentUrl(String relativePath, String userToken) {

		// The prefix counts toward the doubled length, e.g. x.pdf becomes content/pdf/x.pdf, 17
		// characters, giving 34.
		return buildToken("content/pdf/" + relativePath, userToken);

	}

	/**
	 * Renames the issue folder to a trash name and deletes it.
	 */
	public boolean trashIssue(String folderPath, Context context) {
		String fullPath = getIssuesDir(context) + folderPath;
		File fileOrDirectory = new File(fullPath);
		// Issues/abc is renamed to Issues/abc followed by the current milliseconds and trash, then
		// deleted; if the rename fails, deleteRecursive finds no such path and returns false.
		File toBeDeleted = new File(fileOrDirectory.getAbsolutePath() + System.currentTimeMillis() + "trash");
		fileOrDirectory.renameTo(toBeDeleted);
		if (deleteRecursive(toBeDeleted)) {
			return true;
		}
		return false;
	}

	/**
	 * Loads the page bitmap of an issue, or the default cover if it is missing.
	 */
	public Drawable loadPageImage(String issueFolder, String pageNo, Context context) {
		// e.g. folder abc and page 3 load Issues/abc/bitmap3.jpg.
		String fullPath = getIssuesDir(context) + issueFolder + "/bitmap" + pageNo + ".jpg";
		return new File(fullPath).exists() ? Drawable.createFromPath(fullPath)
				: context.getResources().getDrawable(R.drawable.cover);
	}

	public Drawable loadCoverIfExists(String filename, Context context) {
		Drawable d = null;
		String fullPath = getCoversDir(context) + filename + ".jpg";
		File checkFile = new File(fullPath);
		// Unlike loadCover, the file is decoded only once it is known to exist.
		if (checkFile.exists()) {

			d = Drawable.createFromPath(fullPath);
		} else
			return context.getResources().getDrawable(R.drawable.cover);

		return d;
	}

	public String readFileText(String fileSource) {
		StringBuffer datax = new StringBuffer("");
		// Reads 1024-byte chunks, each decoded with the platform charset; text is appended only
		// after the whole read, so any failure returns an empty string.
		try (FileInputStream fIn = new FileInputStream(fileSource)) {

			String aBuffer = "";
			byte[] buffer = new byte[1024];
			int read;

			while ((read = fIn.read(buffer)) != -1) {
				aBuffer += new String(buffer, 0, read);
			}

			datax.append(aBuffer);
			fIn.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return datax.toString();
	}

	/**
	 * Returns the stored issues that still have a folder or file in the Issues directory.
	 */
	public List<IssueItem> listTrashedIssues(Context context) {
		MagazineDao aReader = new MagazineDao(context);
		new UserPrefs(context);
		String passedValue;

		// Stored issues from the DAO are matched by folderName against entry names in the Issues
		// directory; a missing or unreadable directory yields an empty list.
		List<IssueItem> magazineList = aReader.getIssuesBySetting();
		List<IssueItem> allIssues = new ArrayList<IssueItem>();
		File fileDir = new File(getIssuesDir(context));
		File[] trashItems = fileDir.listFiles();
		if (trashItems == null) {
			return allIssues;
		}

		// File comparison orders by path name, so entries are visited and added from the last name
		// to the first.
		Arrays.sort(trashItems, Collections.reverseOrder());

		// Folders and plain files are handled the same way; each entry adds at most one issue,
		// fetched again from the DAO by its name.
		for (File dir : trashItems) {
			if (dir.isDirectory()) {
				passedValue = getFileName(dir.toString());
				for (int i = 0; i < magazineList.size(); i++) {
					if (magazineList.get(i).folderName.equals(passedValue)) {
						allIssues.add(aReader.getIssue(passedValue));
						break;
					}
				}
			} else if (dir.isFile()) {
				passedValue = getFileName(dir.toString());
				for (int i = 0; i < magazineList.size(); i++) {
					if (magazineList.get(i).folderName.equals(passedValue)) {
						allIssues.add(aReader.getIssue(passedValue));
						break;
					}
				}

			}

		}

		return allIssues;
	}

	/**
	 * context must be an Activity for the cast; the same holds for getScreenHeight.
	 */
	public int getScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public int getScreenHeight(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * Reads the total memory from the first line of /proc/meminfo, or -1 on a read error.
	 */
	public long readTotalMemoryBytes() {
		try {
			FileReader fstream = new FileReader("/proc/meminfo");
			BufferedReader localBufferedReader = new BufferedReader(fstream, 8192);
			String ramText = localBufferedReader.readLine();

			// The first line is split on whitespace and its second field read as kB, e.g. 2048000
			// kB gives 2,097,152,000 bytes; each field is logged with the whole line as tag.
			String[] ramInfo = ramText.split("\\s+");
			for (String str : ramInfo) {
				Log.i(ramText, str + "\t");
			}

			int ramKb = Integer.valueOf(ramInfo[1]).intValue();
			// Multiplying by 1024L makes the product a long, so large kB counts do not overflow
			// int.
			long result = ramKb * 1024L;

			localBufferedReader.close();
			return result;
		} catch (IOException ex) {
			return -1;
		}
	}

	/**
	 * Reverses the string.
	 */
	public String reverse(String b) {

		return new StringBuilder(b).reverse().toString();
	}

	/**
	 * Base64 encodes the string without line wraps.
	 */
	public String base64Encode(String token) {

		byte[] data = token.getBytes();
		// NO_WRAP keeps the output on one line; the input bytes come from the platform default
		// charset.
		String s = Base64.encodeToString(data, Base64.NO_WRAP);
		return s;

	}

	/**
	 * Joins the two reversed key parts and strips the filler characters.
	 */
	public String buildKeyT() {
		// Reverses keyString, appends encryptionKeyB reversed, then removes every p, = and <
		// character; the result is also kept in AppConstants.lastMessage.
		String reverseString = new StringBuilder(AppConstants.keyString).reverse().toString();

		reverseString += new StringBuilder(AppConstants.encryptionKeyB).reverse().toString();

		char[] arrCharacters = "p=<".toCharArray();

		for (char ch : arrCharacters) {
			reverseString = reverseString.replace("" + ch, "");
		}

		AppConstants.lastMessage = reverseString;

		return AppConstants.lastMessage;
	}

	/**
	 * Joins the two reversed key parts and strips the filler characters.
	 */
	public String buildKeyR() {

		// Same steps as buildKeyT using saltSeparator and encryptionKeyA, also removing u, with
		// the result kept in AppConstants.pendingUrl.
		String reverseString = new StringBuilder(AppConstants.saltSeparator).reverse().toString();

		reverseString += new StringBuilder(AppConstants.encryptionKeyA).reverse().toString();

		char[] arrCharacters = "p=<u".toCharArray();

		for (char ch : arrCharacters) {
			reverseString = reverseString.replace("" + ch, "");
		}

		AppConstants.pendingUrl = reverseString;

		return AppConstants.pendingUrl;
	}

	public void ensureDirectory(String utCode) {
		File dirFile = new File(utCode);
		// Creates the directory and any missing parents; an existing path, file or folder, is left
		// as it is.
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
	}

	public String getNomediaPath(Context context) {
		// A .nomedia file in a folder is the Android marker that keeps the media scanner from
		// indexing that folder.
		return getExternalFilesPath(context) + ".nomedia";
	}

	public String getCoversDir(Context context) {
		return getExternalFilesPath(context) + "Covers/";
	}

	public static String getIssuesDir(Context context) {
		// Static, unlike its sibling folder getters, which lets the static writeTextFile call it.
		return getExternalFilesPath(context) + "Issues/";
	}

	public String getPreviewsDir(Context context) {
		return getExternalFilesPath(context) + "Previews/";
	}

	public void showErrorDialog(Context context) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so the user must press OK, which only dismisses the dialog.
		builder.setMessage(AppConstants.connectionErrorMessage).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showDownloadingWarning(Context context) {
		// Replaces the shared dialogs field with one built for this context before showing the
		// alert.
		dialogs = new FragmentNavigator(context);
		dialogs.showContextAlert(context, "Warning", "Downloading in progress");
	}
}
