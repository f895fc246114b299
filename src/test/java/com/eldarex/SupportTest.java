/*
 * Robolectric tests of the shelf's help, about and feedback screens and of push messages. Settings
 * rows are opened through AppHost.settingsRow, which returns the DialogFragment shown. The
 * feedback form is filled and sent through its view, and requests are counted by JSON method name
 * to see whether one was sent. Push tests either start SplashActivity to exercise registration, or
 * send a receive broadcast and run the started GcmIntentService by hand, then check notifications
 * and started activities.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.messaging.GcmIntentService;
import com.eldarex.messaging.NotificationDialogActivity;
import com.eldarex.screens.ShelfActivity;
import com.eldarex.screens.SplashActivity;
import com.eldarex.screens.SplashScreenActivity;
import com.wts.highlightsgeniesmag.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;

import standin.PublisherServer;

/** Feedback (J22), help (J23) and about us (J24) from the settings menu; push registration and delivery (J26). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class SupportTest {

	/**
	 * Set in setUp before each test; it holds every request body the app sent.
	 */
	PublisherServer publisher;
	Application application;

	@Before
	public void setUp() throws Exception {
		publisher = AppHost.publisher();
		application = RuntimeEnvironment.getApplication();
	}

	/**
	 * Counts request bodies whose JSON carries this exact method field; comparing counts before
	 * and after an action shows how many requests it sent.
	 */
	private int requests(String method) {
		return (int) publisher.getRequests().stream().filter(r -> r.contains("\"method\":\"" + method + "\"")).count();
	}

	/**
	 * Overwrites all four fields on each call, so every check in a sequence starts only from the
	 * values given here.
	 */
	private static void fill(View form, String name, String email, String contact, String feedback) {
		((TextView) form.findViewById(R.id.et_name_feedback)).setText(name);
		((TextView) form.findViewById(R.id.et_email_feedback)).setText(email);
		((TextView) form.findViewById(R.id.et_contactno_feedback)).setText(contact);
		((TextView) form.findViewById(R.id.et_feedback)).setText(feedback);
	}

	/** Taps Send and hands back the message of the warning it shows. */
	private static String send(View form) {
		// If Send shows no new alert, this returns the previous alert's message, so each caller
		// relies on a warning being shown every time.
		form.findViewById(R.id.btn_feedbackSend).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Delivers a message as GCM does, a RECEIVE broadcast to the app; the host then starts the service its receiver asks for. */
	private void push(String type) {
		// The message is addressed to the app by its package as category and carries a sender,
		// payload and title; push_type is added only when type is not null.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(application.getPackageName())
				.putExtra("from", "000000000000").putExtra("payload", "New issue out").putExtra("title", "Magazine");
		if (type != null)
			message.putExtra("push_type", type);
		application.sendBroadcast(message);
		// Idling the main looper lets the receiver run and ask for the service, which is then
		// checked and run within the test.
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(application).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), start.getComponent().getClassName());
		// Builds the service with exactly the intent the receiver started and delivers it through
		// startCommand, so the message is handled before push returns.
		Robolectric.buildService(GcmIntentService.class, start).create().startCommand(0, 1);
	}

	private NotificationManager notifications() {
		return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void feedbackWithScreenshotReachesThePublisher() throws Exception {
		ShelfActivity shelf = AppHost.openShelf(publisher);
		// Row 5 of the settings menu opens the feedback form; the test then works on that form's
		// view.
		View form = AppHost.settingsRow(shelf, 5, AppConstants.ActionKeys.feedbackKey).getView();
		fill(form, "Ann Reader", "ann@example.com", "555 0101", "Pages load slowly");

		// A gallery image, picked through the screenshot button.
		ContentValues image = new ContentValues();
		// Inserts a gallery entry whose content is written just below as a 40 by 40 solid blue
		// JPEG.
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "shot.jpg");
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri picked = shelf.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (OutputStream out = shelf.getContentResolver().openOutputStream(picked)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		form.findViewById(R.id.btn_screenShot).performClick();
		// The screenshot button is expected to start ACTION_PICK for a result; that result is fed
		// back carrying the inserted Uri.
		Intent pick = shadowOf(shelf).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(shelf).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// Reads the centre of the 40 by 40 image. JPEG is lossy, so blue above 240 and red below
		// 16 are accepted instead of exact Color.BLUE.
		int pixel = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.img_screenshot)).getDrawable()).getBitmap().getPixel(20, 20);
		assertTrue(Color.blue(pixel) > 240 && Color.red(pixel) < 16);

		// Keeps the last alert shown, so the assertSame below proves that sending showed no new
		// alert.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		int sent = requests("userFeedBack");
		form.findViewById(R.id.btn_feedbackSend).performClick();
		// The count must rise by one and the shared loading dialog must be closed before the
		// request is read.
		AppHost.waitFor(() -> requests("userFeedBack") == sent + 1 && !LoadingHelper.dialog.isShowing());
		// The hidden key encrypts nothing, so only the plain reqType travels. The answer has no
		// "result": the task shows nothing, and the form stays open.
		String request = publisher.getRequests().get(publisher.getRequests().size() - 1);
		assertTrue(request.endsWith(" {\"params\":[{\"reqType\":\"2\"}],\"id\":\"MAGAZINE\",\"method\":\"userFeedBack\"}"));
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		// The feedback fragment is still attached under its tag, so the form stayed open.
		assertNotNull(shelf.getSupportFragmentManager().findFragmentByTag(AppConstants.ActionKeys.feedbackKey));
	}

	@Test
	public void feedbackChecksItsFieldsInOrderAndTheNetwork() throws Exception {
		ShelfActivity shelf = AppHost.openShelf(publisher);
		View form = AppHost.settingsRow(shelf, 5, AppConstants.ActionKeys.feedbackKey).getView();
		int sent = requests("userFeedBack");

		// Whitespace-only values count as empty, and the name is checked first, so two spaces fail
		// before the other empty fields are looked at.
		fill(form, "  ", "", "", "");
		assertEquals("Please enter your name", send(form));
		// An address with no @ fails the e-mail check, which comes after the name and before the
		// contact number.
		fill(form, "Ann", "ann.example.com", "", "");
		assertEquals("Invalid email address", send(form));
		fill(form, "Ann", "ann@example.com", " ", "");
		assertEquals("Please enter your contact number", send(form));
		// Three spaces of feedback fail the last field check.
		fill(form, "Ann", "ann@example.com", "5550101", "   ");
		assertEquals("Please enter your feedback & problems", send(form));
		// A subdomain, digits, a hyphen and capitals in the domain pass the e-mail check too.
		fill(form, "Ann", "Ann@Mail-2.Example.com", "5550101", "   ");
		assertEquals("Please enter your feedback & problems", send(form));
		// Every network is marked disconnected, so on an otherwise valid form only the
		// connectivity check can refuse it.
		for (NetworkInfo network : ((ConnectivityManager) shelf.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		fill(form, "Ann", "ann@example.com", "5550101", "Pages load slowly");
		assertEquals("Unable to connect with server. Please try later.", send(form));

		// None of the refusals showed the loading dialog or sent a request, and focus is expected
		// on the feedback field.
		assertTrue(!LoadingHelper.dialog.isShowing() && form.findViewById(R.id.et_feedback).hasFocus());
		assertEquals(sent, requests("userFeedBack"));
	}

	@Test
	public void feedbackPickThatGivesNoImageLeavesTheFormOpen() throws Exception {
		ShelfActivity shelf = AppHost.openShelf(publisher);
		View form = AppHost.settingsRow(shelf, 5, AppConstants.ActionKeys.feedbackKey).getView();
		ContentValues file = new ContentValues();
		file.put(MediaStore.Images.Media.DISPLAY_NAME, "broken.jpg");
		file.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The bytes written below are plain text, so this gallery entry cannot decode as an image.
		Uri broken = shelf.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file);
		try (OutputStream out = shelf.getContentResolver().openOutputStream(broken)) {
			out.write("not an image".getBytes());
		}

		// A file that does not decode, then an item the gallery no longer has.
		form.findViewById(R.id.btn_screenShot).performClick();
		shadowOf(shelf).receiveResult(shadowOf(shelf).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(broken));
		// An image that does not decode still leaves a BitmapDrawable in the view, but one whose
		// bitmap is null.
		assertNull(((BitmapDrawable) ((ImageView) form.findViewById(R.id.img_screenshot)).getDrawable()).getBitmap());
		form.findViewById(R.id.btn_screenShot).performClick();
		shadowOf(shelf).receiveResult(shadowOf(shelf).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 9999)));
		// A Uri with no gallery row gives a toast asking for a picture, and the form stays open.
		assertEquals("Please select screen-shot from gallery or picture", ShadowToast.getTextOfLatestToast());
		assertNotNull(shelf.getSupportFragmentManager().findFragmentByTag(AppConstants.ActionKeys.feedbackKey));
	}

	@Test
	public void helpShowsTheBundledPage() throws Exception {
		ShelfActivity shelf = AppHost.openShelf(publisher);
		DialogFragment help = AppHost.settingsRow(shelf, 1, AppConstants.ActionKeys.helpKey);
		WebView page = (WebView) help.getView().findViewById(R.id.help_webview);
		// The help page is loaded from the app's assets folder, and the next line checks that the
		// file exists there.
		assertEquals("file:///android_asset/files_help/help_design.html", shadowOf(page).getLastLoadedUrl());
		assertNotNull(shelf.getAssets().open("files_help/help_design.html"));
	}

	@Test
	public void aboutUsShowsTheVersion() throws Exception {
		ShelfActivity shelf = AppHost.openShelf(publisher);
		DialogFragment about = AppHost.settingsRow(shelf, 3, AppConstants.ActionKeys.aboutKey);
		assertEquals("Version 1.0", ((TextView) about.getView().findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void pushRegistrationStopsAtPlayServicesAnswer() throws Exception {
		int sent = requests("pushNotificationForAndroid");
		// setup runs the activity from create through resume, which is where registration is
		// expected to start.
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The device has no Google Play services: their own error dialog shows, and no token is asked for or sent.
		AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(missing.isShowing());
		assertEquals("Get Google Play services", shadowOf(missing).getTitle().toString());
		// No token was stored under registration_id in the preference file.
		assertEquals("", application.getSharedPreferences("preference", Context.MODE_PRIVATE).getString("registration_id", ""));
		assertEquals(sent, requests("pushNotificationForAndroid"));
	}

	@Test
	public void unconfirmedTokenIsSentAgainAtStart() throws Exception {
		// A token stored by an earlier run, for this app version, that the server never confirmed.
		application.getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putString("registration_id", "token-1")
				.putInt("appVersion", 1).putBoolean("registration_id_status", false).commit();
		int sent = requests("pushNotificationForAndroid");
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppHost.waitFor(() -> requests("pushNotificationForAndroid") == sent + 1);
		String request = publisher.getRequests().get(publisher.getRequests().size() - 1);
		// The request's params hold one empty object, so no token field is sent in plain form.
		assertTrue(request.endsWith(" {\"params\":[{}],\"id\":\"MAGAZINE\",\"method\":\"pushNotificationForAndroid\"}"));
	}

	@Test
	public void pushOfTypeTwoNotifiesAndOpensTheDialog() throws Exception {
		push("2");
		// A type 2 message is expected to post notification id 1 with the message's title and
		// payload.
		Notification notification = shadowOf(notifications()).getNotification(1);
		assertEquals("Magazine", shadowOf(notification).getContentTitle());
		assertEquals("New issue out", shadowOf(notification).getContentText());
		// The notification's content intent opens SplashActivity.
		assertEquals(SplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// Type 2 also starts an activity, and its intent is used to build the dialog screen.
		Intent started = shadowOf(application).getNextStartedActivity();
		NotificationDialogActivity dialog = Robolectric.buildActivity(NotificationDialogActivity.class, started).setup().get();
		assertEquals("New issue out", ((TextView) dialog.findViewById(R.id.tv_alert_message)).getText().toString());
		AppHost.screen(dialog, "push-dialog");
		// No task of the app is running, so the button opens the app at its launcher.
		Button open = (Button) dialog.findViewById(R.id.b_alert_ok);
		assertEquals("Open", open.getText().toString());
		open.performClick();
		assertEquals(SplashScreenActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void pushTypeDecidesNotificationAndDialog() throws Exception {
		// Worked cases: no type gives neither a notification nor an activity; type 1 gives only
		// the dialog activity; type 3 gives only notification 1.
		push(null);
		assertEquals(0, shadowOf(notifications()).size());
		assertNull(shadowOf(application).getNextStartedActivity());

		push("1");
		assertEquals(0, shadowOf(notifications()).size());
		Intent dialog = shadowOf(application).getNextStartedActivity();
		assertEquals(NotificationDialogActivity.class.getName(), dialog.getComponent().getClassName());
		// The payload extra is passed on to the dialog screen unchanged.
		assertEquals("New issue out", dialog.getStringExtra("payload"));

		push("3");
		assertEquals("New issue out", shadowOf(shadowOf(notifications()).getNotification(1)).getContentText());
		assertNull(shadowOf(application).getNextStartedActivity());
	}
}
