/*
 * Shows the share options as a title-less popup placed under the reader's share button and sends
 * the tapped row to one of three share paths. Every row first checks the network and the
 * downloaded page image at the issues directory plus issueId + "/bitmap" + pageNo + ".jpg",
 * showing an error dialog or a downloading warning instead when either is missing. Row 0 draws a
 * labelled copy of the page, saves it as a JPEG on external storage and passes it to
 * shareViaMatchingApp with "facebook". Row 1 hands the page file to IssueManager.shareImage with
 * the Twitter package, and row 2 goes through shareByEmail. onAttach must run before the other
 * methods, because it sets the context and the helpers they all use.
 */
package com.eldarex.uicomponents.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.eldarex.adapter.ShareAdapter;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueManager;
import com.eldarex.callbacks.ViewerControl;
import com.eldarex.screens.ReaderActivity;
import com.wts.highlightsgeniesmag.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShareDialogFragment extends DialogFragment {
	ListView listView;
	IssueManager shareUtils;
	FragmentNavigator navigator;
	View anchorView;
	String storeUrl;
	String emptyText = "";
	Bundle arguments = null;
	Bundle args;
	String userName = "";
	String magazineName = "";
	String issueId = "";
	String magazineId = "";
	int pageNo = 0;
	String imagePath;
	Bitmap sourceBitmap = null;
	Bitmap shareBitmap =null;
	FileOutputStream outputStream;
	Bitmap.Config bitmapConfig;
	Context context; Activity activity;
	Drawable drawable;
	ViewerControl callbacks;
	View rootView;
	
	/**
	 * Builds one ACTION_SEND image intent for each installed activity whose package or class name,
	 * lowercased, contains targetApp. The first match becomes the chooser's main intent and the
	 * others go in as initial intents. targetApp is not lowercased, so it must already be
	 * lowercase to match.
	 */
	public void shareViaMatchingApp(String targetApp, String filePath) {
		try {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("image/*");
			PackageManager pkManager = context.getPackageManager();
			List<ResolveInfo> resInfo = pkManager.queryIntentActivities(share,
					0);
			// With no image handlers at all, nothing starts and no message is shown.
			if (!resInfo.isEmpty()) {

				for (ResolveInfo info : resInfo) {
					Intent targetedShare = new Intent(
							android.content.Intent.ACTION_SEND);

					targetedShare.setType("image/*");
					// A plain substring test, so "facebook" matches every package or activity name
					// that contains it.
					if (info.activityInfo.packageName.toLowerCase().contains(
							targetApp)
							|| info.activityInfo.name.toLowerCase().contains(
									targetApp)) {
						targetedShare.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(new File(filePath)));
						targetedShare.setPackage(info.activityInfo.packageName);
						targetedShareIntents.add(targetedShare);
					}
				}
				// If nothing matched, remove(0) throws on the empty list, and the catch below only
				// logs it.
				Intent chooserIntent = Intent.createChooser(
						targetedShareIntents.remove(0), "Select app to share");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents.toArray(new Parcelable[] {}));
				context.startActivity(chooserIntent);
			}
		} catch (Exception e) {
			Log.v("VM", "Exception while sending image on" + targetApp + " "
					+ e.getMessage());
		}
	}

	/**
	 * Sends the page image by mail with the app name as subject, and the app name plus a Play
	 * Store link built from this package name as body text. titleSubject is not read.
	 */
	public void shareByEmail(String titleSubject, String filePath) {
		final Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		emailIntent.setType("image/*");
		storeUrl = "https://play.google.com/store/apps/details?id="
				+ context.getPackageName();
		// The recipient is whatever the "UserName" argument held.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { userName });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context
				.getResources().getString(R.string.app_name));
		emailIntent.putExtra(Intent.EXTRA_TEXT,
				context.getResources().getString(R.string.app_name)
						+ "\nDownload now from play store\n" + storeUrl);
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
				Uri.fromFile(new File(filePath)));
		emailIntent.setType("message/rfc822");
		context.startActivity(Intent.createChooser(emailIntent,
				"Select an Email Client:"));

	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		this.activity = activity;
		// The cast throws ClassCastException when the host activity does not implement
		// ViewerControl.
		callbacks = (ViewerControl) activity;
		shareUtils = new IssueManager();
		navigator = new FragmentNavigator();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Replaces the VM policy with an empty one so file:// URIs can be shared
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();

		rootView = inflater.inflate(R.layout.fragment_share, container, false);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		listView = (ListView) rootView.findViewById(R.id.share_listView);
		ShareAdapter shareAdapter = new ShareAdapter(
				(FragmentActivity) context);

		// getArguments() must be non-null and hold these keys. A missing string comes back null,
		// and a missing page number comes back as 0.
		arguments = getArguments();
		userName = arguments.getString("UserName");
		magazineName = arguments.getString("MagazineName");
		issueId = arguments.getString("IssueId");
		pageNo = arguments.getInt("current_pageNo");
		magazineId = arguments.getString("MagazineId");

		// A copy of the arguments, passed on only to shareImage in the Twitter row.
		args = new Bundle();
		args.putString("MagazineName", magazineName);
		args.putString("MagazineId", magazineId);
		args.putString("IssueId", issueId);
		args.putInt("current_pageNo", pageNo);
		args.putString("UserName", userName);
		drawable = shareUtils.loadPageImage(issueId,
				String.valueOf(pageNo), context);
		listView.setAdapter(shareAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {

				// Positions follow the row order of ShareAdapter: 0 Facebook, 1 Twitter, 2 email,
				// and any other position does nothing.
				switch (position) {
				case 0:

					if (shareUtils.isNetworkConnected(context)) {

						storeUrl = "https://play.google.com/store/apps/details?id=com.wts.****************";
						// Page images are stored per issue, so issue "12" at page 3 resolves to
						// <issuesDir>12/bitmap3.jpg.
						imagePath = IssueManager.getIssuesDir(context) + issueId
								+ "/bitmap" + pageNo + ".jpg";
						if (new File(imagePath).exists()) {
							sourceBitmap = BitmapFactory.decodeFile(imagePath);

							bitmapConfig = sourceBitmap.getConfig();

							// getConfig() can return null for some bitmap formats, and
							// createBitmap needs a concrete config, so ARGB_8888 is used then.
							if (bitmapConfig == null) {

								bitmapConfig = Bitmap.Config.ARGB_8888;
							}

							// A new mutable bitmap the same size as the page, because a decoded
							// bitmap cannot be drawn on directly.
							shareBitmap = Bitmap.createBitmap(
									sourceBitmap.getWidth(),
									sourceBitmap.getHeight(), bitmapConfig);

							Canvas canvas = new Canvas(shareBitmap);
							Paint objWhite = new Paint();

							objWhite.setColor(Color.WHITE);
							objWhite.setStyle(Style.FILL);
							objWhite.setStrokeWidth(0.0f);
							objWhite.setTextAlign(Paint.Align.LEFT);

							Paint labelPaint = new Paint();
							labelPaint.setColor(Color.GREEN);
							labelPaint.setStrokeWidth(14.0f);
							labelPaint.setTextAlign(Paint.Align.LEFT);

							Paint linkPaint = new Paint();
							linkPaint.setColor(Color.RED);
							linkPaint.setStrokeWidth(11.0f);
							linkPaint.setTextAlign(Paint.Align.LEFT);

							// The page is copied at the origin first, so the white boxes and text
							// below paint over its top-left area.
							canvas.drawBitmap(sourceBitmap, 0, 0, linkPaint);

							// Two white boxes centred on x = 200 that run from one text height
							// above y = 200 down to y = 240. Each box is as wide as storeUrl
							// measured with that paint, so a width of 300 gives x from 50 to 350.
							canvas.drawRect(
									200 - labelPaint.measureText(storeUrl)
											/ 2,
									200 - labelPaint.getTextSize(),
									labelPaint.measureText(storeUrl) / 2
											+ 200,
									240, objWhite);
							canvas.drawRect(
									200 - linkPaint.measureText(storeUrl)
											/ 2,
									200 - linkPaint.getTextSize(),
									linkPaint.measureText(storeUrl) / 2
											+ 200,
									240, objWhite);

							// Text baselines sit at y = 200, 220 and 230, with the package name on
							// its own line under the fixed URL prefix.
							canvas.drawText(
									"Downloaded from PlayStore:", 1, 200,
									labelPaint);
							canvas.drawText(
									"https://play.google.com/store/apps/details?id=",
									0, 200 + 20, linkPaint);
							canvas.drawText(context.getPackageName(), 0, 200
									+ 30, linkPaint);

							String path = Environment
									.getExternalStorageDirectory()
									.getAbsolutePath() + "/share_images";
							File dir = new File(path);
							if (!dir.exists())
								dir.mkdirs();
							Random generator = new Random();

							// nextInt(10000) gives 0 to 9999, so a repeated number reuses a file
							// name and FileOutputStream overwrites that file.
							String imageName = "Image-"
									+ generator.nextInt(10000) + ".jpg";
							File storagePath = new File(dir, imageName);
							// A failed write is only printed. The share below still runs with the
							// same path.
							try {
								outputStream = new FileOutputStream(storagePath);
								try {
									shareBitmap.compress(Bitmap.CompressFormat.JPEG,
											90, outputStream);
									outputStream.flush();
								} finally {
									outputStream.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							shareViaMatchingApp("facebook",
									storagePath.getPath());
							dismiss();
						} else {
							dismiss();
							shareUtils.showDownloadingWarning(context);
						}
					} else {
						shareUtils.showErrorDialog(context);
					}
					break;
				case 1:

					if (shareUtils.isNetworkConnected(context)) {
						String imagePath = IssueManager.getIssuesDir(context)
								+ issueId + "/bitmap" + pageNo + ".jpg";
						if (new File(imagePath).exists()) {
							shareUtils.shareImage(context, "com.twitter.android",
									imagePath, args);
							dismiss();
						} else {
							dismiss();
							shareUtils.showDownloadingWarning(context);
						}
					} else
						shareUtils.showErrorDialog(context);
					break;
				// This row dismisses before the file check, so the downloading warning shows after
				// the popup has closed.
				case 2:
					if (shareUtils.isNetworkConnected(context)) {
						dismiss();
						String imagePath = IssueManager.getIssuesDir(context)
								+ issueId + "/bitmap" + pageNo + ".jpg";
						if (new File(imagePath).exists())
							shareByEmail("gmail", imagePath);
						else
							shareUtils.showDownloadingWarning(context);
					} else
						shareUtils.showErrorDialog(context);
					break;
				default:

					break;
				}

			}

		});

		Dialog dialog = getDialog();
		dialog.setCanceledOnTouchOutside(true);

		// anchorView is assigned only when the host is a ReaderActivity, and the placement below
		// reads it.
		if (this.activity instanceof ReaderActivity) {
			anchorView = this.getActivity()
					.findViewById(R.id.iv_share);
		}

		Rect displayRectangle = new Rect();
		anchorView.getGlobalVisibleRect(displayRectangle); // Will give you
															// anchor
															// co-ordinates

		int widthAdd = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, this.getActivity()
						.getResources().getDisplayMetrics());

		// The 1dp nudge is converted to pixels, so at density 2.0 an anchor whose left edge is at
		// 100 gives x = 102.
		int xOffset = displayRectangle.left + widthAdd;
		int yOffset = displayRectangle.bottom;
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

		// With TOP and LEFT gravity, x and y are measured from the screen's top left corner, so the
		// popup sits under the share button.
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;

		// The dialog's top-left corner goes one dp right of the anchor's left edge, level with its
		// bottom edge.
		wmlp.x = xOffset;
		wmlp.y = yOffset;

		dialog.getWindow().setAttributes(wmlp);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		return rootView;

	}

}
