/*
 * Drives the shelf's account and purchase dialogs under Robolectric against the local publisher
 * server that AppHost starts and records requests on. Each test seeds preferences, database rows
 * or served files, opens the shelf through the splash, and taps or types into the dialog fragments
 * it finds by tag. Progress is awaited by idling the main looper until a condition holds, usually
 * one more getIssues request plus a closed loading spinner. Request counts are taken before an
 * action and compared after it, to show what was sent or held back. Static flags in AppConstants
 * are process-wide, so setUp and tearDown reset the ones these tests change.
 */
package com.eldarex;

import static com.eldarex.AppHost.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarex.adapter.SubscribeAdapter;
import com.eldarex.cache.AppConstants;
import com.eldarex.cache.AppConstants.ActionKeys;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.cache.StringPair;
import com.eldarex.cache.StringRecord;
import com.eldarex.cache.UserPrefs;
import com.eldarex.screens.PurchaseActivity;
import com.eldarex.screens.ShelfActivity;
import com.eldarex.utils.account.LoginTask;
import com.eldarex.utils.database.MagazineDao;
import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.Settings;
import com.wts.highlightsgeniesmag.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import standin.PublisherServer;

/**
 * The account and purchase jobs: login (J12), Facebook (J13), registration (J14), forgot password
 * (J15), change password (J16), logout (J17), restore purchase (J18), plans (J19), purchase page (J20).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class AccountTest {

	/**
	 * Rebuilt for every test in setUp.
	 */
	PublisherServer publisher;
	MagazineDao database;
	UserPrefs prefs;

	@Before
	public void setUp() throws Exception {
		// Must run first: it waits for the previous test's background tasks, resets the static
		// flags and URLs, and starts the server.
		publisher = AppHost.publisher();
		database = new MagazineDao(RuntimeEnvironment.getApplication());
		prefs = new UserPrefs(RuntimeEnvironment.getApplication());
		// Every test begins signed out in memory; only the saved preferences decide how the shelf
		// opens.
		AppConstants.isLoggedIn = false;
	}

	@After
	public void tearDown() {
		// A purchase page sets it for the rest of the process; the next test starts without it.
		AppConstants.isSyncing = false;
	}

	/** Taps the settings menu's Account row and returns the dialog it opens. */
	private static DialogFragment account(ShelfActivity shelf, String tag) throws InterruptedException {
		// Row 0 of the settings menu opens the login dialog when signed out and the logout dialog
		// when signed in, so the tag says which one the caller expects.
		shelf.findViewById(R.id.button_settings).performClick();
		AppHost.waitFor(() -> dialog(shelf, ActionKeys.settingsKey) != null);
		ListView menu = (ListView) dialog(shelf, ActionKeys.settingsKey).getDialog().findViewById(R.id.dialogListview);
		// The row view is built fresh from the adapter; position 0 and id 0 are what the click
		// listener receives.
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		AppHost.waitFor(() -> dialog(shelf, tag) != null);
		return dialog(shelf, tag);
	}

	private static DialogFragment open(ShelfActivity shelf, DialogFragment from, int button, String tag) throws InterruptedException {
		// The new dialog appears only after the looper runs, hence the wait that follows.
		tap(from, button);
		AppHost.waitFor(() -> dialog(shelf, tag) != null);
		return dialog(shelf, tag);
	}

	private static void type(DialogFragment form, int field, String text) {
		((EditText) form.getDialog().findViewById(field)).setText(text);
	}

	private static void tap(DialogFragment form, int button) {
		form.getDialog().findViewById(button).performClick();
	}

	private static String alertMessage() {
		// Idling first lets a posted alert show before the latest one is read; null means no alert
		// has been shown at all.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
	}

	private static boolean spinnerClosed() {
		// True also before any spinner has been created.
		return LoadingHelper.dialog == null || !LoadingHelper.dialog.isShowing();
	}

	private List<String> requests(String part) {
		// Keeps the recorded requests whose text holds the fragment, in the order the server
		// received them.
		return publisher.getRequests().stream().filter(r -> r.contains(part)).collect(Collectors.toList());
	}

	private String last(String part) {
		List<String> found = requests(part);
		// Fails with an index error when no request matches.
		return found.get(found.size() - 1);
	}

	/** Stores a plan as the sync stores a subList entry. */
	private void plan(String magazine, String packageName, String issues, String id) {
		// The dollar amount and the rupee price both go into the row; the plan-list test shows
		// which one the country selects.
		StringRecord plan = new StringRecord();
		plan.setSubscriptionKey("key" + id);
		plan.setAmount("5.99");
		plan.setPackageName(packageName);
		plan.setSubscriptionId(id);
		plan.setPriceInr("499");
		plan.setMagazineId(magazine);
		plan.setNoOfIssues(issues);
		database.saveSubscription(plan);
	}

	@Test
	public void loginWithTheRightPasswordKeepsTheCredentialsAndSyncs() throws Exception {
		publisher.addAccount("reader@example.com", "secret1", "Reader", "reader@example.com");
		ShelfActivity shelf = AppHost.openShelf(publisher);
		int syncs = AppHost.syncs(publisher);

		DialogFragment login = account(shelf, ActionKeys.loginKey);
		// The surrounding spaces are trimmed, since the request and the saved username hold the
		// bare address.
		type(login, R.id.et_login_username, " reader@example.com ");
		type(login, R.id.et_login_password, "secret1");
		tap(login, R.id.b_login_login);
		// One more issue sync, with the spinner closed, marks the end of the login chain.
		AppHost.waitFor(() -> AppHost.syncs(publisher) == syncs + 1 && spinnerClosed());
		assertTrue(last("do=user_login").contains("\"userName\":\"reader@example.com\""));
		assertNull(dialog(shelf, ActionKeys.loginKey));
		assertEquals("reader@example.com", prefs.getUsername());
		assertEquals("secret1", prefs.getPassword());
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServersMessage() throws Exception {
		publisher.addAccount("reader@example.com", "secret1", "Reader", "reader@example.com");
		ShelfActivity shelf = AppHost.openShelf(publisher);
		// Counted first, to show that refused forms send nothing.
		int logins = requests("do=user_login").size();

		DialogFragment login = account(shelf, ActionKeys.loginKey);
		tap(login, R.id.b_login_login);
		assertEquals("Please enter valid User ID", alertMessage());
		type(login, R.id.et_login_username, "reader@example.com");
		// A password made only of spaces is refused like an empty one.
		type(login, R.id.et_login_password, "   ");
		tap(login, R.id.b_login_login);
		assertEquals("Please enter valid Password", alertMessage());
		assertEquals(logins, requests("do=user_login").size());

		type(login, R.id.et_login_password, "secret2");
		tap(login, R.id.b_login_login);
		// The server's refusal is shown as its message, and the dialog stays open for another try.
		AppHost.waitFor(() -> "Invalid user name or password".equals(alertMessage()) && spinnerClosed());
		assertFalse(prefs.isLoggedIn());
		assertNotNull(dialog(shelf, ActionKeys.loginKey));
	}

	@Test
	public void facebookLoginHandsOverToTheSdkAndAProfileSignsUp() throws Exception {
		ShelfActivity shelf = AppHost.openShelf(publisher);
		DialogFragment login = account(shelf, ActionKeys.loginKey);
		AppHost.screen(login.getDialog().getWindow(), "login-dialog");
		View facebook = login.getDialog().findViewById(R.id.ll_login_fb_login);
		// A down and an up at the same point make a tap on the row.
		facebook.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		facebook.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		// The SDK's sign-in screen needs Facebook itself, so the job stops there.
		Intent signIn = shadowOf(shelf).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.LoginActivity", signIn.getComponent().getClassName());
		// The request object's permissions are read by reflection, because getPermissions cannot
		// be called from here directly.
		Serializable request = signIn.getSerializableExtra("request");
		Method permissions = request.getClass().getDeclaredMethod("getPermissions");
		permissions.setAccessible(true);
		assertEquals(Arrays.asList("user_friends", "email"), permissions.invoke(request));

		// What fetchFacebookProfile does with the profile the Graph call returns.
		int syncs = AppHost.syncs(publisher);
		// Runs the sign-up task directly with a user id, the app code, the stored user id, an
		// email, a name and a token, as the profile callback passes them.
		new LoginTask(shelf, "10001", shelf.getString(R.string.app_code), prefs.getUserId(), "fan@example.com", "Fan", "token1")
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		AppHost.waitFor(() -> AppHost.syncs(publisher) == syncs + 1 && spinnerClosed());
		String signUp = last("do=user_registration");
		assertTrue(signUp.contains("\"uid\":\"10001\"") && signUp.contains("\"accessToken\":\"token1\""));
		assertTrue(prefs.isRememberMe());
		assertEquals("fan@example.com", prefs.getFacebookEmail());
		assertEquals("fan@example.com", prefs.getUsername());
		// A Facebook account is stored with a generated password that starts with fb.
		assertTrue(prefs.getPassword().startsWith("fb"));
	}

	@Test
	public void facebookTapWithAnOpenSessionAsksForTheProfileOnce() throws Exception {
		ShelfActivity shelf = AppHost.openShelf(publisher);
		// The Graph requests are counted, not sent.
		AtomicInteger graphRequests = new AtomicInteger();
		// The executor is process-wide, so the old one is kept and restored in finally.
		Executor executor = Settings.getExecutor();
		// Counts each queued request without running it, so nothing leaves the process.
		Settings.setExecutor(request -> graphRequests.incrementAndGet());
		Session session = Session.openActiveSessionWithAccessToken(shelf,
				AccessToken.createFromExistingAccessToken("token1", null, null, null, null), null);
		try {
			View facebook = account(shelf, ActionKeys.loginKey).getDialog().findViewById(R.id.ll_login_fb_login);
			int before = graphRequests.get();
			facebook.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
			// A small move between down and up still counts as one tap.
			facebook.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 6, 5, 0));
			facebook.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 6, 5, 0));
			// Exactly one request per tap.
			assertEquals(before + 1, graphRequests.get());
		} finally {
			session.closeAndClearTokenInformation();
			Settings.setExecutor(executor);
		}
	}

	@Test
	public void registrationCreatesTheAccountAndLogsIn() throws Exception {
		ShelfActivity shelf = AppHost.openShelf(publisher);
		int syncs = AppHost.syncs(publisher);

		DialogFragment login = account(shelf, ActionKeys.loginKey);
		// The registration form opens from the login dialog's create-account button.
		DialogFragment form = open(shelf, login, R.id.b_login_create_new_account, ActionKeys.registrationKey);
		type(form, R.id.et_email, "new.reader@example.com");
		type(form, R.id.et_password, "secret2");
		type(form, R.id.et_repassword, "secret2");
		type(form, R.id.et_name, "New Reader");
		tap(form, R.id.bn_account);
		AppHost.waitFor(() -> AppHost.syncs(publisher) == syncs + 1 && spinnerClosed());
		// A successful registration is followed by a login with the same address, and both dialogs
		// close.
		assertEquals("Registration successful", ShadowToast.getTextOfLatestToast());
		assertTrue(last("do=user_registration").contains("\"name\":\"New Reader\""));
		assertTrue(last("do=user_login").contains("\"userName\":\"new.reader@example.com\""));
		assertEquals("new.reader@example.com", prefs.getUsername());
		assertNull(dialog(shelf, ActionKeys.registrationKey));
		assertNull(dialog(shelf, ActionKeys.loginKey));
	}

	@Test
	public void registrationRefusesMalformedFieldsAndATakenName() throws Exception {
		publisher.addAccount("reader@example.com", "secret1", "Reader", "reader@example.com");
		ShelfActivity shelf = AppHost.openShelf(publisher);
		int logins = requests("do=user_login").size();

		DialogFragment login = account(shelf, ActionKeys.loginKey);
		DialogFragment form = open(shelf, login, R.id.b_login_create_new_account, ActionKeys.registrationKey);
		// Checks run in order: email shape, password rule, matching entries, then the server; each
		// refusal stops before a request.
		type(form, R.id.et_email, "reader@example");
		tap(form, R.id.bn_account);
		assertEquals("Please enter a valid email address.", alertMessage());
		type(form, R.id.et_email, "reader@example.com");
		// Six letters with no digit break the password rule.
		type(form, R.id.et_password, "secret");
		tap(form, R.id.bn_account);
		assertTrue(alertMessage().contains("minimum 6 characters including one digit"));
		type(form, R.id.et_password, "secret1");
		type(form, R.id.et_repassword, "secret2");
		tap(form, R.id.bn_account);
		assertEquals("Password and ReEnter Password should match.", alertMessage());

		type(form, R.id.et_repassword, "secret1");
		type(form, R.id.et_name, "Reader");
		tap(form, R.id.bn_account);
		// Only the server knows that the name is taken.
		AppHost.waitFor(() -> "This user is already registered".equals(alertMessage()) && spinnerClosed());
		// No automatic login follows a refused registration.
		assertEquals(logins, requests("do=user_login").size());
		assertNotNull(dialog(shelf, ActionKeys.registrationKey));
	}

	@Test
	public void forgotPasswordSendsTheMailAndReturnsToLogin() throws Exception {
		publisher.addAccount("reader@example.com", "secret1", "Reader", "reader@example.com");
		ShelfActivity shelf = AppHost.openShelf(publisher);

		DialogFragment login = account(shelf, ActionKeys.loginKey);
		DialogFragment form = open(shelf, login, R.id.tv_login_forgot_password, ActionKeys.forgotPasswordKey);
		type(form, R.id.et_forgot_username, "reader@example.com");
		type(form, R.id.et_forgot_email, "reader@example.com");
		tap(form, R.id.b_forgot_submit);
		AppHost.waitFor(() -> "Your password has been sent to reader@example.com".equals(alertMessage()) && spinnerClosed());
		// Confirming the alert closes the forgot-password form and brings back the login dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> dialog(shelf, ActionKeys.forgotPasswordKey) == null && dialog(shelf, ActionKeys.loginKey) != null);
	}

	@Test
	public void forgotPasswordReportsAReplyThatIsNotJson() throws Exception {
		// A page in place of the script's answer, as a maintenance page or a proxy gives.
		File page = new File(publisher.getFolder(), "127.0.0.1/maintenance.html");
		page.getParentFile().mkdirs();
		Files.writeString(page.toPath(), "<html><body>Down for maintenance</body></html>");
		// Set after setUp, so it overrides the URL publisher() assigned; the next setUp assigns it
		// again.
		AppConstants.recoverPasswordUrl = publisher.url() + "/maintenance.html";
		ShelfActivity shelf = AppHost.openShelf(publisher);

		DialogFragment form = open(shelf, account(shelf, ActionKeys.loginKey), R.id.tv_login_forgot_password, ActionKeys.forgotPasswordKey);
		type(form, R.id.et_forgot_username, "reader@example.com");
		type(form, R.id.et_forgot_email, "reader@example.com");
		tap(form, R.id.b_forgot_submit);
		// A reply that cannot be parsed ends in the connection error, and the form stays open.
		AppHost.waitFor(() -> AppConstants.connectionErrorMessage.equals(alertMessage()) && spinnerClosed());
		assertNotNull(dialog(shelf, ActionKeys.forgotPasswordKey));
	}

	@Test
	public void changePasswordChecksItsFormAndSendsTheRequest() throws Exception {
		// Saved credentials make the shelf open signed in, so the Account row shows the logout
		// dialog.
		prefs.saveCredentials("reader@example.com", "secret1");
		ShelfActivity shelf = AppHost.openShelf(publisher);
		// Matches the quoted action name in request bodies.
		int changes = requests("\"changepassword\"").size();

		DialogFragment form = open(shelf, account(shelf, ActionKeys.logoutKey), R.id.b_change_password, ActionKeys.changePasswordKey);
		// Opening the change form closes the logout dialog behind it.
		AppHost.waitFor(() -> dialog(shelf, ActionKeys.logoutKey) == null);
		type(form, R.id.et_oldPass, "secret1");
		type(form, R.id.et_newPass, "secret1");
		type(form, R.id.et_reNewPass, "secret1");
		tap(form, R.id.bn_changePass);
		assertEquals("Old Password and New Password cannot be same.", alertMessage());
		// Kept so that a later alert would show up as a different latest dialog.
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();

		type(form, R.id.et_newPass, "secret3");
		type(form, R.id.et_reNewPass, "secret3");
		tap(form, R.id.bn_changePass);
		AppHost.waitFor(() -> requests("\"changepassword\"").size() == changes + 1 && spinnerClosed());
		// The server cannot read the encrypted fields and sends no result: no dialog follows.
		assertEquals(refusal, ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(dialog(shelf, ActionKeys.changePasswordKey));
		// The saved password changes only on a server result, and none came.
		assertEquals("secret1", prefs.getPassword());
	}

	@Test
	public void logoutClearsTheCredentialsPutsIssuesBackToBuyAndSyncs() throws Exception {
		prefs.saveCredentials("reader@example.com", "secret1");
		// Both issues start as READ, to show that logout takes back what the account owned.
		AppHost.seedIssue("101", "2025-03-01", "READ", "N", Color.RED);
		AppHost.seedIssue("90", "2024-06-01", "READ", "N", Color.RED);
		ShelfActivity shelf = AppHost.openShelf(publisher);
		int syncs = AppHost.syncs(publisher);

		tap(account(shelf, ActionKeys.logoutKey), R.id.b_logout_logout);
		// Logout asks for confirmation first; the positive button carries it out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> AppHost.syncs(publisher) == syncs + 1 && spinnerClosed());
		assertFalse(prefs.isLoggedIn());
		assertNull(dialog(shelf, ActionKeys.logoutKey));
		// Both issues go back to the dollar buy state, whatever their date.
		assertEquals(AppConstants.buyUsdPrefix, database.getIssue("101").getReadState());
		assertEquals(AppConstants.buyUsdPrefix, database.getIssue("90").getReadState());
		GridView grid = (GridView) shelf.findViewById(R.id.gv_issues);
		// The footer shows the price that seedIssue stores in the progress field.
		AppHost.waitFor(() -> grid.getChildCount() == 1
				&& ((Button) grid.getChildAt(0).findViewById(R.id.b_footer)).getText().toString().equals("BUY $ 1.99"));
	}

	@Test
	public void restorePurchaseSendsTheRequestForAFacebookAccount() throws Exception {
		// As a Facebook sign-up leaves the account.
		prefs.setRememberMe(true);
		prefs.setFacebookEmail("fan@example.com");
		prefs.saveCredentials("fan@example.com", "fb1");
		ShelfActivity shelf = AppHost.openShelf(publisher);
		int syncs = AppHost.syncs(publisher);

		DialogFragment account = account(shelf, ActionKeys.logoutKey);
		// There is no password to change for a Facebook account, so the button is hidden.
		assertEquals(View.GONE, account.getDialog().findViewById(R.id.b_change_password).getVisibility());
		tap(account, R.id.b_restorePurchase);
		// Confirming the alert opens the form for the old account's name and password.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> dialog(shelf, ActionKeys.restorePurchaseKey) != null);
		DialogFragment form = dialog(shelf, ActionKeys.restorePurchaseKey);
		type(form, R.id.et_winkuserID, "old.reader");
		type(form, R.id.et_winkPass, "secret4");
		tap(form, R.id.bn_restorePurchase);
		// The request is recorded before the spinner closes.
		AppHost.waitFor(() -> !requests("\"facebookLoginRestore\"").isEmpty() && spinnerClosed());
		// No result comes back, so nothing is restored and no sync follows.
		assertNotNull(dialog(shelf, ActionKeys.restorePurchaseKey));
		assertEquals(syncs, AppHost.syncs(publisher));
	}

	@Test
	public void subscribeOnAPlanOpensThePurchasePageWithItsId() throws Exception {
		prefs.saveCredentials("reader@example.com", "secret1");
		AppHost.seedIssue("101", "2025-03-01", AppConstants.buyUsdPrefix, "N", Color.RED);
		plan("1", "6 Months", "6", "S6");
		plan("1", "12 Months", "12", "S12");
		// Saved before the shelf opens, so that the shelf reads it when it builds the Subscribe
		// button.
		StringPair notSubscribed = new StringPair();
		notSubscribed.setFirst("1");
		notSubscribed.setSecond("0");
		database.saveSetting(notSubscribed);
		ShelfActivity shelf = AppHost.openShelf(publisher);
		Button year = shelf.yearSelectorButton;

		View subscribe = shelf.findViewById(R.id.bnSubscribe);
		assertEquals(View.VISIBLE, subscribe.getVisibility());
		subscribe.performClick();
		AppHost.waitFor(() -> dialog(shelf, ActionKeys.subscribeKey) != null);
		ListView plans = (ListView) dialog(shelf, ActionKeys.subscribeKey).getDialog().findViewById(R.id.lv_subscribe_list);
		// Both plans of magazine 1 have rows.
		AppHost.waitFor(() -> plans.getChildCount() == 2);
		// The plan list opens as an ordinary application window.
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, dialog(shelf, ActionKeys.subscribeKey).getDialog().getWindow().getAttributes().type);
		// Row 1 is the 12-month plan, as the id checked below shows.
		plans.getChildAt(1).findViewById(R.id.btn_sub_item_subscribe).performClick();
		PurchaseActivity purchase = AppHost.next(shelf, PurchaseActivity.class);
		assertEquals("S12", purchase.getSubscriptionId());
		assertEquals("2025", year.getText().toString());
		// The shelf finishes as it hands over to the purchase page.
		assertTrue(shelf.isFinishing());
	}

	@Test
	public void planListLeavesOutSingleIssuesAndOtherMagazinesAndPricesByCountry() throws Exception {
		// Of the four plans only S6 is listed: S1 and S2 are one-issue plans and S12 belongs to
		// magazine 2.
		plan("1", "Single Issue", "1", "S1");
		plan("1", "One issue", "1", "S2");
		plan("1", "6 Months", "6", "S6");
		plan("2", "12 Months", "12", "S12");
		ShelfActivity shelf = AppHost.openShelf(publisher);

		// The country is read on each getView, so the same adapter shows rupees here and dollars
		// after the change below.
		prefs.setCountryCode("IN");
		SubscribeAdapter plans = new SubscribeAdapter(shelf);
		assertEquals(1, plans.getCount());
		View row = plans.getView(0, null, null);
		// The month count is shown with a trailing space.
		assertEquals("6 ", ((TextView) row.findViewById(R.id.tv_sub_item_month)).getText().toString());
		assertEquals("499 INR", ((TextView) row.findViewById(R.id.tv_sub_item_cost)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tv_sub_item_cost_text)).getText());
		prefs.setCountryCode("US");
		row = plans.getView(0, null, null);
		assertEquals("5.99 $", ((TextView) row.findViewById(R.id.tv_sub_item_cost)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tv_sub_item_cost_text)).getText());
	}

	@Test
	public void purchasePagePostsToTheCheckoutAndBackResyncsTheShelf() throws Exception {
		// The checkout host's page is served from its own folder under the server root.
		File checkout = new File(publisher.getFolder(), "www.reader.example/index.html");
		checkout.getParentFile().mkdirs();
		Files.writeString(checkout.toPath(), "<html><body>Checkout</body></html>");
		prefs.saveCredentials("reader@example.com", "secret1");
		AppHost.seedIssue("101", "2025-03-01", AppConstants.buyUsdPrefix, "N", Color.RED);
		plan("1", "Single Issue", "1", "S1");
		ShelfActivity shelf = AppHost.openShelf(publisher);

		GridView grid = (GridView) shelf.findViewById(R.id.gv_issues);
		AppHost.waitFor(() -> grid.getChildCount() == 1);
		// The footer of an issue in the buy state opens the purchase page with the single-issue
		// plan.
		grid.getChildAt(0).findViewById(R.id.b_footer).performClick();
		PurchaseActivity purchase = AppHost.next(shelf, PurchaseActivity.class);
		assertEquals("S1", purchase.getSubscriptionId());
		// Every field is encrypted with the hidden key, so none is left in the body.
		assertEquals("POST / {}", last("POST / "));
		WebView page = (WebView) purchase.findViewById(R.id.purchaseView);
		// The page is loaded as data with a base URL, not by address, so the fetched HTML is
		// checked there.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Checkout"));

		int syncs = AppHost.syncs(publisher);
		// Back starts a new shelf, which syncs once more.
		purchase.onBackPressed();
		AppHost.next(purchase, ShelfActivity.class);
		AppHost.waitFor(() -> AppHost.syncs(publisher) == syncs + 1 && spinnerClosed());
		// Only the server's purchased list makes an issue READ, and this server sends none.
		assertEquals(AppConstants.buyUsdPrefix, database.getIssue("101").getReadState());
	}
}
