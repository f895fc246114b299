/*
 * Holds the app's shared settings as public static fields that are not final: remote method names,
 * endpoint addresses, font paths, labels, sizes and runtime flags, with nested classes naming
 * screen and action keys, preference keys, and database tables and their columns. Any class can
 * both read and reassign these fields, so they act as process-wide state rather than fixed
 * constants. A value changed in one place is seen by every later reader, and nothing here resets
 * it.
 */
package com.eldarex.cache;

import java.util.ArrayList;
import java.util.List;

public class AppConstants {

	/**
	 * Key material is read as plain strings; nothing in this class transforms or checks them.
	 */
	public static String encryptionKeyA = "<ENCRYPTION_KEY_A>";
	public static String encryptionKeyB = "<ENCRYPTION_KEY_B>";
	/**
	 * Kept as a string, separate from apiVersion below, although both currently hold "2".
	 */
	public static String encryptionVersion = "2";
	/**
	 * Starts empty and stays empty until some caller assigns it.
	 */
	public static String currentToken = "";

	/**
	 * Identifiers for remote calls. The literal is the value every user of the field sees, so
	 * renaming a Java field is harmless, but editing the string changes what callers pass on.
	 */
	public static String getJsonDataMethod = "getJsonData";
	public static String getFileDataMethod = "getFileDataWithOutEncode";
	public static String getIssuesMethod = "getIssues";
	public static String userFeedbackMethod = "userFeedBack";
	public static String pushNotificationMethod = "pushNotificationForAndroid";
	public static String unregisterPushKeyMethod = "unregisterpushkeyForAmazone";
	public static String changePasswordMethod = "changepassword";
	public static String facebookLoginRestoreMethod = "facebookLoginRestore";
	/**
	 * All four deltaRpc fields hold the same address, and the two registration fields hold another
	 * shared one. Because each is a separate field, one can be repointed without affecting the
	 * others.
	 */
	public static String deltaRpcUrl = "https://www.publisher.example/reader/webservices_md/modules/deltamagazinerpc.php";
	public static String deltaRpcUrlBackup = "https://www.publisher.example/reader/webservices_md/modules/deltamagazinerpc.php";
	public static String deltaRpcUrlMirror = "https://www.publisher.example/reader/webservices_md/modules/deltamagazinerpc.php";
	public static String loginUrl = "https://www.publisher.example/modules/web_services/index.php?do=user_login";
	public static String recoverPasswordUrl = "https://www.publisher.example/modules/web_services/index.php?do=recover_password";
	public static String registrationUrl = "https://www.publisher.example/modules/web_services/index.php?do=user_registration";
	public static String uuidCheckUrl  = "https://www.publisher.example/modules/web_services/index.php?do=uuid_check";
	public static String registrationUrlAlternate = "https://www.publisher.example/modules/web_services/index.php?do=user_registration";
	public static String deltaRpcUrlShared = "https://www.publisher.example/reader/webservices_md/modules/deltamagazinerpc.php";
	public static String websiteUrl = "http://www.reader.example";
	public static String deltaRpcUrlSecondary = "https://www.publisher.example/reader/webservices_md/modules/deltamagazinerpc.php";
	public static String lastMessage = "";

	/**
	 * Relative paths, resolved by whatever loader reads them.
	 */
	public static String robotoBoldFontPath = "font/RobotoCondensedBold.ttf";
	public static String robotoRegularFontPath = "font/RobotoCondensedRegular.ttf";
	public static String robotoLightFontPath = "font/RobotoCondensedLight.ttf";

	/**
	 * Free megabytes that an issue download needs; a long, as IssueManager.getFreeSpaceMb returns.
	 */
	public static long minFreeSpaceMb = 50L;
	/**
	 * The price is a string, so callers concatenate or parse it rather than doing arithmetic on
	 * it.
	 */
	public static String defaultPrice = "0";

	/**
	 * Runtime state flags all start false and change only when other code writes them. Reads and
	 * writes go straight to the static field with no synchronization.
	 */
	public static boolean isOfflineMode = false;
	public static boolean isLoggedIn = false;

	public static boolean isRandomDocument = false;

	public static String warningTitle = "Warning";
	/**
	 * Fields below such as downloadingIssueId and statusDownload repeat the literal "NONE" instead
	 * of referring to this field. Changing statusNone therefore does not change their starting
	 * values.
	 */
	public static String statusNone = "NONE";
	public static String readLabel = "READ";

	public static boolean isDownloading = false;
	public static boolean isPurchasing = false;
	public static boolean isPreviewing = false;

	public static String downloadingIssueId = "NONE";
	public static String statusPurchase = "NONE";
	public static String statusDownload = "NONE";
	public static String screenSize = "NONE";
	public static boolean isSyncing = false;
	public static boolean isDirty = false;
	public static boolean isRestored = false;
	/**
	 * The trailing space lets a price be appended directly, for example "BUY INR " + "49" gives
	 * "BUY INR 49".
	 */
	public static String buyInrPrefix = "BUY INR ";
	public static String buyUsdPrefix = "BUY $ ";

	public static  boolean isRefreshing = false;

	public static String yesFlag = "Y";
	public static String exceptionTag = "exception";

	public static String pdfType = "pdf";
	public static String purchaseType = "purchase";
	public static String previewType = "preview";

	/**
	 * Default image size in pixels, 800 wide by 480 high.
	 */
	public static int imageWidth = 800;
	public static int imageHeight = 480;
	public static int pageCount = 0;

	/**
	 * No initializer, so both start at the int default of 0.
	 */
	public static int viewMode;
	public static int currentIndex;

	public static String pendingUrl = "";

	public static String connectionErrorMessage = "Unable to connect with server. Please try later.";
	public static String notAvailableText = "NOT AVAILABLE";


	public static String saltSeparator = "<SALT>";
	public static String keyString = "<KEY>";
	public static String apiVersion = "2";
	public static String platformName = "android";
	public static String magazineType = "MAGAZINE";

	/**
	 * A single ArrayList is created once when the class loads and is shared by every user.
	 * ArrayList is not synchronized, so callers that add or remove from different threads must
	 * coordinate among themselves. Reassigning the field replaces the list for all readers.
	 */
	public static List<String> pendingDownloads = new ArrayList<String>();

	public static boolean isSearching = false;
	public static String lastIssueId = "";
	public static String latestIssueId = "";
	public static String lastMagazineId = "";

	public static boolean isTrialActive=false;
	public static boolean isNetworkReady=false;
	public static boolean isSyncDone=false;
	public static boolean isInitialized=false;

	/**
	 * Values are distinct within this class. Some coincide with outer constants, though
	 * ("purchase", "preview", "changepassword"), so a lookup that mixes the two sets can match the
	 * wrong one.
	 */
	public static class ActionKeys {
		public static String thumbKey = "thumb";
		public static String currentKey = "current";
		public static String bookmarkKey = "bookmark";
		public static String imageReaderKey = "image_reader";
		public static String htmlReaderKey = "htmlReader";
		public static String dialogKey = "dialog";
		public static String gridKey = "grid";
		public static String helpKey = "help";
		public static String aboutKey = "about";
		public static String forgotPasswordKey = "ForgotPassword";
		public static String purchaseKey = "purchase";
		public static String yearSelKey = "yearsel";
		public static String pdfKey = "pdfkey";
		public static String previewKey = "preview";
		public static String thumbPreviewKey = "thumb_preview";
		public static String subscribeKey = "subscribe";
		public static String feedbackKey = "feedback";
		public static String changePasswordKey = "changepassword";
		public static String webviewKey = "webview";
		public static String addBookmarkKey = "add_bookmark";
		public static String addBookmarkListKey = "add_bookmark_list";
		public static String restorePurchaseKey = "restore_purchase";
		public static String registrationKey = "registration";
		public static String settingsKey = "settings";
		public static String loginKey = "login";
		public static String logoutKey = "logout";
		public static String shareDialogFragmentKey = "share_dialogfragment_key";
	}

	/* preference constants */
	public static class preferenceKeys {

		/**
		 * Keys for stored preference values. If a literal changes, values saved under the old key
		 * are no longer found by lookups that use the new one.
		 */
		public static String variablesKey = "variables";
		public static String memoryKey = "memory";
		/**
		 * Names the preference store itself, not an entry inside it.
		 */
		public static String sharedPreferenceName = "s_haredpreference";
		public static String userNameKey = "u_sername";
		public static String passwordKey = "p_assword";
		public static String selectedYearKey = "selectedyear";
		public static String magazineDetailsKey = "magazineDetails";
		public static String magazineTimeKey = "magazinetime";
		public static String downloadingIssueCoverKey = "downloading_issue_cover";
		public static String memoryValueKey = "memoryvalue";
		public static String deviceIdKey = "d_eviceid";
		public static String facebookStatusKey = "facebook_status";
		public static String facebookEmailKey = "facebook_email";
		public static String currentIssueIdKey = "current_issue_id";
		public static String issuesTimeKey = "issuestime";
		public static String countryCodeKey = "countryCode";
		public static String deviceTokenKey = "device_token";
		public static String magazineIdKey = "magazineid";
		public static String editionKey = "edition";
		public static String magazineNameKey = "magazinename";
		public static String categoryKey = "category";
		/**
		 * Same literal as IssuesTable.decryptIssueIdColumn.
		 */
		public static String decryptIssueIdKey = "decrypt_issue_id";
		public static  String readerBookmarkListPageKey = "readerbookmarklistpage";
	}

	/* field names */
	public static class AccountsTable {
		/**
		 * Column and table literals must match the schema already stored on the device. Renaming
		 * one without migrating existing tables makes queries against older data miss.
		 */
		public static String accountsTableName = "Accounts";
		public static String nameColumn = "Name";
		public static String passwordColumn = "Password";
		public static String statusColumn = "Status";
		public static String tokenColumn = "Tocken";
		public static String deviceIdColumn = "DeviceID";

	}

	public static class SystemIdTable {
		public static String systemIdTableName = "SystemID";
		public static String sysIdColumn = "SysID";
	}

	public static class DefaultValues {
		/**
		 * A string "1", not a number.
		 */
		public static String defaultValue = "1";
	}

	public static class MagazinesTable {
		public static String magazinesTableName = "Magazines";
		/**
		 * Several tables use "_id" for their own row id, so it only identifies a row within one
		 * table.
		 */
		public static String idColumn = "_id";
		public static String magazineIdColumn = "magazine_id";
		public static String magazineNameColumn = "magazine_name";
		public static String noOfIssuesColumn = "no_of_issues";
	}
//MagazineIssues
	public static class IssuesTable {
		/**
		 * Shares the magazine_id column name with Magazines and BookMarks.
		 */
		public static String magazineIssuesTableName = "MagazineIssues";
		public static String idColumn = "_id";
		public static String issueIdColumn  = "issue_id";
		public static  String decryptIssueIdColumn = "decrypt_issue_id";
		public static String magazineIdColumn  = "magazine_id";
		public static String issueNameColumn  = "issue_name";
		public static String issueDateColumn = "issue_date";
		public static String downloadUrlColumn  = "download_url";
		public static String pdfStatusColumn = "pdf_status";
		public static String coverImageColumn  = "cover_image";
		public static String iconStatusColumn  = "icon_status";
		public static String imageUrlColumn  = "image_url";
		public static String progressColumn  = "progress";
		public static String statusImgColumn  = "status_img";
		public static String noOfPagesColumn  = "no_of_pages";
		public static String priceColumn  = "price";
		public static String completedColumn = "completed";
		public static String lastPageColumn = "lastPage";
		public static String parentIssueColumn = "parentissue";
		public static String previewPdfPathColumn = "preview_pdf_path";
		public static String previewFlagColumn = "preview_flag";
		public static String specialIssueColumn = "special_issue";
		public static String specialStatusColumn = "special_status";
	}

	public static class SubscriptionTable {
		public static String subscriptionTableName = "Subscription";
		public static String idColumn = "_id";
		/**
		 * Spelling differs by table: "MagazineID" here, "magazineId" in SubList and "magazine_id"
		 * elsewhere. Use the constant that belongs to the table being queried.
		 */
		public static String magazineIdColumn = "MagazineID";
		public static String isSubscribedColumn  = "isSubscribed";
	}

	public static class SubListTable {
		public static String subListTableName = "SubList";
		public static String idColumn = "_id";
		public static String subscriptionKeyColumn = "subscriptionKey";
		public static String amountColumn = "amount";
		public static String packageNameColumn = "packageName";
		public static String subscriptionIdColumn = "subscriptionId";
		/**
		 * Stored beside amount as a separate column, so each row carries two price values.
		 */
		public static String priceInrColumn = "priceInr";
		public static String magazineIdColumn = "magazineId";
		public static String noIssuesColumn = "noIssues";
	}

	public static class BookmarksTable {
		/**
		 * Apart from _id, these nine columns match the nine fields of BookmarkModel one for one.
		 */
		public static String bookmarksTableName = "BookMarks";
		public static String idColumn = "_id";
		public static String userNameColumn = "user_name";
		public static String magazineIdColumn = "magazine_id";
		public static String issueIdColumn = "issue_id";
		public static String pageNoColumn  = "page_no";
		public static String pathColumn = "path";
		public static String bookmarkTitleColumn = "bookmark_title";
		public static String bookmarkCommentColumn = "bookmark_comment";
		public static String bookmarkDateColumn  = "bookmarkdate";
		public static String magazineNameColumn = "magazine_name";
	}
}
