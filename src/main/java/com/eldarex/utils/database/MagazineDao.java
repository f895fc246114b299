/*
 * Reads and writes the app's local SQLite tables for magazine issues, bookmarks, a per-magazine
 * subscribed setting and a list of subscription packages. It turns cursor rows into IssueItem,
 * BookmarkModel, StringPair and StringRecord objects, and turns those objects back into
 * ContentValues for writing. Most public methods fetch a connection from DatabaseHelper, do their
 * work and close it. updateSetting, updateSubscription and rawHasRows instead run on the
 * connection their caller already put in the database field, and updateSubscription closes it. The
 * connection, the SQL strings, the ContentValues buffer and the last row result all live in
 * instance fields, so one instance carries that state from call to call and each method resets
 * what it uses. Each of the three save methods first checks for an existing row, then either
 * inserts or hands the object to the matching update method, which matches on the same key.
 */
package com.eldarex.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.AppConstants.BookmarksTable;
import com.eldarex.cache.AppConstants.IssuesTable;
import com.eldarex.cache.AppConstants.SubListTable;
import com.eldarex.cache.AppConstants.SubscriptionTable;
import com.eldarex.cache.BookmarkModel;
import com.eldarex.cache.IssueItem;
import com.eldarex.cache.StringPair;
import com.eldarex.cache.StringRecord;
import com.eldarex.cache.UserPrefs;

import java.util.ArrayList;
import java.util.List;

public class MagazineDao {
    /**
     * Built once in the constructor. Each method asks it for a connection, and the database field
     * below holds whichever connection was opened most recently.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    /**
     * Scratch SQL text, WHERE clause and ORDER BY shared by all methods. Each method assigns the
     * ones it uses before reading them, so nothing carries over between calls.
     */
    String sql = "", selection = "", orderBy = "";
    int pending = 0;
    /**
     * Last result from the database: an insert's row id or -1, or an update's or delete's row
     * count. The boolean return values are derived from it.
     */
    long rowResult = 0;
    /**
     * One buffer reused by every write. Each write clears it before filling it, so keys left from
     * an earlier call never reach a different table.
     */
    ContentValues values = new ContentValues();
    Context context;
    UserPrefs userPrefs;
    /**
     * The helper and the preference store are both built from the given context. Connections are
     * fetched later, by each method.
     */
    public MagazineDao(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
        userPrefs = new UserPrefs(context);
    }

    /**
     * Returns rows whose icon status column is 0, with the newest issue date first. Because the
     * filter demands 0, every returned item has favorite set to false. An empty table or no match
     * gives an empty list, not null.
     */
    public List<IssueItem> getUnreadIssues() {
        selection = "";
        orderBy = "";
        // Sorting is on the stored text of the date column. Newest first therefore holds only when
        // dates are stored in a form that sorts as text, such as year-month-day.
        orderBy = AppConstants.IssuesTable.issueDateColumn + " DESC";
        selection = AppConstants.IssuesTable.iconStatusColumn + "=0";
        database = dbHelper.getReadableDatabase();
        List<IssueItem> menuItems = new ArrayList<IssueItem>();
        // A null column list selects every column, so each getColumnIndex lookup below finds its
        // name. A name missing from the table would give index -1, and the getter would then fail.
        Cursor cursor = database.query(AppConstants.IssuesTable.magazineIssuesTableName, null, selection, null, null, null, orderBy);
        if (cursor.moveToFirst()) {
            do {
                IssueItem menuItem = new IssueItem();
                // Each setter pairs with the same column that saveIssue fills from the matching
                // getter. For example, title goes with the magazine id column and version with the
                // download url column, so an item saved and read back keeps each field in its own
                // place.
                menuItem.setFolderName(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.issueIdColumn)));
                menuItem.setTitle(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.magazineIdColumn)));
                menuItem.setSubtitle(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.issueNameColumn)));
                menuItem.setDate(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.issueDateColumn)));
                menuItem.setVersion(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.downloadUrlColumn)));
                menuItem.setCategory(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.pdfStatusColumn)));
                menuItem.setCoverPath(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.coverImageColumn)));
                // Integer columns become booleans through > 0, so a stored 1 reads as true and 0
                // reads as false.
                menuItem.setFavorite(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.iconStatusColumn)) > 0);
                menuItem.setStatus(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.imageUrlColumn)));
                menuItem.setDownloaded(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.progressColumn)) > 0);
                menuItem.setReadState(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.statusImgColumn)));
                menuItem.setPageCount(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.noOfPagesColumn)));
                menuItem.setProgress(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.priceColumn)));
                menuItem.setSelected(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.completedColumn)) > 0);
                menuItem.setPosition(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.lastPageColumn)));
                // lastPage is read from the parent issue column. The last page column, which
                // setIssueRank writes, comes back through setPosition instead.
                menuItem.setLastPage(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.parentIssueColumn)));
                menuItem.setPath(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.previewPdfPathColumn)));
                menuItem.setIndex(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.previewFlagColumn)));
                menuItem.setPageRange(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.specialIssueColumn)));
                menuItem.setDownloadUrl(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.specialStatusColumn)));
                menuItem.setLocalPath(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.decryptIssueIdColumn)));
                menuItems.add(menuItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return menuItems;
    }

    /**
     * Returns the bookmarks for one value of the user name column. insertArticle fills that column
     * from the bookmark's magazine id getter, and this loop reads it back into setMagazineId, so
     * the userName argument has to match what was stored through that getter.
     */
    public List<BookmarkModel> getArticles(String userName) {
        sql = "";
        database = dbHelper.getReadableDatabase();
        List<BookmarkModel> childList = new ArrayList<BookmarkModel>();
        sql = "SELECT  * FROM " + AppConstants.BookmarksTable.bookmarksTableName + " WHERE " + AppConstants.BookmarksTable.userNameColumn + "=?";
        // String.valueOf turns a null user name into the four-letter text null. The query then
        // matches only rows that store that text, rather than throwing.
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(userName)});
        if (cursor.moveToFirst()) {
            do {
                BookmarkModel childTitle = new BookmarkModel();
                // Columns and setters rotate as a set: the user name column feeds the magazine id,
                // the comment column feeds the user name, and the magazine name column feeds the
                // comment. insertArticle applies the inverse pairing, so each field returns to the
                // setter matching the getter it was written from.
                childTitle.setMagazineId(cursor.getString(cursor.getColumnIndex(AppConstants.BookmarksTable.userNameColumn)));
                childTitle.setMagazineName(cursor.getString(cursor.getColumnIndex(AppConstants.BookmarksTable.magazineIdColumn)));
                childTitle.setIssueId(cursor.getString(cursor.getColumnIndex(AppConstants.BookmarksTable.issueIdColumn)));
                // The page number is read as text and then parsed. Any stored value that is not a
                // whole number, such as 3.5, makes Integer.parseInt throw NumberFormatException,
                // and the whole call fails.
                childTitle.setPageNo(Integer.parseInt(cursor.getString(cursor.getColumnIndex(AppConstants.BookmarksTable.pageNoColumn))));
                childTitle.setPath(cursor.getString(cursor.getColumnIndex(AppConstants.BookmarksTable.pathColumn)));
                // Title and date swap columns here. insertArticle swaps them back by writing the
                // title getter into the date column.
                childTitle.setBookmarkTitle(cursor.getString(cursor.getColumnIndex(AppConstants.BookmarksTable.bookmarkDateColumn)));
                childTitle.setBookmarkDate(cursor.getString(cursor.getColumnIndex(AppConstants.BookmarksTable.bookmarkTitleColumn)));
                childTitle.setUserName(cursor.getString(cursor.getColumnIndex(AppConstants.BookmarksTable.bookmarkCommentColumn)));
                childTitle.setBookmarkComment(cursor.getString(cursor.getColumnIndex(AppConstants.BookmarksTable.magazineNameColumn)));
                childList.add(childTitle);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return childList;
    }

    /**
     * Uses the same row-to-field mapping as getArticles, narrowed to one issue id. The argument
     * array follows the order of the two placeholders: issue id first, then user name.
     */
    public List<BookmarkModel> getArticlesByIds(String issueId, String userName) {
        sql = "";
        database = dbHelper.getReadableDatabase();
        List<BookmarkModel> childList = new ArrayList<BookmarkModel>();
        sql = "SELECT  * FROM " + AppConstants.BookmarksTable.bookmarksTableName + " WHERE " + AppConstants.BookmarksTable.issueIdColumn + "=?"
                + " AND " + AppConstants.BookmarksTable.userNameColumn + "=?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(issueId), String.valueOf(userName)});
        if (cursor.moveToFirst()) {
            do {
                BookmarkModel childTitle = new BookmarkModel();
                childTitle.setMagazineId(cursor.getString(cursor.getColumnIndex(AppConstants.BookmarksTable.userNameColumn)));
                childTitle.setMagazineName(cursor.getString(cursor.getColumnIndex(AppConstants.BookmarksTable.magazineIdColumn)));
                childTitle.setIssueId(cursor.getString(cursor.getColumnIndex(AppConstants.BookmarksTable.issueIdColumn)));
                childTitle.setPageNo(Integer.parseInt(cursor.getString(cursor.getColumnIndex(AppConstants.BookmarksTable.pageNoColumn))));
                childTitle.setPath(cursor.getString(cursor.getColumnIndex(AppConstants.BookmarksTable.pathColumn)));
                childTitle.setBookmarkTitle(cursor.getString(cursor.getColumnIndex(AppConstants.BookmarksTable.bookmarkDateColumn)));
                childTitle.setBookmarkDate(cursor.getString(cursor.getColumnIndex(AppConstants.BookmarksTable.bookmarkTitleColumn)));
                childTitle.setUserName(cursor.getString(cursor.getColumnIndex(AppConstants.BookmarksTable.bookmarkCommentColumn)));
                childTitle.setBookmarkComment(cursor.getString(cursor.getColumnIndex(AppConstants.BookmarksTable.magazineNameColumn)));
                childList.add(childTitle);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return childList;
    }

    /**
     * Inserts or updates the subscribed flag, keyed on the magazine id carried as the pair's first
     * value. The writable connection is opened first and kept in the database field because
     * rawHasRows and updateSetting both run on it. Calling hasRows here would replace that field
     * and close it. The method closes the connection at the end on both paths.
     */
    public void saveSetting(StringPair stringRecord) {
        rowResult = 0;
        database = dbHelper.getWritableDatabase();
        sql = "";
        sql = "SELECT * FROM " + SubscriptionTable.subscriptionTableName + " WHERE " + SubscriptionTable.magazineIdColumn + "=?";
        String[] whereArgs = {stringRecord.getFirst()};
        // rawHasRows is used rather than hasRows so the existence test and the write share the one
        // open connection.
        if (!rawHasRows(sql, whereArgs)) {
            rowResult = -1;
            values.clear();
            values.put(SubscriptionTable.magazineIdColumn, stringRecord.getFirst());
            values.put(SubscriptionTable.isSubscribedColumn, stringRecord.getSecond());
            // insert reports failure by returning -1 rather than throwing. Since this method
            // returns nothing, the result is left only in rowResult.
            rowResult = database.insert(SubscriptionTable.subscriptionTableName, null, values);
        } else {
            // updateSetting leaves the connection open, so the close below still applies on this
            // path.
            updateSetting(stringRecord);
        }
        database.close();
        // Clearing after the write leaves the shared buffer empty for the next method.
        values.clear();
    }

    /**
     * Insert-or-update keyed on the pair of magazine id and package name. The
     * same pair forms the WHERE clause in updateSubscription, so both paths target the same row.
     */
    public void saveSubscription(StringRecord stringRecord) {
        rowResult = 0;
        database = dbHelper.getWritableDatabase();
        sql = "";
        sql = "SELECT * FROM " + SubListTable.subListTableName + " WHERE " + SubListTable.magazineIdColumn + "=? AND "
                + SubListTable.packageNameColumn + " =?";
        // The values bind to the placeholders in order: magazine id, then package name.
        // updateSubscription builds the same pair.
        String[] whereArgs = {stringRecord.getMagazineId(), stringRecord.getPackageName()};
        if (!rawHasRows(sql, whereArgs)) {
            rowResult = -1;
            values.clear();
            values.put(SubListTable.subscriptionKeyColumn, stringRecord.getSubscriptionKey());
            values.put(SubListTable.amountColumn, stringRecord.getAmount());
            values.put(SubListTable.packageNameColumn, stringRecord.getPackageName());
            values.put(SubListTable.subscriptionIdColumn, stringRecord.getSubscriptionId());
            values.put(SubListTable.priceInrColumn, stringRecord.getPriceInr());
            values.put(SubListTable.magazineIdColumn, stringRecord.getMagazineId());
            // The no-issues column is the one getSubscription filters on, comparing it with the
            // configured default value.
            values.put(SubListTable.noIssuesColumn, stringRecord.getNoOfIssues());
            rowResult = database.insert(SubListTable.subListTableName, null, values);
        } else {
            updateSubscription(stringRecord);
        }
        database.close();
        values.clear();
    }

    /**
     * Writes only each item's read state into the status image column, matching rows on magazine
     * id (the title) and issue id (the folder name). Each update commits on its own, so if one
     * throws, the items before it are already written. rowResult ends up holding only the last
     * item's count. An empty list opens and closes the connection without writing anything.
     */
    public void updateIssueStatus(List<IssueItem> itemList) {
        rowResult = 0;
        selection = "";
        values.clear();
        database = dbHelper.getWritableDatabase();
        for (int i = 0; i < itemList.size(); i++) {
            // The clause text is the same on every pass. Only whereArgs and the single value
            // change from item to item.
            selection = AppConstants.IssuesTable.magazineIdColumn + "=? AND "
                    + AppConstants.IssuesTable.issueIdColumn + " =?";
            String whereArgs[] =
                    {
                            itemList.get(i).getTitle(),
                            itemList.get(i).getFolderName()
                    };
            values.clear();
            values.put(IssuesTable.statusImgColumn, itemList.get(i).getReadState());
            rowResult = database.update(IssuesTable.magazineIssuesTableName, values, selection, whereArgs);
        }
        database.close();
    }

    /**
     * Returns true when insert gives back a row id and false when it returns -1. There is no check
     * for an existing bookmark, so saving the same page twice stores two rows unless the table's
     * own constraints refuse it. deleteArticle later removes both, because it matches on issue,
     * page and user name together.
     */
    public boolean insertArticle(BookmarkModel bookmarkModel) {
        rowResult = 0;
        database = dbHelper.getWritableDatabase();
        values.clear();
        values.put(BookmarksTable.userNameColumn, bookmarkModel.getMagazineId());
        values.put(BookmarksTable.magazineIdColumn, bookmarkModel.getMagazineName());
        values.put(BookmarksTable.issueIdColumn, bookmarkModel.getIssueId());
        values.put(BookmarksTable.pageNoColumn, bookmarkModel.getPageNo());
        values.put(BookmarksTable.pathColumn, bookmarkModel.getPath());
        values.put(BookmarksTable.bookmarkTitleColumn, bookmarkModel.getBookmarkDate());
        values.put(BookmarksTable.bookmarkCommentColumn, bookmarkModel.getUserName());
        values.put(BookmarksTable.bookmarkDateColumn, bookmarkModel.getBookmarkTitle());
        values.put(BookmarksTable.magazineNameColumn, bookmarkModel.getBookmarkComment());
        rowResult = database.insert(BookmarksTable.bookmarksTableName, null, values);
        database.close();
        return rowResult != -1;
    }

    /**
     * Inserts the issue when no row has its issue id, and otherwise hands it to updateIssue.
     * hasRows opens and closes its own connection through the shared database field, so the
     * writable connection is opened only after hasRows returns. Opening it first would leave
     * hasRows to overwrite and close it.
     */
    public boolean saveIssue(IssueItem menuItem) {
        sql = "";
        sql = "SELECT * FROM " + IssuesTable.magazineIssuesTableName + " WHERE " + IssuesTable.issueIdColumn + "=?";
        String[] whereArgs = {menuItem.getFolderName()};
        if (!hasRows(sql, whereArgs)) {
            // If insert throws instead of returning, this preset -1 stays and would mark the save
            // as failed.
            rowResult = -1;
            database = dbHelper.getWritableDatabase();
            values.clear();
            values.put(IssuesTable.issueIdColumn, menuItem.getFolderName());
            values.put(IssuesTable.magazineIdColumn, menuItem.getTitle());
            values.put(IssuesTable.issueNameColumn, menuItem.getSubtitle());
            values.put(IssuesTable.issueDateColumn, menuItem.getDate());
            values.put(IssuesTable.downloadUrlColumn, menuItem.getVersion());
            values.put(IssuesTable.pdfStatusColumn, menuItem.getCategory());
            values.put(IssuesTable.coverImageColumn, menuItem.getCoverPath());
            values.put(IssuesTable.iconStatusColumn, menuItem.getFavorite());
            values.put(IssuesTable.imageUrlColumn, menuItem.getStatus());
            values.put(IssuesTable.progressColumn, menuItem.getDownloaded());
            values.put(IssuesTable.statusImgColumn, menuItem.getReadState());
            values.put(IssuesTable.noOfPagesColumn, menuItem.getPageCount());
            values.put(IssuesTable.priceColumn, menuItem.getProgress());
            values.put(IssuesTable.completedColumn, menuItem.getSelected());
            values.put(IssuesTable.lastPageColumn, menuItem.getPosition());
            values.put(IssuesTable.parentIssueColumn, menuItem.getLastPage());
            values.put(IssuesTable.previewPdfPathColumn, menuItem.getPath());
            values.put(IssuesTable.previewFlagColumn, menuItem.getIndex());
            values.put(IssuesTable.specialIssueColumn, menuItem.getPageRange());
            values.put(IssuesTable.specialStatusColumn, menuItem.getDownloadUrl());
            values.put(IssuesTable.decryptIssueIdColumn, menuItem.getLocalPath());
            // The connection is closed inside this branch because the update path closes its own
            // connection in updateIssue.
            rowResult = database.insert(IssuesTable.magazineIssuesTableName, null, values);
            database.close();
        } else {
            updateIssue(menuItem);
        }
        // On the update path rowResult holds updateIssue's row count, which is never -1. That path
        // therefore returns true even when zero rows changed, and only a failed insert gives
        // false.
        return rowResult != -1;
    }

    /**
     * Stores the page position in the last page column. The readers return that column through
     * setPosition, so getIssue with the same id reports it from getPosition. Returns true when at
     * least one row matched; an unknown issue id updates nothing and returns false.
     */
    public boolean setIssueRank(String issueId, int pagePosition) {
        rowResult = 0;
        selection = "";
        values.clear();
        selection = AppConstants.IssuesTable.issueIdColumn + "=?";
        String whereArgs[] = {issueId};
        database = dbHelper.getWritableDatabase();
        values.clear();
        values.put(AppConstants.IssuesTable.lastPageColumn, pagePosition);
        rowResult = database.update(AppConstants.IssuesTable.magazineIssuesTableName, values, selection, whereArgs);
        database.close();
        return rowResult != 0;
    }

    /**
     * Removes the bookmarks that match issue, page and user name together. delete returns a row
     * count, so the -1 test is true even when zero rows matched.
     */
    public boolean deleteArticle(String userName, String issueId, String pageNo) {
        rowResult = 0;
        database = dbHelper.getWritableDatabase();
        // The sql field holds a WHERE clause here, not a full statement, because delete takes only
        // the clause.
        sql = AppConstants.BookmarksTable.issueIdColumn + "=? AND " + AppConstants.BookmarksTable.pageNoColumn + "=? AND "
                + AppConstants.BookmarksTable.userNameColumn + "=?";
        rowResult = database.delete(AppConstants.BookmarksTable.bookmarksTableName, sql,
                new String[]{String.valueOf(issueId), String.valueOf(pageNo), String.valueOf(userName)});
        database.close();
        return rowResult != -1;
    }

    /**
     * Runs any SELECT on a fresh readable connection and reports whether it returned at least one
     * row. It overwrites and closes the shared database field, so it must not be called while
     * another method is still using that field. rawHasRows covers that case.
     */
    public boolean hasRows(String selectQuery, String[] whereArgs) {
        int count = 0;
        database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, whereArgs);
        count = cursor.getCount();
        cursor.close();
        database.close();
        if (count > 0)
            return true;
        else
            return false;
    }

    /**
     * Looks up one issue by issue id. When nothing matches, it returns a new item whose subtitle
     * and folder name are the not-available text, so callers test for that text rather than for
     * null.
     */
    public IssueItem getIssue(String folderName) {
        selection = "";
        selection = AppConstants.IssuesTable.issueIdColumn + "=?";
        String whereArgs[] =
                {
                        folderName
                };
        database = dbHelper.getReadableDatabase();
        IssueItem menuItem = new IssueItem();
        // The final "1" is the LIMIT, so at most one row comes back even if several rows share an
        // issue id.
        Cursor cursor = database.query(AppConstants.IssuesTable.magazineIssuesTableName, null, selection, whereArgs, null, null, null, "1");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            menuItem.setFolderName(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.issueIdColumn)));
            menuItem.setTitle(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.magazineIdColumn)));
            menuItem.setSubtitle(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.issueNameColumn)));
            menuItem.setDate(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.issueDateColumn)));
            menuItem.setVersion(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.downloadUrlColumn)));
            menuItem.setCategory(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.pdfStatusColumn)));
            menuItem.setCoverPath(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.coverImageColumn)));
            menuItem.setFavorite(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.iconStatusColumn)) > 0);
            menuItem.setStatus(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.imageUrlColumn)));
            menuItem.setDownloaded(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.progressColumn)) > 0);
            menuItem.setReadState(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.statusImgColumn)));
            menuItem.setPageCount(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.noOfPagesColumn)));
            menuItem.setProgress(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.priceColumn)));
            menuItem.setSelected(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.completedColumn)) > 0);
            menuItem.setPosition(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.lastPageColumn)));
            menuItem.setLastPage(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.parentIssueColumn)));
            menuItem.setPath(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.previewPdfPathColumn)));
            menuItem.setIndex(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.previewFlagColumn)));
            menuItem.setPageRange(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.specialIssueColumn)));
            menuItem.setDownloadUrl(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.specialStatusColumn)));
            menuItem.setLocalPath(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.decryptIssueIdColumn)));
        } else {
            // Fields other than subtitle and folder name keep whatever a new IssueItem starts
            // with.
            menuItem.setSubtitle(AppConstants.notAvailableText);
            menuItem.setFolderName(AppConstants.notAvailableText);
        }
        cursor.close();
        database.close();
        return menuItem;
    }

    /**
     * Issues whose magazine id equals the stored magazine id preference, newest first. The rows are
     * then filtered by the flag read into downloadUrl.
     */
    public List<IssueItem> getIssuesBySetting() {
        List<IssueItem> menuItems = new ArrayList<IssueItem>();
        database = dbHelper.getReadableDatabase();
        selection = AppConstants.IssuesTable.magazineIdColumn + "=?";
        // The magazine id is read from UserPrefs at call time, so a changed preference takes
        // effect on the next call. Android rejects null selection arguments, so a null preference
        // makes the query throw.
        String whereArgs[] = {userPrefs.getMagazineId()};
        orderBy = AppConstants.IssuesTable.issueDateColumn + " DESC";
        Cursor cursor = database.query(AppConstants.IssuesTable.magazineIssuesTableName, null, selection, whereArgs, null, null, orderBy);
        if (cursor.moveToFirst()) {
            do {
                IssueItem menuItem = new IssueItem();
                menuItem.setFolderName(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.issueIdColumn)));
                menuItem.setTitle(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.magazineIdColumn)));
                menuItem.setSubtitle(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.issueNameColumn)));
                menuItem.setDate(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.issueDateColumn)));
                menuItem.setVersion(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.downloadUrlColumn)));
                menuItem.setCategory(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.pdfStatusColumn)));
                menuItem.setCoverPath(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.coverImageColumn)));
                menuItem.setFavorite(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.iconStatusColumn)) > 0);
                menuItem.setStatus(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.imageUrlColumn)));
                menuItem.setDownloaded(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.progressColumn)) > 0);
                menuItem.setReadState(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.statusImgColumn)));
                menuItem.setPageCount(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.noOfPagesColumn)));
                menuItem.setProgress(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.priceColumn)));
                menuItem.setSelected(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.completedColumn)) > 0);
                menuItem.setPosition(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.lastPageColumn)));
                menuItem.setLastPage(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.parentIssueColumn)));
                menuItem.setPath(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.previewPdfPathColumn)));
                menuItem.setIndex(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.previewFlagColumn)));
                menuItem.setPageRange(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.specialIssueColumn)));
                menuItem.setDownloadUrl(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.specialStatusColumn)));
                menuItem.setLocalPath(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.decryptIssueIdColumn)));
                // The null test comes first so equals never runs on a null flag. A null or N flag
                // is kept, and a Y flag is kept only when the read state is READ. Any other flag
                // value is dropped, so for example Y with UNREAD leaves the issue out.
                if (menuItem.getDownloadUrl() == null || menuItem.getDownloadUrl().equals("N")) {
                    menuItems.add(menuItem);
                } else if (menuItem.getDownloadUrl().equals("Y") && menuItem.getReadState().equals("READ")) {
                    menuItems.add(menuItem);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return menuItems;
    }

    /**
     * Returns every issue row, newest date text first. Unlike getIssuesBySetting and
     * getIssuesByYearMonth, it applies no flag filter and no magazine id filter.
     */
    public List<IssueItem> getAllIssues() {
        orderBy = AppConstants.IssuesTable.issueDateColumn + " DESC";
        database = dbHelper.getReadableDatabase();
        List<IssueItem> menuItems = new ArrayList<IssueItem>();
        Cursor cursor = database.query(AppConstants.IssuesTable.magazineIssuesTableName, null, null, null, null, null, orderBy);
        if (cursor.moveToFirst()) {
            do {
                IssueItem menuItem = new IssueItem();
                menuItem.setFolderName(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.issueIdColumn)));
                menuItem.setTitle(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.magazineIdColumn)));
                menuItem.setSubtitle(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.issueNameColumn)));
                menuItem.setDate(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.issueDateColumn)));
                menuItem.setVersion(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.downloadUrlColumn)));
                menuItem.setCategory(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.pdfStatusColumn)));
                menuItem.setCoverPath(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.coverImageColumn)));
                menuItem.setFavorite(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.iconStatusColumn)) > 0);
                menuItem.setStatus(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.imageUrlColumn)));
                menuItem.setDownloaded(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.progressColumn)) > 0);
                menuItem.setReadState(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.statusImgColumn)));
                menuItem.setPageCount(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.noOfPagesColumn)));
                menuItem.setProgress(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.priceColumn)));
                menuItem.setSelected(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.completedColumn)) > 0);
                menuItem.setPosition(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.lastPageColumn)));
                menuItem.setLastPage(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.parentIssueColumn)));
                menuItem.setPath(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.previewPdfPathColumn)));
                menuItem.setIndex(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.previewFlagColumn)));
                menuItem.setPageRange(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.specialIssueColumn)));
                menuItem.setDownloadUrl(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.specialStatusColumn)));
                menuItem.setLocalPath(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.decryptIssueIdColumn)));
                menuItems.add(menuItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return menuItems;
    }

    /**
     * Overwrites the row that has the item's issue id. It writes the same columns as saveIssue
     * except the pdf status, icon status and progress columns. Category, favorite and downloaded
     * therefore keep their stored values when saveIssue takes the update path. Returns true when
     * at least one row changed.
     */
    public boolean updateIssue(IssueItem menuItem) {
        rowResult = 0;
        selection = "";
        values.clear();
        selection = IssuesTable.issueIdColumn + "=?";
        String whereArgs[] =
                {
                        menuItem.getFolderName()
                };
        database = dbHelper.getWritableDatabase();
        values.clear();
        // The issue id is written back with the same value used in the WHERE clause, so the row
        // keeps its key.
        values.put(IssuesTable.issueIdColumn, menuItem.getFolderName());
        values.put(IssuesTable.magazineIdColumn, menuItem.getTitle());
        values.put(IssuesTable.issueNameColumn, menuItem.getSubtitle());
        values.put(IssuesTable.issueDateColumn, menuItem.getDate());
        values.put(IssuesTable.downloadUrlColumn, menuItem.getVersion());
        values.put(IssuesTable.coverImageColumn, menuItem.getCoverPath());
        values.put(IssuesTable.imageUrlColumn, menuItem.getStatus());
        values.put(IssuesTable.statusImgColumn, menuItem.getReadState());
        values.put(IssuesTable.noOfPagesColumn, menuItem.getPageCount());
        values.put(IssuesTable.priceColumn, menuItem.getProgress());
        values.put(IssuesTable.completedColumn, menuItem.getSelected());
        values.put(IssuesTable.lastPageColumn, menuItem.getPosition());
        values.put(IssuesTable.parentIssueColumn, menuItem.getLastPage());
        values.put(IssuesTable.previewPdfPathColumn, menuItem.getPath());
        values.put(IssuesTable.previewFlagColumn, menuItem.getIndex());
        values.put(IssuesTable.specialIssueColumn, menuItem.getPageRange());
        values.put(IssuesTable.specialStatusColumn, menuItem.getDownloadUrl());
        values.put(IssuesTable.decryptIssueIdColumn, menuItem.getLocalPath());
        rowResult = database.update(IssuesTable.magazineIssuesTableName, values, selection, whereArgs);
        database.close();
        return rowResult != 0;
    }

    // Uses the database opened by the caller and leaves it open.
    public boolean updateSetting(StringPair stringRecord) {
        rowResult = 0;
        selection = "";
        values.clear();
        selection = SubscriptionTable.magazineIdColumn + "=?";
        String whereArgs[] =
                {
                        stringRecord.getFirst()
                };
        values.clear();
        values.put(SubscriptionTable.magazineIdColumn, stringRecord.getFirst());
        values.put(SubscriptionTable.isSubscribedColumn, stringRecord.getSecond());
        // No connection is fetched or closed here. saveSetting closes it after this returns, and a
        // direct caller must first leave an open connection in the database field.
        rowResult = database.update(SubscriptionTable.subscriptionTableName, values, selection, whereArgs);
        return rowResult != 0;
    }

    /**
     * Like updateSetting, it writes through the connection already held in the database field,
     * which saveSubscription opened. Unlike updateSetting, it closes that connection before
     * returning. A direct caller must first leave an open connection in the database field.
     */
    public boolean updateSubscription(StringRecord stringRecord) {
        rowResult = 0;
        selection = "";
        values.clear();
        // The key is the same magazine id and package name pair that saveSubscription checks, so
        // the update reaches the row that check found.
        selection = SubListTable.magazineIdColumn + "=? AND " + SubListTable.packageNameColumn + " =?";
        String whereArgs[] =
                {
                        stringRecord.getMagazineId(),
                        stringRecord.getPackageName()
                };
        values.clear();
        values.put(SubListTable.subscriptionKeyColumn, stringRecord.getSubscriptionKey());
        values.put(SubListTable.amountColumn, stringRecord.getAmount());
        values.put(SubListTable.packageNameColumn, stringRecord.getPackageName());
        values.put(SubListTable.subscriptionIdColumn, stringRecord.getSubscriptionId());
        values.put(SubListTable.priceInrColumn, stringRecord.getPriceInr());
        values.put(SubListTable.magazineIdColumn, stringRecord.getMagazineId());
        values.put(SubListTable.noIssuesColumn, stringRecord.getNoOfIssues());
        rowResult = database.update(SubListTable.subListTableName, values, selection, whereArgs);
        database.close();
        return rowResult != 0;
    }

    /**
     * Deletes every bookmark for the issue and user name pair, whatever the page number. As in
     * deleteArticle, the result is true whenever delete returns, because a row count is never -1.
     */
    public boolean removeArticleByIssue(String userName, String issueId) {
        rowResult = 0;
        database = dbHelper.getWritableDatabase();
        sql = BookmarksTable.issueIdColumn + "=? AND " + BookmarksTable.userNameColumn + "=?";
        rowResult = database.delete(BookmarksTable.bookmarksTableName, sql, new String[]{String.valueOf(issueId), String.valueOf(userName)});
        database.close();
        return rowResult != -1;
    }

    // Runs on the database opened by the caller.
    public boolean rawHasRows(String selectQuery, String[] whereArgs) {
        int count = 0;
        // Opening and closing nothing here is what lets saveSetting and saveSubscription test for
        // a row and then write on the same connection.
        Cursor cursor = database.rawQuery(selectQuery, whereArgs);
        count = cursor.getCount();
        cursor.close();
        if (count > 0)
            return true;
        else
            return false;
    }

    /**
     * The year argument is bound to the magazine id column. The loop visits every matching row and
     * overwrites the pair each time, so with several rows the last one wins. With no match, the
     * pair comes back as newly constructed.
     */
    public StringPair getSetting(String year) {
        sql = "";
        sql = "SELECT * FROM " + SubscriptionTable.subscriptionTableName + " WHERE " + SubscriptionTable.magazineIdColumn + " = ?";
        database = dbHelper.getReadableDatabase();
        StringPair stringRecord = new StringPair();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(year)});
        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                stringRecord.setFirst(cursor.getString(cursor.getColumnIndex(SubscriptionTable.magazineIdColumn)));
                stringRecord.setSecond(cursor.getString(cursor.getColumnIndex(SubscriptionTable.isSubscribedColumn)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        database.close();
        return stringRecord;
    }

    /**
     * strftime('%Y', ...) gives the four-digit year of each date SQLite can parse and NULL for any
     * text it cannot parse. A NULL year reaches the list as null. DISTINCT keeps one entry per
     * year, sorted as text in descending order. For example, five issues spread over two years
     * give a two-element list with the later year first.
     */
    public List<String> getYears() {
        sql = "SELECT DISTINCT strftime('%Y'," + IssuesTable.issueDateColumn + ") AS year FROM " + IssuesTable.magazineIssuesTableName + " ORDER BY year DESC";
        database = dbHelper.getReadableDatabase();
        List<String> years = new ArrayList<String>();
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                years.add(cursor.getString(0));
            } while (cursor.moveToNext());
            cursor.close();
            database.close();
            return years;
        }
        cursor.close();
        database.close();
        return years;
    }

    /**
     * Chooses its filter from which arguments are non-null: year only, month only, or both. Every
     * branch sorts by the date text in descending order.
     */
    public List<IssueItem> getIssuesByYearMonth(String year, String month) {
        database = dbHelper.getReadableDatabase();
        List<IssueItem> menuItems = new ArrayList<IssueItem>();
        Cursor cursor = null;
        if (year != null && month == null) {
            selection = "strftime('%Y'," + IssuesTable.issueDateColumn + ")= ?";
            String whereYear[] = {year};
            orderBy = IssuesTable.issueDateColumn + " DESC";
            cursor = database.query(IssuesTable.magazineIssuesTableName, null, selection, whereYear, null, null, orderBy);
        } else if (year == null && month != null) {
            // strftime('%m') yields two digits with a leading zero, so March must be passed as 03.
            // Passing 3 matches nothing, because the comparison is text against text.
            selection = "strftime('%m'," + IssuesTable.issueDateColumn + ")= ?";
            String[] whereMonth = {month};
            orderBy = IssuesTable.issueDateColumn + " DESC";
            cursor = database.query(IssuesTable.magazineIssuesTableName, null, selection, whereMonth, null, null, orderBy);
        } else if (year != null && month != null) {
            selection = "strftime('%m'," + IssuesTable.issueDateColumn + ")= ? AND strftime('%Y'," + IssuesTable.issueDateColumn + ")= ?";
            // The array order, month then year, follows the placeholder order in the clause above.
            String whereYearMonth[] = {month, year};
            orderBy = IssuesTable.issueDateColumn + " DESC";
            cursor = database.query(IssuesTable.magazineIssuesTableName, null, selection, whereYearMonth, null, null, orderBy);
        }
        if (cursor.moveToFirst()) {
            do {
                IssueItem menuItem = new IssueItem();
                menuItem.setFolderName(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.issueIdColumn)));
                menuItem.setTitle(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.magazineIdColumn)));
                menuItem.setSubtitle(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.issueNameColumn)));
                menuItem.setDate(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.issueDateColumn)));
                menuItem.setVersion(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.downloadUrlColumn)));
                menuItem.setCategory(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.pdfStatusColumn)));
                menuItem.setCoverPath(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.coverImageColumn)));
                menuItem.setFavorite(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.iconStatusColumn)) > 0);
                menuItem.setStatus(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.imageUrlColumn)));
                menuItem.setDownloaded(cursor.getInt(cursor.getColumnIndex(IssuesTable.progressColumn)) > 0);
                menuItem.setReadState(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.statusImgColumn)));
                menuItem.setPageCount(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.noOfPagesColumn)));
                menuItem.setProgress(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.priceColumn)));
                menuItem.setSelected(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.completedColumn)) > 0);
                menuItem.setPosition(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.lastPageColumn)));
                menuItem.setLastPage(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.parentIssueColumn)));
                menuItem.setPath(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.previewPdfPathColumn)));
                menuItem.setIndex(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.previewFlagColumn)));
                menuItem.setPageRange(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.specialIssueColumn)));
                menuItem.setDownloadUrl(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.specialStatusColumn)));
                menuItem.setLocalPath(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.decryptIssueIdColumn)));
                // Applies the same flag filter as getIssuesBySetting: null or N is kept, and Y is
                // kept only when the read state is READ.
                if (menuItem.getDownloadUrl() == null || menuItem.getDownloadUrl().equals("N")) {
                    menuItems.add(menuItem);
                } else if (menuItem.getDownloadUrl().equals("Y") && menuItem.getReadState().equals("READ")) {
                    menuItems.add(menuItem);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return menuItems;
    }

    /**
     * The delete runs only when hasRows finds a row for the issue id. It matches on both issue id
     * and magazine id.
     */
    public void removeIssue(IssueItem menuItem) {
        sql = "";
        sql = "SELECT * FROM " + IssuesTable.magazineIssuesTableName + " WHERE " + IssuesTable.issueIdColumn + "=?";
        String whereArgs[] = {menuItem.getFolderName()};
        // The existence check looks at issue id alone, but the delete also requires the magazine
        // id taken from getTitle. A row whose issue id is stored under a different magazine id
        // passes the check and is still not deleted.
        if (hasRows(sql, whereArgs)) {
            rowResult = -1;
            database = dbHelper.getWritableDatabase();
            values.clear();
            database.delete(IssuesTable.magazineIssuesTableName, IssuesTable.issueIdColumn + " =? AND " + IssuesTable.magazineIdColumn + " =?",
                    new String[]{String.valueOf(menuItem.getFolderName()), String.valueOf(menuItem.getTitle())});
            database.close();
        }
    }

    /**
     * Returns the package row for a magazine id whose no-issues column equals the default value
     * constant. That constant is written into the SQL text inside single quotes, while the
     * magazine id is bound through the placeholder. As in getSetting, the last matching row wins,
     * and no match returns a newly constructed record.
     */
    public StringRecord getSubscription(String year) {
        sql = "";
        sql = "SELECT * FROM " + SubListTable.subListTableName + " WHERE " + SubListTable.magazineIdColumn + " = ?"
                + " AND " + SubListTable.noIssuesColumn + "= " + "\'" + AppConstants.DefaultValues.defaultValue + "\'";
        database = dbHelper.getReadableDatabase();
        StringRecord stringRecord = new StringRecord();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(year)});
        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                stringRecord.setSubscriptionKey(cursor.getString(cursor.getColumnIndex(SubListTable.subscriptionKeyColumn)));
                stringRecord.setAmount(cursor.getString(cursor.getColumnIndex(SubListTable.amountColumn)));
                stringRecord.setPackageName(cursor.getString(cursor.getColumnIndex(SubListTable.packageNameColumn)));
                stringRecord.setSubscriptionId(cursor.getString(cursor.getColumnIndex(SubListTable.subscriptionIdColumn)));
                stringRecord.setPriceInr(cursor.getString(cursor.getColumnIndex(SubListTable.priceInrColumn)));
                stringRecord.setMagazineId(cursor.getString(cursor.getColumnIndex(SubListTable.magazineIdColumn)));
                stringRecord.setNoOfIssues(cursor.getString(cursor.getColumnIndex(SubListTable.noIssuesColumn)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        database.close();
        return stringRecord;
    }

    /**
     * Runs the same query as getYears but keeps only the first row, the largest year text. With no
     * issue rows, year keeps its initial value.
     */
    public String getLatestYear() {
        sql = "SELECT DISTINCT strftime('%Y'," + IssuesTable.issueDateColumn + ") AS year FROM " + IssuesTable.magazineIssuesTableName + " ORDER BY year DESC";
        database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, null);
        String year = "";
        if (cursor.moveToFirst()) {
            year = cursor.getString(0);
        }
        cursor.close();
        database.close();
        return year;
    }

    /**
     * Returns all package rows for a magazine id except those whose package name is exactly Single
     * Issue. A new record is built for each row so each list entry is a separate object.
     */
    public List<StringRecord> getSubscriptions(String year) {
        sql = "";
        sql = "SELECT * FROM " + SubListTable.subListTableName + " WHERE " + SubListTable.magazineIdColumn + " = ?";
        database = dbHelper.getReadableDatabase();
        List<StringRecord> stringRecords = new ArrayList<StringRecord>();
        StringRecord stringRecord = new StringRecord();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(year)});
        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                stringRecord = new StringRecord();
                // The comparison is case sensitive and exact, so a name spelled or cased
                // differently is kept.
                if (!cursor.getString(cursor.getColumnIndex(SubListTable.packageNameColumn)).equals("Single Issue")) {
                    stringRecord.setSubscriptionKey(cursor.getString(cursor.getColumnIndex(SubListTable.subscriptionKeyColumn)));
                    stringRecord.setAmount(cursor.getString(cursor.getColumnIndex(SubListTable.amountColumn)));
                    stringRecord.setPackageName(cursor.getString(cursor.getColumnIndex(SubListTable.packageNameColumn)));
                    stringRecord.setSubscriptionId(cursor.getString(cursor.getColumnIndex(SubListTable.subscriptionIdColumn)));
                    stringRecord.setPriceInr(cursor.getString(cursor.getColumnIndex(SubListTable.priceInrColumn)));
                    stringRecord.setMagazineId(cursor.getString(cursor.getColumnIndex(SubListTable.magazineIdColumn)));
                    stringRecord.setNoOfIssues(cursor.getString(cursor.getColumnIndex(SubListTable.noIssuesColumn)));
                    stringRecords.add(stringRecord);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        database.close();
        return stringRecords;
    }

    /**
     * Takes the first row when ordered by date text descending, with a limit of 1. On an empty
     * table only the subtitle is set, to the literal NOT AVAILABLE. getIssue, by contrast, sets
     * both subtitle and folder name and uses AppConstants.notAvailableText, so here a miss shows
     * only in the subtitle.
     */
    public IssueItem getLatestIssue() {
        orderBy = "";
        orderBy = AppConstants.IssuesTable.issueDateColumn + " DESC";
        database = dbHelper.getReadableDatabase();
        IssueItem menuItem = new IssueItem();
        Cursor cursor = database.query(AppConstants.IssuesTable.magazineIssuesTableName, null, null, null, null, null, orderBy, "1");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            menuItem.setFolderName(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.issueIdColumn)));
            menuItem.setTitle(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.magazineIdColumn)));
            menuItem.setSubtitle(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.issueNameColumn)));
            menuItem.setDate(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.issueDateColumn)));
            menuItem.setVersion(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.downloadUrlColumn)));
            menuItem.setCategory(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.pdfStatusColumn)));
            menuItem.setCoverPath(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.coverImageColumn)));
            menuItem.setFavorite(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.iconStatusColumn)) > 0);
            menuItem.setStatus(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.imageUrlColumn)));
            menuItem.setDownloaded(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.progressColumn)) > 0);
            menuItem.setReadState(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.statusImgColumn)));
            menuItem.setPageCount(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.noOfPagesColumn)));
            menuItem.setProgress(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.priceColumn)));
            menuItem.setSelected(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.completedColumn)) > 0);
            menuItem.setPosition(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.lastPageColumn)));
            menuItem.setLastPage(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.parentIssueColumn)));
            menuItem.setPath(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.previewPdfPathColumn)));
            menuItem.setIndex(cursor.getInt(cursor.getColumnIndex(AppConstants.IssuesTable.previewFlagColumn)));
            menuItem.setPageRange(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.specialIssueColumn)));
            menuItem.setDownloadUrl(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.specialStatusColumn)));
            menuItem.setLocalPath(cursor.getString(cursor.getColumnIndex(AppConstants.IssuesTable.decryptIssueIdColumn)));
        } else {
            menuItem.setSubtitle("NOT AVAILABLE");
        }
        cursor.close();
        database.close();
        return menuItem;
    }

    /**
     * Writes one purchase prefix into the status image column of every issue row. That is the
     * column the readers expose as read state and the Y/READ filter tests, so this replaces every
     * issue's read state with the prefix. Exactly IN selects the INR prefix; any other text,
     * including lower-case in, selects the USD prefix. Returns true when the table has at least
     * one row; an empty table gives false.
     */
    public boolean setAllStatus(String prefix) {
        rowResult = 0;
        selection = "";
        values.clear();
        database = dbHelper.getWritableDatabase();
        values.clear();
        if (prefix.equals("IN"))
            values.put(IssuesTable.statusImgColumn, AppConstants.buyInrPrefix);
        else
            values.put(IssuesTable.statusImgColumn, AppConstants.buyUsdPrefix);
        // A null WHERE clause updates the whole table, so rowResult becomes the table's row count.
        rowResult = database.update(IssuesTable.magazineIssuesTableName, values, null, null);
        database.close();
        return rowResult != 0;
    }

    /**
     * Deletes every issue row whose parent issue column is greater than 1. Rows holding 0, 1 or
     * NULL stay, since NULL > 1 is not true in SQL. That column is written from getLastPage in
     * saveIssue and updateIssue and read back through setLastPage.
     */
    public void deleteDuplicateIssues() {
        database = dbHelper.getWritableDatabase();
        database.delete(AppConstants.IssuesTable.magazineIssuesTableName,
                AppConstants.IssuesTable.parentIssueColumn + ">1", null);
        database.close();
    }
}
