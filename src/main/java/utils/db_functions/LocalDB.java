/*
 * Keeps three kinds of text in a local SQLite database: category data and static contents, each
 * keyed by a language id, and feed content keyed by URL. Each table has the same shape, an
 * autoincrement sno plus a key column and a text column. Each table gets the same four operations:
 * insert a row, update the text of matching rows, test whether a key has a row, and read the text
 * back. A LocalDB must be constructed and then open() called before any of these, since they all
 * use the db handle that open() sets.
 */
package utils.db_functions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalDB {

    // Configuration
    private static final String CAT_DETAILS = "categories";
    private static final String CAT_LANG_ID = "langId";
    /**
     * Filled by the constructor rather than at class load; the helper's onCreate reads these
     * statics from getWritableDatabase in open(), after the constructor has set them.
     */
    private static String CREATE_TABLE_CAT = "";

    private static final String FEED_URL = "url";
    private static final String FEED_CONTENT = "content";
    private static String CREATE_TABLE_FEED = "";

    /**
     * Same column name as CAT_LANG_ID, but used only for the static contents table.
     */
    private static final String LANG_ID = "langId";
    private static final String LANG_CONTENTS = "langContents";
    private static String CREATE_TABLE_STATIC_CONTENTS = "";

    /** Table Names */
    private static final String TBL_CATEGORIES = "tblCategories";
    private static final String TBL_FEEDS = "tblFeeds";
    private static final String TBL_STATIC_CONTENTS = "tblStaticContents";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on devices whose database file holds an
     * older version.
     */
    static final int DATABASE_VERSION = 1;
    static final String DATABASE_NAME = "AppLocalDB";

    private DatabaseHelper DBHelper;
    /**
     * Null until open() runs, and every read and write method dereferences it.
     */
    private SQLiteDatabase db;

    public LocalDB(Context ctx) {
        DBHelper = new DatabaseHelper(ctx);

        // For example, this builds "create table IF NOT EXISTS tblCategories (sno integer primary
        // key autoincrement,langId text,categories text);". IF NOT EXISTS lets the statement run
        // again against an existing table without error.
        CREATE_TABLE_CAT = "create table IF NOT EXISTS "
                + TBL_CATEGORIES + " (sno" + " integer primary key autoincrement,"
                + CAT_LANG_ID + " text,"
                + CAT_DETAILS + " text"
                + ");";

        CREATE_TABLE_FEED = "create table IF NOT EXISTS "
                + TBL_FEEDS + " (sno" + " integer primary key autoincrement,"
                + FEED_URL + " text,"
                + FEED_CONTENT + " text"
                + ");";

        CREATE_TABLE_STATIC_CONTENTS = "create table IF NOT EXISTS "
                + TBL_STATIC_CONTENTS + " (sno" + " integer primary key autoincrement,"
                + LANG_ID + " text,"
                + LANG_CONTENTS + " text"
                + ");";
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The tables are created in this order; an SQLException from one is printed, and the
            // statements after it are not run.
            try {
                db.execSQL(CREATE_TABLE_CAT);
                db.execSQL(CREATE_TABLE_FEED);
                db.execSQL(CREATE_TABLE_STATIC_CONTENTS);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // This drops only the categories table; the IF NOT EXISTS in onCreate then leaves the
            // other two tables and their rows in place.
            db.execSQL("DROP table if exists " + TBL_CATEGORIES);
            onCreate(db);
        }
    }

    // Open Local DB
    public LocalDB open() throws SQLException {
        // On first use the helper creates the file and calls onCreate. Returning this lets
        // construction and opening be chained.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    // Close Local DB
    public void close() {
        // The db field still refers to the closed database, so open() must be called again before
        // further queries.
        DBHelper.close();
    }

    // Insert Categories
    public void insertingCategories(String langId, String categories) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(CAT_LANG_ID, langId);
        initialValues.put(CAT_DETAILS, categories);
        // This adds a row even when the langId already has one. insert returns the row id, or -1
        // rather than throwing, and that value is dropped here.
        db.insert(TBL_CATEGORIES, null, initialValues);
    }

    // Update Categories
    public void updatingCategories(String langCode, String categories) {
        ContentValues cv = new ContentValues();
        cv.put(CAT_DETAILS, categories);
        // Rewrites the text of every row whose langId matches. With no match, nothing is written
        // and no row is created, so a new language needs insertingCategories.
        db.update(TBL_CATEGORIES, cv, CAT_LANG_ID + "=?", new String[]{String.valueOf(langCode)});
    }

    //Check Categories are there in DB
    public boolean categoriesAlreadyExists(String langCode) {
        String sql = "SELECT * FROM " + TBL_CATEGORIES
                + " WHERE " + CAT_LANG_ID + "=?";
        // The code is bound as a parameter, not spliced into the SQL; String.valueOf turns a null
        // code into the text "null".
        Cursor mCursor = db.rawQuery(sql, new String[]{String.valueOf(langCode)});
        // moveToFirst is true when at least one row matched; the cursor is closed on both paths.
        if (mCursor.moveToFirst()) {
            mCursor.close();
            return true;
        } else {
            mCursor.close();
            return false;
        }
    }

    // Get categories by telco language code
    public String getCategoriesByLangId(String langCode) {
        String categoriesContent = "";
        Cursor c = db.rawQuery("SELECT " + CAT_DETAILS + " FROM " + TBL_CATEGORIES +
                " WHERE " + CAT_LANG_ID + "=?", new String[]{String.valueOf(langCode)});
        // Walks every matching row and keeps the text of the last one the cursor yields, so
        // duplicates give one value. With no match the result stays "", the same as stored empty
        // text.
        if (c.moveToFirst()) {
            do {
                categoriesContent = c.getString(0);
            } while (c.moveToNext());
        }
        c.close();
        return categoriesContent;
    }

    // Insert Feed
    public void insertingFeed(String url, String content) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FEED_URL, url);
        initialValues.put(FEED_CONTENT, content);
        db.insert(TBL_FEEDS, null, initialValues);
    }

    // Update Feed
    public void updatingFeed(String url, String content) {
        ContentValues cv = new ContentValues();
        cv.put(FEED_CONTENT, content);
        // Same pattern as the category update, matching the exact URL string.
        db.update(TBL_FEEDS, cv, FEED_URL + "=?", new String[]{String.valueOf(url)});
    }

    //Check Feed there in DB
    public boolean feedAlreadyExists(String url) {
        String sql = "SELECT * FROM " + TBL_FEEDS
                + " WHERE " + FEED_URL + "=?";
        Cursor mCursor = db.rawQuery(sql, new String[]{String.valueOf(url)});
        if (mCursor.moveToFirst()) {
            mCursor.close();
            return true;
        } else {
            mCursor.close();
            return false;
        }
    }

    // Get Feeds by feed url
    public String getFeedByUrl(String url) {
        String feedContent = "";
        Cursor c = db.rawQuery("SELECT " + FEED_CONTENT + " FROM " + TBL_FEEDS +
                " WHERE " + FEED_URL + "=?", new String[]{String.valueOf(url)});
        if (c.moveToFirst()) {
            do {
                feedContent = c.getString(0);
            } while (c.moveToNext());
        }
        c.close();
        return feedContent;
    }

    // Insert Static Contents
    public void insertingStaticContents(String langId, String langContents) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(LANG_ID, langId);
        initialValues.put(LANG_CONTENTS, langContents);
        // Static contents follow the same insert, update, exists and read pattern, keyed by
        // LANG_ID.
        db.insert(TBL_STATIC_CONTENTS, null, initialValues);
    }

    // Update Static Contents
    public void updatingStaticContents(String langId, String langContents) {
        ContentValues cv = new ContentValues();
        cv.put(LANG_CONTENTS, langContents);
        db.update(TBL_STATIC_CONTENTS, cv, LANG_ID + "=?", new String[]{String.valueOf(langId)});
    }

    //Check Static Contents there in DB
    public boolean staticContentsAlreadyExists(String langCode) {
        String sql = "SELECT * FROM " + TBL_STATIC_CONTENTS
                + " WHERE " + LANG_ID + "=?";
        Cursor mCursor = db.rawQuery(sql, new String[]{String.valueOf(langCode)});
        if (mCursor.moveToFirst()) {
            mCursor.close();
            return true;
        } else {
            mCursor.close();
            return false;
        }
    }

    // Get static contents by language code
    public String getStaticContentsByLangId(String langCode) {
        String staticContents = "";
        Cursor c = db.rawQuery("SELECT " + LANG_CONTENTS + " FROM " + TBL_STATIC_CONTENTS +
                " WHERE " + LANG_ID + "=?", new String[]{String.valueOf(langCode)});
        // As with the other readers, the last matching row wins and no match leaves "".
        if (c.moveToFirst()) {
            do {
                staticContents = c.getString(0);
            } while (c.moveToNext());
        }
        c.close();
        return staticContents;
    }
}
