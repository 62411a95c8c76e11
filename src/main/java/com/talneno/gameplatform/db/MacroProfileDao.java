/*
 * Stores MacroProfile objects in tbl_macro, one row each, with nested parts kept as fastjson text
 * in separate columns. Writes turn empty lists and null objects into NULL columns, and reads turn
 * empty columns back into empty lists or nulls. Each method opens the database from DBHelper,
 * catches exceptions and closes the database before returning. Writes and deletes report 0 for
 * success and -1 for failure.
 */
package com.talneno.gameplatform.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.talneno.gameplatform.entity.MacroBurst;
import com.talneno.gameplatform.entity.MacroExchangeRocker;
import com.talneno.gameplatform.entity.MacroKey;
import com.talneno.gameplatform.entity.MacroKeyMapping;
import com.talneno.gameplatform.entity.MacroProfile;
import com.talneno.gameplatform.entity.MacroRocker;
import com.talneno.gameplatform.entity.MacroTrigger;
import com.talneno.gameplatform.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MacroProfileDao {

    private DBHelper dbHelper;

    public MacroProfileDao(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public List<MacroProfile> getMacroAll() {
        List<MacroProfile> list = new ArrayList<>();
        // A writable handle is used even for reading. The finally block closes the cursor and the
        // database even when a row fails to parse.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from " + DBConstants.TBL_MACRO, null);
            while (cursor.moveToNext()) {
                MacroProfile p = getMacro(cursor);
                list.add(p);
            }
        } catch (Exception e) {
            // An exception stops the loop, but the rows read so far are still returned.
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
     * Rewrites every column of the row whose id equals the profile's row id. getMacros() and
     * getKeyMappings() must not be null, since their size is read directly.
     */
    public int updateMacro(MacroProfile macroProfile) {
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            ContentValues cv = new ContentValues();
            cv.put("name", macroProfile.getName());
            cv.put("type", macroProfile.getDeviceType());
            cv.put("platform_page", macroProfile.getPlatformPage() == null ? null : JSON.toJSONString(macroProfile.getPlatformPage()));
            // An empty list is stored as NULL rather than as JSON text; getMacro() turns it back
            // into an empty list.
            cv.put("macros", macroProfile.getMacros().size() == 0 ? null : JSON.toJSONString(macroProfile.getMacros()));
            // Turbos go to the bursts column and are only null-checked, so an empty list is still
            // written as JSON.
            cv.put("bursts", macroProfile.getTurbos() == null ? null : JSON.toJSONString(macroProfile.getTurbos()));
            cv.put("triggers", macroProfile.getTrigger() == null ? null : JSON.toJSONString(macroProfile.getTrigger()));
            cv.put("rocker", macroProfile.getRocker() == null ? null : JSON.toJSONString(macroProfile.getRocker()));
            cv.put("exchange_rocker", macroProfile.getExchangeRocker() == null ? null : JSON.toJSONString(macroProfile.getExchangeRocker()));
            cv.put("key_mappings", macroProfile.getKeyMappings().size() == 0 ? null : JSON.toJSONString(macroProfile.getKeyMappings()));
            cv.put("left_vibration", macroProfile.getLeftVibration());
            cv.put("right_vibration", macroProfile.getRightVibration());
            // Returns 0 only when at least one row matched; an unknown id or any exception gives
            // -1.
            int ret = db.update(DBConstants.TBL_MACRO, cv, DBConstants.COL_ID + "=?", new String[]{String.valueOf(macroProfile.getRowId())});
            if (ret > 0) {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns 0 when a row with this id was removed, and -1 when none existed or the delete
     * failed.
     */
    public int deleteMacro(int id) {
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            int ret = db.delete(DBConstants.TBL_MACRO, DBConstants.COL_ID + "=?", new String[]{String.valueOf(id)});
            if (ret > 0) {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Inserts a new row using the same column mapping as updateMacro. On success it stores the
     * generated id back on the profile, so later updateMacro or deleteMacro calls target that row.
     */
    public int addMacro(MacroProfile macroProfile) {
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            ContentValues cv = new ContentValues();
            cv.put("name", macroProfile.getName());
            cv.put("type", macroProfile.getDeviceType());
            cv.put("platform_page", macroProfile.getPlatformPage() == null ? null : JSON.toJSONString(macroProfile.getPlatformPage()));
            cv.put("macros", macroProfile.getMacros().size() == 0 ? null : JSON.toJSONString(macroProfile.getMacros()));
            cv.put("bursts", macroProfile.getTurbos() == null ? null : JSON.toJSONString(macroProfile.getTurbos()));
            cv.put("triggers", macroProfile.getTrigger() == null ? null : JSON.toJSONString(macroProfile.getTrigger()));
            cv.put("rocker", macroProfile.getRocker() == null ? null : JSON.toJSONString(macroProfile.getRocker()));
            cv.put("exchange_rocker", macroProfile.getExchangeRocker() == null ? null : JSON.toJSONString(macroProfile.getExchangeRocker()));
            cv.put("key_mappings", macroProfile.getKeyMappings().size() == 0 ? null : JSON.toJSONString(macroProfile.getKeyMappings()));
            cv.put("left_vibration", macroProfile.getLeftVibration());
            cv.put("right_vibration", macroProfile.getRightVibration());
            long ret = db.insert(DBConstants.TBL_MACRO, null, cv);
            // SQLiteDatabase.insert returns -1 when no row is inserted, and the profile's row id
            // is then left unchanged.
            if(ret == -1){
                return -1;
            }
            // The generated long id is narrowed to int.
            macroProfile.setRowId((int) ret);
            return 0;
        }catch (Exception e){
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Maps the cursor's current row back to a profile, so the cursor must already be positioned on
     * a row. NULL integer columns read as 0, so a missing vibration value becomes 0.
     */
    private MacroProfile getMacro(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex(DBConstants.COL_ID));
        String name = cursor.getString(cursor.getColumnIndex(DBConstants.COL_NAME));
        int deviceType =cursor.getInt(cursor.getColumnIndex(DBConstants.COL_TYPE));
        String platformPageJson =cursor.getString(cursor.getColumnIndex(DBConstants.COL_PLATFORM_PAGE));
        String macrosJson =cursor.getString(cursor.getColumnIndex(DBConstants.COL_MACROS));
        String burstsJson =cursor.getString(cursor.getColumnIndex(DBConstants.COL_BURSTS));
        String triggersJson =cursor.getString(cursor.getColumnIndex(DBConstants.COL_TRIGGER));
        String rockerJson =cursor.getString(cursor.getColumnIndex(DBConstants.COL_ROCKER));
        String exchangeRockerJson =cursor.getString(cursor.getColumnIndex(DBConstants.COL_EXCHANGE_ROCKER));
        String keyMappingsJson =cursor.getString(cursor.getColumnIndex(DBConstants.COL_KEY_MAPPINGS));
        int leftVibration = cursor.getInt(cursor.getColumnIndex(DBConstants.COL_LEFT_VIBRATION));
        int rightVibration = cursor.getInt(cursor.getColumnIndex(DBConstants.COL_RIGHT_VIBRATION));

        // Empty or NULL JSON gives an empty list for list fields and null for single objects,
        // mirroring the writers.
        Map platformPage = Utils.isEmptyString(platformPageJson) ? null : Utils.parseJsonToObj(platformPageJson, Map.class);
        List<MacroKey> macros = Utils.isEmptyString(macrosJson) ? new ArrayList<>() : Utils.parseJsonToList(macrosJson, MacroKey.class);
        List<MacroBurst> turbos = Utils.isEmptyString(burstsJson) ? new ArrayList<>() : Utils.parseJsonToList(burstsJson, MacroBurst.class);
        MacroTrigger trigger = Utils.isEmptyString(triggersJson) ? null : Utils.parseJsonToObj(triggersJson, MacroTrigger.class);
        MacroRocker rocker = Utils.isEmptyString(rockerJson) ? null : Utils.parseJsonToObj(rockerJson, MacroRocker.class);
        MacroExchangeRocker exchangeRocker = Utils.isEmptyString(exchangeRockerJson) ? null : Utils.parseJsonToObj(exchangeRockerJson, MacroExchangeRocker.class);
        List<MacroKeyMapping> keyMappings = Utils.isEmptyString(keyMappingsJson) ? new ArrayList<>() : Utils.parseJsonToList(keyMappingsJson, MacroKeyMapping.class);

        MacroProfile macroProfile = new MacroProfile();
        // All fields, including the database id used by later updates and deletes, are set through
        // one init call.
        macroProfile.init(id, name, deviceType, platformPage, macros, turbos, trigger, rocker, exchangeRocker, keyMappings, leftVibration, rightVibration);

        return macroProfile;
    }
}
