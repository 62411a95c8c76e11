/*
 * Stores macro modes in tbl_macro_mode through a DBHelper. Each row keeps only an id and a content
 * column, which holds the mode's MacroRockerLinear serialized as a fastjson string. getModeAll
 * reads every row back through getMode, and on its first run also builds three preset modes and
 * inserts them. Every public method opens the writable database and closes it before returning.
 * The write methods report 0 for success and -1 for failure, printing exceptions instead of
 * throwing them.
 */
package com.talneno.gameplatform.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.talneno.gameplatform.entity.MacroMode;
import com.talneno.gameplatform.entity.MacroRockerLinear;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.List;

public class ModeDao {
    private DBHelper dbHelper;

    public ModeDao(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public List<MacroMode> getModeAll() {
        List<MacroMode> list = new ArrayList<>();
        // The writable handle is used even for this read, and it is closed in the finally block,
        // so later addMode calls open their own connections.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from tbl_macro_mode", null);
            while (cursor.moveToNext()) {
                list.add(getMode(cursor));
            }
        } catch (Exception e) {
            // If the query or a row mapping throws, the list keeps whatever rows were read before
            // the failure, and the preset check below still runs.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        // Preset modes are created and stored only once
        if (!Utils.getMode().equals("yes")) {
            // The presets are added to the returned list before they are inserted, but they are
            // the same objects, so the row ids that addMode writes back also appear in the list.
            MacroMode sportsMode = getPresetSportsMode();
            MacroMode combatMode = getPresetCombatMode();
            MacroMode standardMode = getPresetStandardMode();
            list.add(sportsMode);
            list.add(combatMode);
            list.add(standardMode);
            addMode(sportsMode);
            addMode(combatMode);
            addMode(standardMode);
            // The flag is set whatever the three addMode calls returned, so inserts are not
            // attempted again on later calls.
            Utils.setMode("yes");
        }
        return list;
    }

    /**
     * Only the content column is rewritten, matched on the mode's id; a null rockerLinear is
     * stored as SQL NULL.
     */
    public int updateMode(MacroMode mode) {
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            ContentValues cv = new ContentValues();
            cv.put("content", null == mode.getRockerLinear() ? null : JSON.toJSONString(mode.getRockerLinear()));
            // A mode whose id matches no row, for example an unsaved preset still at id 0, updates
            // zero rows and yields -1.
            if (db.update("tbl_macro_mode", cv, "id=?", new String[]{String.valueOf(mode.getId())}) > 0) {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int deleteMode(int id) {
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            // A delete that matches no row returns -1, the same as an exception does.
            if (db.delete("tbl_macro_mode", "id=?", new String[]{String.valueOf(id)}) > 0) {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The id column is left out of the values, so SQLite assigns it, and on success the new row id
     * is narrowed to int and set on the mode.
     */
    public int addMode(MacroMode mode) {
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            ContentValues cv = new ContentValues();
            cv.put("content", null == mode.getRockerLinear() ? null : JSON.toJSONString(mode.getRockerLinear()));
            long rowId = db.insert("tbl_macro_mode", null, cv);
            if (rowId == -1) {
                return -1;
            } else {
                mode.setId((int) rowId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * A row with null or empty content, as judged by Utils.isEmptyString, gets a freshly
     * constructed MacroRockerLinear instead of a parsed one.
     */
    private MacroMode getMode(Cursor cursor) {
        MacroMode mode;
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        MacroRockerLinear rockerLinear = new MacroRockerLinear();
        if (!Utils.isEmptyString(content)) rockerLinear = Utils.parseJsonToObj(content, MacroRockerLinear.class);
        mode = new MacroMode();
        mode.init(id, rockerLinear);
        return mode;
    }

    /**
     * The sports preset uses full 0 to 100 ranges on both sides and turns on both exchange flags.
     * Its display name comes from a string resource through the context that
     * Utils.attachBaseContext returns.
     */
    private MacroMode getPresetSportsMode() {
        Context context = Utils.attachBaseContext();
        MacroRockerLinear rockerLinear = new MacroRockerLinear();
        rockerLinear.setName(context.getString(R.string.sports));
        rockerLinear.setLeftMin(0);
        rockerLinear.setLeftMax(100);
        rockerLinear.setRightMin(0);
        rockerLinear.setRightMax(100);
        rockerLinear.setExchangeRx(true);
        rockerLinear.setExchangeRy(true);
        MacroMode mode = new MacroMode();
        mode.setRockerLinear(rockerLinear);
        return mode;
    }

    /**
     * The combat preset narrows both ranges to 20 to 80 and leaves the exchange flags at their
     * defaults.
     */
    private MacroMode getPresetCombatMode() {
        Context context = Utils.attachBaseContext();
        MacroRockerLinear rockerLinear = new MacroRockerLinear();
        rockerLinear.setName(context.getString(R.string.combat));
        rockerLinear.setLeftMin(20);
        rockerLinear.setLeftMax(80);
        rockerLinear.setRightMin(20);
        rockerLinear.setRightMax(80);
        MacroMode mode = new MacroMode();
        mode.setRockerLinear(rockerLinear);
        return mode;
    }

    /**
     * The standard preset has the same 0 to 100 ranges as the sports preset but does not set the
     * exchange flags.
     */
    private MacroMode getPresetStandardMode() {
        Context context = Utils.attachBaseContext();
        MacroRockerLinear rockerLinear = new MacroRockerLinear();
        rockerLinear.setName(context.getString(R.string.standard));
        rockerLinear.setLeftMin(0);
        rockerLinear.setLeftMax(100);
        rockerLinear.setRightMin(0);
        rockerLinear.setRightMax(100);
        MacroMode mode = new MacroMode();
        mode.setRockerLinear(rockerLinear);
        return mode;
    }

}
