/*
 * Defines and migrates the app's local SQLite schema through SQLiteOpenHelper. The constructor
 * reads the database name and version from app resources. The framework calls onCreate when no
 * database file exists and onUpgrade when the stored version is below that resource value.
 * onCreate builds seven tables in their latest shape, while onUpgrade appends the columns older
 * installs lack, so both paths end with the same set of columns. Table and column names come from
 * AppConstants, so those constants must stay in step with databases already on devices.
 */
package com.eldarex.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eldarex.cache.AppConstants.AccountsTable;
import com.eldarex.cache.AppConstants.BookmarksTable;
import com.eldarex.cache.AppConstants.IssuesTable;
import com.eldarex.cache.AppConstants.MagazinesTable;
import com.eldarex.cache.AppConstants.SubListTable;
import com.eldarex.cache.AppConstants.SubscriptionTable;
import com.eldarex.cache.AppConstants.SystemIdTable;
import com.wts.highlightsgeniesmag.R;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising the app_database_version integer is what makes the framework call onUpgrade the next
     * time an existing database is opened.
     */
    public DatabaseHelper(Context context) {
        super(context, context.getResources().getString(R.string.app_database_name), null, context.getResources().getInteger(R.integer.app_database_version));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The accounts and system id tables declare no primary key, so SQLite's implicit rowid is
        // their only row identity and duplicate rows are not rejected.
        String accountsSql = "CREATE TABLE " + AccountsTable.accountsTableName +
                "(" + AccountsTable.nameColumn + " TEXT," + AccountsTable.passwordColumn
                + " TEXT," + AccountsTable.deviceIdColumn + " TEXT," + AccountsTable.statusColumn + " TEXT," + AccountsTable.tokenColumn + " TEXT)";
        db.execSQL(accountsSql);

        String systemIdSql = "CREATE TABLE " + SystemIdTable.systemIdTableName + "(" + SystemIdTable.sysIdColumn + " VARCHAR(50))";
        db.execSQL(systemIdSql);

        String magazinesSql = "CREATE TABLE " + MagazinesTable.magazinesTableName +
                "(" + MagazinesTable.idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," + MagazinesTable.magazineIdColumn + " TEXT,"
                + MagazinesTable.magazineNameColumn + " TEXT," + MagazinesTable.noOfIssuesColumn + " TEXT)";
        db.execSQL(magazinesSql);

        String subscriptionSql = "CREATE TABLE " + SubscriptionTable.subscriptionTableName +
                "(" + SubscriptionTable.idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," + SubscriptionTable.magazineIdColumn + " TEXT,"
                + SubscriptionTable.isSubscribedColumn + " TEXT)";
        db.execSQL(subscriptionSql);

        String subscriptionListSql = "CREATE TABLE " + SubListTable.subListTableName +
                "(" + SubListTable.idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," + SubListTable.subscriptionKeyColumn + " TEXT,"
                + SubListTable.amountColumn + " TEXT," + SubListTable.packageNameColumn + " TEXT,"
                + SubListTable.subscriptionIdColumn + " TEXT," + SubListTable.priceInrColumn + " TEXT,"
                + SubListTable.magazineIdColumn + " TEXT," + SubListTable.noIssuesColumn + " TEXT)";
        db.execSQL(subscriptionListSql);

        // Every column that onUpgrade adds also appears in these CREATE statements; a new column
        // needs both an entry here and a new migration step, or fresh and upgraded installs would
        // differ. BOOLEAN is not a native SQLite type, so those columns get numeric affinity and
        // hold whatever value the inserting code writes.
        String magazineIssuesSql = "CREATE TABLE " + IssuesTable.magazineIssuesTableName +
                "(" + IssuesTable.idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," + IssuesTable.issueIdColumn + " TEXT,"
                + IssuesTable.magazineIdColumn + " TEXT," + IssuesTable.issueNameColumn + " TEXT,"
                + IssuesTable.issueDateColumn + " TEXT," + IssuesTable.downloadUrlColumn + " TEXT,"
                + IssuesTable.pdfStatusColumn + " TEXT," + IssuesTable.coverImageColumn + " TEXT,"
                + IssuesTable.iconStatusColumn + " BOOLEAN," + IssuesTable.imageUrlColumn + " TEXT,"
                + IssuesTable.progressColumn + " BOOLEAN," + IssuesTable.statusImgColumn + " TEXT,"
                + IssuesTable.noOfPagesColumn + " INTEGER," + IssuesTable.priceColumn + " TEXT,"
                + IssuesTable.completedColumn + " BOOLEAN," + IssuesTable.lastPageColumn + " INTEGER,"
                + IssuesTable.parentIssueColumn + " INTEGER, " + IssuesTable.previewPdfPathColumn + " TEXT, "
                + IssuesTable.previewFlagColumn + " INTEGER, " + IssuesTable.specialIssueColumn + " TEXT ,"
                + IssuesTable.specialStatusColumn + " TEXT ," + IssuesTable.decryptIssueIdColumn + " TEXT)";
        db.execSQL(magazineIssuesSql);

        // On upgraded installs ALTER TABLE appends the user name column last instead of second as
        // here, so reads must find columns by name, not by position.
        String bookmarksSql = "CREATE TABLE " + BookmarksTable.bookmarksTableName +
                "(" + BookmarksTable.idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," + BookmarksTable.userNameColumn + " TEXT,"
                + BookmarksTable.magazineIdColumn + " TEXT," + BookmarksTable.issueIdColumn + " TEXT,"
                + BookmarksTable.pageNoColumn + " INTEGER," + BookmarksTable.pathColumn + " TEXT,"
                + BookmarksTable.bookmarkDateColumn + " TEXT," + BookmarksTable.bookmarkTitleColumn + " TEXT,"
                + BookmarksTable.bookmarkCommentColumn + " TEXT," + BookmarksTable.magazineNameColumn + " TEXT)";
        db.execSQL(bookmarksSql);
    }

    /**
     * Here oldVersion is the version on the device. Installs at version 1 to 3 get the columns they
     * lack; any other old version runs nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All seven statements are built on every call, but only those reached by the switch run,
        // and their numeric suffixes do not follow the order in which they execute.
        String newColumnSql2 = "ALTER TABLE " + IssuesTable.magazineIssuesTableName
                + " ADD COLUMN " + IssuesTable.specialIssueColumn + " TEXT";
        String newColumnSql3 = "ALTER TABLE " + IssuesTable.magazineIssuesTableName
                + " ADD COLUMN " + IssuesTable.specialStatusColumn + " TEXT";
        String newColumnSql5 = "ALTER TABLE " + IssuesTable.magazineIssuesTableName
                + " ADD COLUMN " + IssuesTable.decryptIssueIdColumn + " TEXT";
        String newColumnSql4 = "ALTER TABLE " + BookmarksTable.bookmarksTableName
                + " ADD COLUMN " + BookmarksTable.userNameColumn + " TEXT";
        String newColumnSql6 = "ALTER TABLE " + BookmarksTable.bookmarksTableName
                + " ADD COLUMN " + BookmarksTable.bookmarkTitleColumn + " TEXT";
        String newColumnSql7 = "ALTER TABLE " + BookmarksTable.bookmarksTableName
                + " ADD COLUMN " + BookmarksTable.bookmarkCommentColumn + " TEXT";
        String newColumnSql8 = "ALTER TABLE " + BookmarksTable.bookmarksTableName
                + " ADD COLUMN " + BookmarksTable.magazineNameColumn + " TEXT";

        // Cases fall through so that every later migration step is applied as well
        switch (oldVersion) {
            // Worked example: an install at version 1 runs all seven ALTERs, version 2 runs the
            // last five, and version 3 runs the four bookmark ones. SQLite rejects ADD COLUMN for
            // a column that already exists and execSQL then throws, so each case must run only the
            // steps added after its version.
            case 1:
                db.execSQL(newColumnSql2);
                db.execSQL(newColumnSql3);
            case 2:
                db.execSQL(newColumnSql5);
            case 3:
                db.execSQL(newColumnSql4);
                db.execSQL(newColumnSql6);
                db.execSQL(newColumnSql7);
                db.execSQL(newColumnSql8);
                // A later migration belongs after these statements, with the break moved below it
                // so versions 1 to 3 still reach it.
                break;
        }
    }
}
