/*
 * Maps User objects to and from rows of tbl_user through a DBHelper. getUserAll walks a cursor and
 * builds each User through getUser, while add, update and delete each run one statement on their
 * own database connection. Each method closes its connection before returning, either through
 * try-with-resources or through a finally block. Write methods return 0 on success and -1 when no
 * row was affected or an exception was printed.
 */
package com.talneno.gameplatform.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talneno.gameplatform.entity.User;

import java.util.ArrayList;
import java.util.List;

public class UserDao {
    private DBHelper dbHelper;

    public UserDao(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public List<User> getUserAll() {
        List<User> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // The column names read in getUser must exist in this table. An exception while
            // mapping a row stops the loop, and the list returned holds only the users read before
            // it.
            cursor = db.rawQuery("select * from tbl_user", null);
            while (cursor.moveToNext()) {
                list.add(getUser(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    /**
     * Every column except id and user_id is overwritten from the user, so user_id keeps the value
     * it was given at insert.
     */
    public int updateUser(User user) {
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            ContentValues cv = new ContentValues();
            cv.put("type", user.getType());
            cv.put("token", user.getToken());
            cv.put("username", user.getUsername());
            cv.put("passwd", user.getPasswd());
            cv.put("nickname", user.getNickname());
            cv.put("phone", user.getPhone());
            cv.put("avatar", user.getAvatar());
            // The match is on the local row id, not user_id, and a user whose id matches no row
            // gives -1.
            if (db.update("tbl_user", cv, "id=?", new String[]{String.valueOf(user.getId())}) > 0) {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int deleteUser(int id) {
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            // Returns -1 both when the id matches no row and when the delete throws.
            if (db.delete("tbl_user", "id=?", new String[]{String.valueOf(id)}) > 0) {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Unlike updateUser, this also writes user_id. The id column is left to SQLite, and the
     * returned row id is narrowed to int and written back into the user.
     */
    public int addUser(User user) {
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            ContentValues cv = new ContentValues();
            cv.put("user_id", user.getUserId());
            cv.put("type", user.getType());
            cv.put("token", user.getToken());
            cv.put("username", user.getUsername());
            cv.put("passwd", user.getPasswd());
            cv.put("nickname", user.getNickname());
            cv.put("phone", user.getPhone());
            cv.put("avatar", user.getAvatar());
            long rowId = db.insert("tbl_user", null, cv);
            if (rowId == -1) {
                return -1;
            } else {
                user.setId((int) rowId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Each column index is looked up by name for every row. init receives the values in the same
     * order they are read here: id, user_id, type, token, username, passwd, nickname, phone,
     * avatar.
     */
    private User getUser(Cursor cursor) {
        User user;
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        String token = cursor.getString(cursor.getColumnIndex("token"));
        String username = cursor.getString(cursor.getColumnIndex("username"));
        String passwd = cursor.getString(cursor.getColumnIndex("passwd"));
        String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        String phone = cursor.getString(cursor.getColumnIndex("phone"));
        String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
        user = new User();
        user.init(id, userId, type, token, username, passwd, nickname, phone, avatar);
        return user;
    }

}
