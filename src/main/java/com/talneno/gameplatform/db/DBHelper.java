/*
 * Creates and migrates the app's SQLite database through a process-wide singleton. A fresh install
 * creates tbl_profile and then replays every upgrade step from version 1, so new and upgraded
 * databases end up with the same schema. Each version step in onUpgrade adds tables or columns
 * with plain SQL.
 */
package com.talneno.gameplatform.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "db_game_platform.db";
    private static final int FIRST_DB_VERSION = 1;
    /**
     * Raising this needs a matching case in onUpgrade, or the new version's schema change never
     * runs.
     */
    private static final int DB_VERSION = 7;

    private static final String PROFILE_SQL = "create table tbl_profile (id integer primary key autoincrement, name text, orientation integer, content text)";
    private static String USER_SQL = "create table tbl_user (id integer primary key autoincrement, user_id integer, token text, username text, passwd text, nickname text, phone text, avatar text)";
    private static String MACRO_SQL = "create table tbl_macro (id integer primary key autoincrement, name text, type integer, platform_page text, macros text, bursts text, triggers text, rocker text, exchange_rocker text, key_mappings text, left_vibration integer, right_vibration integer)";
    private static String MACRO_MODE_SQL = "create table tbl_macro_mode (id integer primary key autoincrement, content text)";

    private static volatile DBHelper INSTANCE;

    /**
     * Double-checked locking on the volatile field creates one instance even when several threads
     * call this first; context arguments after the first are ignored.
     */
    public static DBHelper getInstance(Context context){
        if(INSTANCE == null){
            synchronized (DBHelper.class){
                if(INSTANCE == null){
                    INSTANCE = new DBHelper(context);
                }
            }
        }
        return INSTANCE;
    }

    public DBHelper(Context context) {
        // 指定数据库名及版本号
        super(context, DB_NAME, null, DB_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // 创建数据
        sqLiteDatabase.execSQL(PROFILE_SQL);
        // Replays the migrations so a fresh database gets the same tables and columns as an
        // upgraded one.
        onUpgrade(sqLiteDatabase, FIRST_DB_VERSION, DB_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.e("DBHelper", "onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
        // From version 1 the loop starts at 1, which has no case; otherwise it starts after the
        // old version. Example: upgrading 3 to 7 runs steps 4, 5, 6 and 7, while onCreate's 1 to 7
        // runs 2, 3, 4, 5 and 7.
        for (int i = (oldVersion == FIRST_DB_VERSION ? oldVersion : oldVersion + 1); i <= newVersion; i ++) {
            switch (i) {
                case 2:
                    upgradeToSecondVersion(sqLiteDatabase);
                    break;
                case 3:
                    upgradeToThirdVersion(sqLiteDatabase);
                    break;
                case 4:
                    upgradeToFourthVersion(sqLiteDatabase);
                    break;
                case 5:
                    upgradeToFifthVersion(sqLiteDatabase);
                    break;
                case 6:
                    // Version 6 changes no schema, but the case keeps the sequence explicit.
                    break;
                case 7:
                    upgradeToSeventhVersion(sqLiteDatabase);
                    break;
            }
        }
    }

    private void upgradeToSecondVersion(SQLiteDatabase db) {
        db.execSQL(USER_SQL);
        // Rows that already exist get NULL in each added column.
        db.execSQL("ALTER TABLE tbl_profile ADD COLUMN width integer");
        db.execSQL("ALTER TABLE tbl_profile ADD COLUMN height integer");
        db.execSQL("ALTER TABLE tbl_profile ADD COLUMN project text");
        db.execSQL("ALTER TABLE tbl_profile ADD COLUMN protocol text");
        db.execSQL("ALTER TABLE tbl_profile ADD COLUMN type integer");
        db.execSQL("ALTER TABLE tbl_profile ADD COLUMN phone_name text");
    }

    private void upgradeToThirdVersion(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE tbl_user ADD COLUMN type integer");

        db.execSQL("ALTER TABLE tbl_profile ADD COLUMN game_id integer");
        db.execSQL("ALTER TABLE tbl_profile ADD COLUMN timestamp integer");
    }

    private void upgradeToFourthVersion(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE tbl_profile ADD COLUMN is_default integer");
    }

    private void upgradeToFifthVersion(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE tbl_profile ADD COLUMN macro text");
        db.execSQL("ALTER TABLE tbl_profile ADD COLUMN button_type integer");
    }

    private void upgradeToSeventhVersion(SQLiteDatabase db) {
        // Creates the macro tables, whose columns match those MacroProfileDao reads and writes.
        db.execSQL(MACRO_SQL);
        db.execSQL(MACRO_MODE_SQL);
    }
}
