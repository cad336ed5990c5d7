/*
 * Holds one SQLiteOpenHelper for the app's local database and defines its whole schema of thirteen
 * tables. The single instance comes from createInstance or, lazily, from getInstance, which falls
 * back to the context held by Helper. getConnection then opens the writable database; on first
 * open SQLiteOpenHelper runs onCreate, and when the stored version is below DATABASE_VERSION it
 * runs onUpgrade. An upgrade drops every table and rebuilds the current schema, so any version
 * bump discards all stored rows instead of migrating them.
 */
package com.dortafen.goldmomente.DAO;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dortafen.goldmomente.utils.Helper;

public class LocalDB extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "LocalDBFotoheftApp";
    /**
     * Raising this value makes the next getWritableDatabase call run onUpgrade, which wipes and
     * recreates every table.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Last connection handed out by getConnection; it keeps its earlier value when a later open
     * fails.
     */
    private SQLiteDatabase mLocalDBDriveApp = null;
    /**
     * Process-wide single instance, set once and then returned by both factory methods.
     */
    private static LocalDB mInstance;

    private static final String TAG = "LocalDB";

    /**
     * Private so instances come only from createInstance or getInstance; the null cursor factory
     * gives SQLite's default cursors.
     */
    private LocalDB(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        createDBTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Tables must be dropped before onCreate runs, because CREATE TABLE IF NOT EXISTS would
        // otherwise keep each old table and its old column layout.
        dropDBTables(db);
        onCreate(db);
    }

    public static void createInstance(Context context) {
        // A second call, even with another context, is ignored once an instance exists.
        if (mInstance == null) {
            mInstance = new LocalDB(context);
        }
    }

    public static LocalDB getInstance() {
        Log.i(TAG, "LocalDB getInstance Start");
        if (mInstance != null) {
            Log.i(TAG, "LocalDB getInstance not null");
            return mInstance;
        } else {
            Log.i(TAG, "LocalDB getInstance null");
            // Without a prior createInstance the helper is built from Helper's stored context,
            // which must already be set, for example by an activity calling Helper.setContext.
            mInstance = new LocalDB(Helper.getInstance().getContext());
            return mInstance;
        }
    }

    /**
     * getWritableDatabase opens or creates the file and triggers onCreate or onUpgrade as needed.
     * On SQLiteException the error is only logged and the previous connection is returned, which
     * is null if no open has succeeded yet, so callers must handle a null result.
     */
    public SQLiteDatabase getConnection() {
        try {
            mLocalDBDriveApp = this.getWritableDatabase();
        } catch (SQLiteException e) {
            Log.e(TAG,"Database does't exist yet.");
        }
        return mLocalDBDriveApp;
    }

    /**
     * Every statement uses IF NOT EXISTS, so running this on a database that already has the
     * tables changes nothing. SQLite applies only type affinity, so the VARCHAR lengths are not
     * enforced and TINYINT(1) columns simply get integer affinity. The album_id columns are plain
     * integers with no foreign-key constraint.
     */
    public static void createDBTables(SQLiteDatabase db) {
        String DB_v1 =
                "CREATE  TABLE IF NOT EXISTS `Album` (" +
                        "`_id` INTEGER primary key autoincrement, " +
                        "`name` VARCHAR(240) NOT NULL, " +
                        "`project_id` VARCHAR(240) NOT NULL, " +
                        "`is_active` TINYINT(1) NOT NULL)";
        String DB_v2 =
                "CREATE  TABLE IF NOT EXISTS `Code` (" +
                        "`_id` INTEGER primary key autoincrement, " +
                        "`code` VARCHAR(240) NOT NULL, " +
                        "`project_id` VARCHAR(240) NOT NULL, " +
                        "`type` VARCHAR(240) NOT NULL, " +
                        "`quantity` VARCHAR(240) NOT NULL, " +
                        "`currency` VARCHAR(240) NOT NULL, " +
                        "`is_code_active` TINYINT(1) NOT NULL)";
        String DB_v3 =
                "CREATE  TABLE IF NOT EXISTS `Project_json` (" +
                        "`_id` INTEGER primary key autoincrement, " +
                        "`json` TEXT NOT NULL)";

        String DB_v4 =
                "CREATE  TABLE IF NOT EXISTS `Address` (" +
                        "`_id` INTEGER primary key autoincrement, " +
                        "`firstname` VARCHAR(120) NOT NULL ," +
                        "`lastname` VARCHAR(120) NOT NULL ," +
                        "`salutation` VARCHAR(24) NOT NULL ," +
                        "`title` VARCHAR(24) NULL ," +
                        "`company` VARCHAR(120) NULL ," +
                        "`street` VARCHAR(240) NOT NULL ," +
                        "`streetNumber` VARCHAR(12) NOT NULL ," +
                        "`zip` VARCHAR(12) NOT NULL ," +
                        "`city` VARCHAR(120) NOT NULL ," +
                        "`phone` VARCHAR(42) NULL ," +
                        "`isMainAddress` TINYINT(1) NOT NULL ," +
                        "`isOtherAddress` TINYINT(1) NOT NULL ," +
                        "`isPaymentAddress` TINYINT(1) NOT NULL ," +
                        "`email` VARCHAR(240) NOT NULL ," +
                        "`album_id` INTEGER NOT NULL )";

        String DB_v5 =
                "CREATE  TABLE IF NOT EXISTS `AddressAndAmount` (" +
                        "`_id` INTEGER primary key autoincrement, " +
                        "`id_address` INTEGER NOT NULL ," +
                        "`isMainAddress` TINYINT(1) NOT NULL ," +
                        "`isOtherAddress` TINYINT(1) NOT NULL ," +
                        "`amount` INTEGER NOT NULL ," +
                        "`album_id` INTEGER NOT NULL )";

        String DB_v6 =
                "CREATE  TABLE IF NOT EXISTS `TotalAmount` (" +
                        "`_id` INTEGER primary key autoincrement, " +
                        "`total_price` DOUBLE NOT NULL ," +
                        "`netto_total` DOUBLE NOT NULL ," +
                        "`transport_total` DOUBLE NOT NULL ," +
                        "`amount` INTEGER NOT NULL ," +
                        "`album_id` INTEGER NOT NULL )";

        // The picture bytes are stored inline in the image BLOB, next to the two path columns and
        // the site number.
        String DB_v7 =
                "CREATE  TABLE IF NOT EXISTS `Images` (" +
                        "`_id` INTEGER primary key autoincrement, " +
                        "`path` TEXT NOT NULL ," +
                        "`originPath` TEXT NOT NULL ," +
                        "`image` BLOB NOT NULL ," +
                        "`site` INTEGER NOT NULL ," +
                        "`album_id` INTEGER NOT NULL )";

        String DB_v8 =
                "CREATE  TABLE IF NOT EXISTS `EditImageSteps` (" +
                        "`_id` INTEGER primary key autoincrement, " +
                        "`kind` VARCHAR(42) NOT NULL ," +
                        "`value` INTEGER NOT NULL)";

        String DB_v9 =
                "CREATE  TABLE IF NOT EXISTS `SplashHelper` (" +
                        "`_id` INTEGER primary key autoincrement, " +
                        "`is_first_time` TINYINT(1) NOT NULL ," +
                        "`album_id` INTEGER NOT NULL )";
        String DB_v10 =
                "CREATE  TABLE IF NOT EXISTS `MyText` (" +
                        "`_id` INTEGER primary key autoincrement, " +
                        "`my_text` TEXT NOT NULL ," +
                        "`album_id` INTEGER NOT NULL )";
        String DB_v11 =
                "CREATE  TABLE IF NOT EXISTS `CounterPhotoGallery` (" +
                        "`_id` INTEGER primary key autoincrement, " +
                        "`timestamp` VARCHAR(42) NOT NULL)";
        String DB_v12 =
                "CREATE  TABLE IF NOT EXISTS `Email` (" +
                        "`_id` INTEGER primary key autoincrement, " +
                        "`email` VARCHAR(240) NOT NULL ," +
                        "`album_id` INTEGER NOT NULL )";
        String DB_v13 =
                "CREATE  TABLE IF NOT EXISTS `DeviceCode` (" +
                        "`_id` INTEGER primary key autoincrement, " +
                        "`code` VARCHAR(42) NOT NULL )";

        // When called from onCreate, SQLiteOpenHelper runs these statements inside its open
        // transaction, so an SQLException here rolls back the whole schema rather than leaving
        // some tables behind.
        db.execSQL(DB_v1);
        db.execSQL(DB_v2);
        db.execSQL(DB_v3);
        db.execSQL(DB_v4);
        db.execSQL(DB_v5);
        db.execSQL(DB_v6);
        db.execSQL(DB_v7);
        db.execSQL(DB_v8);
        db.execSQL(DB_v9);
        db.execSQL(DB_v10);
        db.execSQL(DB_v11);
        db.execSQL(DB_v12);
        db.execSQL(DB_v13);
    }

    /**
     * Drops the thirteen tables in reverse order of creation. IF EXISTS lets it run on a database
     * that lacks some of them; onUpgrade calls it before rebuilding.
     */
    public static void dropDBTables(SQLiteDatabase db) {
        String DB_v13 = "DROP TABLE IF EXISTS 'DeviceCode'";
        String DB_v12 = "DROP TABLE IF EXISTS 'Email'";
        String DB_v11 = "DROP TABLE IF EXISTS 'CounterPhotoGallery'";
        String DB_v10 = "DROP TABLE IF EXISTS 'MyText'";
        String DB_v9 = "DROP TABLE IF EXISTS 'SplashHelper'";
        String DB_v8 = "DROP TABLE IF EXISTS 'EditImageSteps'";
        String DB_v7 = "DROP TABLE IF EXISTS 'Images'";
        String DB_v6 = "DROP TABLE IF EXISTS 'TotalAmount'";
        String DB_v5 = "DROP TABLE IF EXISTS 'AddressAndAmount'";
        String DB_v4 = "DROP TABLE IF EXISTS 'Address'";
        String DB_v3 = "DROP TABLE IF EXISTS 'Project_json'";
        String DB_v2 = "DROP TABLE IF EXISTS 'Code'";
        String DB_v1 = "DROP TABLE IF EXISTS 'Album'";

        db.execSQL(DB_v13);
        db.execSQL(DB_v12);
        db.execSQL(DB_v11);
        db.execSQL(DB_v10);
        db.execSQL(DB_v9);
        db.execSQL(DB_v8);
        db.execSQL(DB_v7);
        db.execSQL(DB_v6);
        db.execSQL(DB_v5);
        db.execSQL(DB_v4);
        db.execSQL(DB_v3);
        db.execSQL(DB_v2);
        db.execSQL(DB_v1);
    }
}
