/*
 * Stores key-mapping profiles in the SQLite table tbl_profile and rebuilds them from it. Each
 * write turns a profile into one row, with its button list and its macros serialized as JSON
 * strings. Each read parses those strings back and converts every stored Button into a KeyMapping
 * through Utils.getKeyMapping, using the row's type column. getAll is the entry point and also
 * seeds the table: while Utils.getType() is not "yes" it builds six preset profiles, returns them
 * with the stored rows, inserts each one and then sets the flag. getAll, updateProfile,
 * deleteProfile and addProfile each open their own database from the shared DBHelper and close it
 * themselves, and the three writers report failure as -1 instead of throwing.
 */
package com.talneno.gameplatform.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;

import com.alibaba.fastjson.JSON;
import com.talneno.gameplatform.entity.Button;
import com.talneno.gameplatform.entity.MacroDefinition;
import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.gameplatform.key.mapping.JoyStickKeyMapping;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.key.mapping.KeyMappingFactory;
import com.talneno.gameplatform.key.mapping.NormalKeyMapping;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Figure out how a Profile should be added to, deleted to or updated from the SQLite database. And get all Profiles from SQLite database.
 *
 */
public class KeyMappingProfileDao {
    /**
     * Source of every database handle used here. Each method asks it for a writable database and
     * closes that handle before returning, so no connection is held by the DAO between calls.
     */
    private DBHelper dbHelper;

    /**
     * Only keeps the helper. Nothing is opened until one of the methods runs, so a helper that
     * cannot open its database fails on the first call rather than here.
     */
    public KeyMappingProfileDao(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * @return all the Profiles saved in the database.
     */
    public List<KeyMappingProfile> getAll() {
        // Stored rows are collected first and the presets, if any, are appended after them. The
        // select has no ORDER BY, so row order is whatever SQLite returns.
        List<KeyMappingProfile> result = new ArrayList<>();
        // A writable handle is requested even though this block only reads. It is closed in the
        // finally block before the preset branch, and that branch opens fresh handles through
        // addProfile.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // Selects every column. getProfile finds columns by name through getColumnIndex, so
            // the physical column order of tbl_profile does not matter to the read.
            cursor = db.rawQuery("select * from tbl_profile", null);
            // The cursor starts before the first row, so an empty table skips the loop and leaves
            // result empty, which on a first run means the list holds only the presets added
            // below.
            while (cursor.moveToNext()) {
                result.add(getProfile(cursor));
            }
        } catch (Exception e) {
            // Any exception, including one raised while getProfile parses a malformed row, ends
            // the loop early. Rows already added stay in result, and the method still goes on to
            // the preset check instead of failing the whole call.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closing here means no read handle is open while addProfile below opens and closes
            // its own handles for the inserts.
            db.close();
        }

        // Seeding guard. The flag reads "yes" only after this branch has run once, so the first
        // call seeds the table and later calls return only stored rows. equals is called on the
        // value Utils.getType() returns, so that value must not be null.
        if (!Utils.getType().equals("yes")) {
            // The presets are built now from the current screen size, so their button positions
            // fit the device at the moment of seeding. Once inserted, those pixel positions are
            // what later reads return, even if the screen size changes.
            KeyMappingProfile p1 = getPresetOneProfile();
            KeyMappingProfile p2 = getPresetTwoProfile();
            KeyMappingProfile p3 = getPresetThreeProfile();
            KeyMappingProfile p4 = getPresetFourProfile();
            KeyMappingProfile p5 = getPresetFiveProfile();
            KeyMappingProfile p6 = getPresetSixProfile();
            // The presets are added to the returned list before they are inserted, so this call's
            // result contains them even though they were not read from the table, and they come
            // after any stored rows.
            result.add(p1);
            result.add(p2);
            result.add(p3);
            result.add(p4);
            result.add(p5);
            result.add(p6);
            // addProfile replaces each preset's built-in id (1 to 6 from init) with the row id
            // SQLite assigns. Because result holds these same objects, the returned presets carry
            // the new row ids. If an insert fails, that preset keeps its built-in id and its -1
            // return is not checked here.
            addProfile(p1);
            addProfile(p2);
            addProfile(p3);
            addProfile(p4);
            addProfile(p5);
            addProfile(p6);
            // The flag is set after all six insert attempts, whatever they returned, so the next
            // call takes the read-only path and the presets are not inserted again.
            Utils.setType("yes");
        }
        return result;
    }

    /**
     * Update one specific Profile.
     *
     * @param profile the Profile to be updated.
     * @return code
     */
    public int updateProfile(KeyMappingProfile profile) {
        // try-with-resources closes the handle on every path, including the early return of 0. The
        // row to change is chosen only by profile.getId(); the id column itself is never written,
        // so an update cannot move a profile to another id.
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            // Add values for each column of the table.
            ContentValues values = new ContentValues();
            // Keep this column list in step with addProfile and getProfile: a field not written
            // here keeps its old stored value after an update, and a field getProfile does not
            // read never reaches a loaded profile.
            values.put("name", profile.getName());
            values.put("orientation", profile.getOrientation());
            // Width and height are stored as Double values, while getProfile reads them back with
            // getInt, so a profile's size round-trips as whole numbers.
            values.put("width", Double.valueOf(profile.getWidth()));
            values.put("height", Double.valueOf(profile.getHeight()));
            values.put("project", profile.getProject());
            values.put("protocol", profile.getDeviceProtocol());
            values.put("type", profile.getType());
            values.put("phone_name", profile.getPhoneName());
            // The whole button list becomes one JSON string through fastjson. getProfile later
            // parses the same string as a list of Button objects, so whatever getButtons()
            // serializes must also be readable as Button.
            String mappingList = JSON.toJSONString(profile.getButtons());
            values.put("content", mappingList);
            values.put("game_id", profile.getGameId());
            // The timestamp is copied from the profile as it is; this method does not refresh it,
            // so a caller that wants a new time must set it before calling.
            values.put("timestamp", profile.getTimestamp());
            values.put("is_default", profile.getIsDefault());
            // Macros go into their own column as a separate JSON string, independent of the button
            // JSON in content.
            values.put("macro", JSON.toJSONString(profile.macros()));
            values.put("button_type", profile.getButtonType());
            // update returns the number of rows whose id matched. The id is bound as a string
            // argument, not built into the SQL text.
            int rows = db.update("tbl_profile", values, "id=?", new String[]{String.valueOf(profile.getId())});
            // Zero matched rows, for example a profile that was never inserted or was already
            // deleted, falls through to the final -1 instead of returning 0.
            if (rows > 0) {
                return 0;
            }

        } catch (Exception e) {
            // Failures while opening the database, serializing or updating are printed and end as
            // -1, so a caller sees the same code for a missing row and for an error.
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Delete a Profile from database.
     *
     * @param id the index of Profile to be deleted.
     * @return code
     */
    public int deleteProfile(int id) {
        // Deletes by row id. It returns 0 when at least one row was removed and -1 when none
        // matched or an exception was caught, so deleting the same id twice yields 0 and then -1.
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {

            // The id is passed as a bound string argument; an id that matches no row is not an
            // error, only a count of zero.
            int rows = db.delete("tbl_profile", "id=?", new String[]{String.valueOf(id)});
            if (rows > 0) {
                return 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both when no row matched and after an exception, so the two cases cannot be told
        // apart from the return value.
        return -1;
    }

    /**
     * Add a new Profile to SQLite.
     *
     * @param profile the Profile to be added.
     * @return code
     */
    public int addProfile(KeyMappingProfile profile) {
        // Writes the same columns as updateProfile but leaves out id, so SQLite assigns a new one.
        // Any id already on the profile, such as a preset's 1 to 6, plays no part in the insert
        // and is overwritten on success.
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {

            // Add values for each column of the table.
            ContentValues values = new ContentValues();
            values.put("name", profile.getName());
            values.put("orientation", profile.getOrientation());
            // Stored as Double here as in updateProfile; getProfile reads both back with getInt.
            values.put("width", Double.valueOf(profile.getWidth()));
            values.put("height", Double.valueOf(profile.getHeight()));
            values.put("project", profile.getProject());
            values.put("protocol", profile.getDeviceProtocol());
            values.put("type", profile.getType());
            values.put("phone_name", profile.getPhoneName());
            // KeyMapping should be transformed to String before inserted into database.
            String mappingList = JSON.toJSONString(profile.getButtons());
            values.put("content", mappingList);
            values.put("game_id", profile.getGameId());
            values.put("timestamp", profile.getTimestamp());
            values.put("is_default", profile.getIsDefault());
            values.put("macro", JSON.toJSONString(profile.macros()));
            values.put("button_type", profile.getButtonType());

            // insert returns the new row id, or -1 when the row could not be written, so a
            // rejected row lands in the -1 branch without an exception.
            long id = db.insert("tbl_profile", null, values);
            // On success the long row id is narrowed with (int) before setId, so the profile id
            // equals the row id only while row ids stay within int range.
            if (id == -1) {
                return -1;
            } else {
                // Set the id of the profile to be added equal to autogenerated index of tbl_profile.
                profile.setId((int) id);
                // Success is reported only after the caller's profile object has its new id, so
                // code holding that object can use it directly for later updateProfile or
                // deleteProfile calls.
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception was caught. The profile's id is left as it was in that
        // case.
        return -1;
    }

    /**
     * Build a Profile from the current row of the cursor.
     */
    private KeyMappingProfile getProfile(Cursor cursor) {
        // Columns
        int profile_id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        int orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
        // width and height were written as Double values by the writers; getInt returns them here
        // as whole numbers.
        int width = cursor.getInt(cursor.getColumnIndex("width"));
        int height = cursor.getInt(cursor.getColumnIndex("height"));
        String project = cursor.getString(cursor.getColumnIndex("project"));
        String deviceProtocol = cursor.getString(cursor.getColumnIndex("protocol"));
        // type is read before the buttons are converted because it is passed with every button to
        // Utils.getKeyMapping below.
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        String phoneName = cursor.getString(cursor.getColumnIndex("phone_name"));
        // content holds the JSON array written from getButtons() by addProfile or updateProfile.
        String content = cursor.getString(cursor.getColumnIndex("content"));
        int game_id = cursor.getInt(cursor.getColumnIndex("game_id"));
        // timestamp is the only column read as a long, matching the long passed to init.
        long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        int is_default = cursor.getInt(cursor.getColumnIndex("is_default"));
        String macro = cursor.getString(cursor.getColumnIndex("macro"));
        int button_type = cursor.getInt(cursor.getColumnIndex("button_type"));

        // Filled only with the mappings that convert successfully.
        List<KeyMapping> contentList = new ArrayList<>();
        // The JSON array is parsed into Button entities first; the concrete KeyMapping for each
        // one is chosen afterwards from the row's type.
        List<Button> list = Utils.parseJsonToList(content, Button.class);

        // Buttons are converted in the order the parsed list gives them.
        for (Button button : list) {
            // The same type value is passed for every button of the row, so all buttons of one
            // profile are converted under one rule.
            KeyMapping keyMapping = Utils.getKeyMapping(type, button);
            // A null result drops that button without an error, so a rebuilt profile can hold
            // fewer mappings than the stored JSON array.
            if (keyMapping == null) {
                continue;
            }
            contentList.add(keyMapping);
        }

        // An empty macro column yields an empty macro list.
        List<MacroDefinition> macroList = new ArrayList<>();
        // Utils.isEmptyString decides whether the macro column is parsed at all.
        if (!Utils.isEmptyString(macro)) {
            macroList = Utils.parseJsonToList(macro, MacroDefinition.class);
        }

        // The thirteen-argument init receives every scalar column plus the rebuilt mappings.
        // macros and button_type are not init parameters; they are copied in afterwards with their
        // own setters, so both must stay after init.
        KeyMappingProfile profile = new KeyMappingProfile();
        profile.init(
                profile_id,
                name,
                orientation,
                width,
                height,
                project,
                deviceProtocol,
                type,
                phoneName,
                game_id,
                timestamp,
                is_default,
                contentList);

        profile.setMacros(macroList);
        profile.setButtonType(button_type);
        // Only one row is turned into one profile here; moving the cursor is left to getAll.
        return profile;
    }

    /**
     * Builds the first preset without touching the database; getAll inserts it. It holds
     * NormalKeyMapping entries for single names and for combined names such as "L1/R1", plus two
     * JoyStickKeyMapping entries. Each entry is placed at a fraction of the screen size, and the
     * profile is created with 1 as its eighth init argument.
     */
    private KeyMappingProfile getPresetOneProfile() {
        // Everything added to this list is serialized into the content column in this order when
        // the preset is inserted.
        List<KeyMapping> buttons = new ArrayList<>();
        NormalKeyMapping keyMappingA = new NormalKeyMapping();
        keyMappingA.setCode(1L);
        keyMappingA.setName("A");
        keyMappingA.setImage(R.mipmap.key_a);
        // Positions scale with the device: x is a fraction of Utils.getScreenHeight(), y a
        // fraction of Utils.getScreenWidth(), and intValue truncates toward zero. If those calls
        // return 2400 and 1080, A lands at x = (int)(2400 × 0.936) = (int)2246.4 = 2246 and y =
        // (int)(1080 × 0.698) = (int)753.84 = 753.
        keyMappingA.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.936).intValue(), new Double(Utils.getScreenWidth() * 0.698).intValue()));
        buttons.add(keyMappingA);

        NormalKeyMapping keyMappingB = new NormalKeyMapping();
        keyMappingB.setCode(2L);
        keyMappingB.setName("B");
        keyMappingB.setImage(R.mipmap.key_b);
        keyMappingB.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.841).intValue(), new Double(Utils.getScreenWidth() * 0.924).intValue()));
        buttons.add(keyMappingB);

        NormalKeyMapping keyMappingX = new NormalKeyMapping();
        keyMappingX.setCode(4L);
        keyMappingX.setName("X");
        keyMappingX.setImage(R.mipmap.key_x);
        keyMappingX.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.922).intValue(), new Double(Utils.getScreenWidth() * 0.889).intValue()));
        buttons.add(keyMappingX);

        NormalKeyMapping keyMappingY = new NormalKeyMapping();
        keyMappingY.setCode(8L);
        keyMappingY.setName("Y");
        keyMappingY.setImage(R.mipmap.key_y);
        keyMappingY.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.894).intValue(), new Double(Utils.getScreenWidth() * 0.167).intValue()));
        buttons.add(keyMappingY);

        NormalKeyMapping keyMappingLT = new NormalKeyMapping();
        // L1 is obtained from KeyMappingFactory.getNormalKeyMapping with argument 4 and then given
        // its code, name and position; no image is set for it.
        keyMappingLT = KeyMappingFactory.getNormalKeyMapping(4);
        keyMappingLT.setCode(4096L);
        keyMappingLT.setName("L1");
        keyMappingLT.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.787).intValue(), new Double(Utils.getScreenWidth() * 0.308).intValue()));
        buttons.add(keyMappingLT);

        // L2, L3, R2 and R3 in this preset are constructed directly and get no image, unlike A, B,
        // X, Y and the arrow entries, which set a mipmap image.
        NormalKeyMapping keyMappingLZ = new NormalKeyMapping();
        keyMappingLZ.setCode(8192L);
        keyMappingLZ.setName("L2");
        keyMappingLZ.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.939).intValue(), new Double(Utils.getScreenWidth() * 0.512).intValue()));
        buttons.add(keyMappingLZ);

        NormalKeyMapping keyMappingLTijia = new NormalKeyMapping();
        keyMappingLTijia.setCode(16384L);
        keyMappingLTijia.setName("L3");
        keyMappingLTijia.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.331).intValue(), new Double(Utils.getScreenWidth() * 0.934).intValue()));
        buttons.add(keyMappingLTijia);

        NormalKeyMapping keyMappingRZ = new NormalKeyMapping();
        keyMappingRZ.setCode(65536L);
        keyMappingRZ.setName("R2");
        keyMappingRZ.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.845).intValue(), new Double(Utils.getScreenWidth() * 0.750).intValue()));
        buttons.add(keyMappingRZ);

        NormalKeyMapping keyMappingRTijia = new NormalKeyMapping();
        keyMappingRTijia.setCode(131072L);
        keyMappingRTijia.setName("R3");
        keyMappingRTijia.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.665).intValue(), new Double(Utils.getScreenWidth() * 0.9375).intValue()));
        buttons.add(keyMappingRTijia);

        NormalKeyMapping keyMappingL = new NormalKeyMapping();
        keyMappingL.setCode(64L);
        keyMappingL.setName("Left");
        keyMappingL.setImage(R.mipmap.key_left);
        keyMappingL.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.432).intValue(), new Double(Utils.getScreenWidth() * 0.878).intValue()));
        buttons.add(keyMappingL);

        NormalKeyMapping keyMappingR = new NormalKeyMapping();
        keyMappingR.setCode(128L);
        keyMappingR.setName("Right");
        keyMappingR.setImage(R.mipmap.key_right);
        keyMappingR.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.547).intValue(), new Double(Utils.getScreenWidth() * 0.891).intValue()));
        buttons.add(keyMappingR);

        NormalKeyMapping keyMappingU = new NormalKeyMapping();
        keyMappingU.setCode(256L);
        keyMappingU.setName("Up");
        keyMappingU.setImage(R.mipmap.key_up);
        keyMappingU.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.676).intValue(), new Double(Utils.getScreenWidth() * 0.347).intValue()));
        buttons.add(keyMappingU);

        NormalKeyMapping keyMappingRK = new NormalKeyMapping();
        // This combined entry and every later combined entry in this preset come from the factory
        // with argument 8 and have no image set.
        keyMappingRK = KeyMappingFactory.getNormalKeyMapping(8);
        // 98304l uses a lowercase long suffix; it is the same long value as 98304L, and the other
        // lowercase-suffixed codes below work the same way.
        keyMappingRK.setCode(98304l);
        keyMappingRK.setName("R2/R1");
        keyMappingRK.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.770).intValue(), new Double(Utils.getScreenWidth() * 0.9375).intValue()));
        buttons.add(keyMappingRK);

        // Down has no image here, while presets two to four set key_down for their Down entry.
        NormalKeyMapping keyMappingD = new NormalKeyMapping();
        keyMappingD.setCode(512L);
        keyMappingD.setName("Down");
        keyMappingD.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.702).intValue(), new Double(Utils.getScreenWidth() * 0.681).intValue()));
        buttons.add(keyMappingD);

        NormalKeyMapping keyMappingKLT = new NormalKeyMapping();
        keyMappingKLT = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKLT.setCode(36864l);
        keyMappingKLT.setName("L1/R1");
        keyMappingKLT.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.505).intValue(), new Double(Utils.getScreenWidth() * 0.615).intValue()));
        buttons.add(keyMappingKLT);

        NormalKeyMapping keyMappingKA = new NormalKeyMapping();
        keyMappingKA = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKA.setCode(32769l);
        keyMappingKA.setName("A/R1");
        keyMappingKA.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.083).intValue(), new Double(Utils.getScreenWidth() * 0.903).intValue()));
        buttons.add(keyMappingKA);

        NormalKeyMapping keyMappingKB = new NormalKeyMapping();
        keyMappingKB = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKB.setCode(32770l);
        keyMappingKB.setName("B/R1");
        keyMappingKB.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.693).intValue(), new Double(Utils.getScreenWidth() * 0.240).intValue()));
        buttons.add(keyMappingKB);

        NormalKeyMapping keyMappingKL3 = new NormalKeyMapping();
        keyMappingKL3 = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKL3.setCode(49152l);
        keyMappingKL3.setName("L3/R1");
        keyMappingKL3.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.840).intValue(), new Double(Utils.getScreenWidth() * 0.264).intValue()));
        buttons.add(keyMappingKL3);

        NormalKeyMapping keyMappingKD = new NormalKeyMapping();
        keyMappingKD = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKD.setCode(33280l);
        keyMappingKD.setName("Down/R1");
        keyMappingKD.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.897).intValue(), new Double(Utils.getScreenWidth() * 0.394).intValue()));
        buttons.add(keyMappingKD);

        NormalKeyMapping keyMappingKR = new NormalKeyMapping();
        keyMappingKR = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKR.setCode(32896l);
        keyMappingKR.setName("Right/R1");
        keyMappingKR.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.206).intValue(), new Double(Utils.getScreenWidth() * 0.365).intValue()));
        buttons.add(keyMappingKR);

        NormalKeyMapping keyMappingKL = new NormalKeyMapping();
        keyMappingKL = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKL.setCode(32832l);
        keyMappingKL.setName("Left/R1");
        keyMappingKL.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.141).intValue(), new Double(Utils.getScreenWidth() * 0.359).intValue()));
        buttons.add(keyMappingKL);

        NormalKeyMapping keyMappingKK = new NormalKeyMapping();
        keyMappingKK = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKK.setCode(40960l);
        keyMappingKK.setName("L2/R1");
        keyMappingKK.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.701).intValue(), new Double(Utils.getScreenWidth() * 0.537).intValue()));
        buttons.add(keyMappingKK);

        NormalKeyMapping keyMappingKU = new NormalKeyMapping();
        keyMappingKU = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKU.setCode(33024l);
        keyMappingKU.setName("Up/R1");
        keyMappingKU.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.701).intValue(), new Double(Utils.getScreenWidth() * 0.424).intValue()));
        buttons.add(keyMappingKU);

        // 左摇杆
        JoyStickKeyMapping keyMappingLJ = new JoyStickKeyMapping();
        // Joystick entries share the buttons list with the normal ones, so they are serialized
        // into the same content array and later converted back through Utils.getKeyMapping like
        // every other button.
        keyMappingLJ.setCode(262144L);
        keyMappingLJ.setName("J1");
        keyMappingLJ.setImage(R.mipmap.key_j1);
        keyMappingLJ.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.175).intValue(), new Double(Utils.getScreenWidth() * 0.750).intValue()));
        buttons.add(keyMappingLJ);

        // 右摇杆
        JoyStickKeyMapping keyMappingRJ = new JoyStickKeyMapping();
        // J2 uses the same position fractions (0.608, 0.616) as the J2 of the third preset.
        keyMappingRJ.setCode(524288L);
        keyMappingRJ.setName("J2");
        keyMappingRJ.setImage(R.mipmap.key_j2);
        keyMappingRJ.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.608).intValue(), new Double(Utils.getScreenWidth() * 0.616).intValue()));
        buttons.add(keyMappingRJ);

        KeyMappingProfile profile = new KeyMappingProfile();
        // The ten-argument init receives the preset id, a name read with getString from
        // Utils.attachBaseContext(), the value 1, the screen height and width, empty strings in
        // the sixth, seventh and ninth positions, 1 as the eighth argument and the list. The id is
        // provisional because addProfile replaces it with the row id.
        profile.init(
                1,
                Utils.attachBaseContext().getString(R.string.profile_default_one),
                1,
                Utils.getScreenHeight(),
                Utils.getScreenWidth(),
                "",
                "",
                1,
                "",
                buttons
        );
        return profile;
    }

    /**
     * Builds the second preset from the same kinds of entries as the first, with its own
     * positions, X/R1 and Y/R1 entries, a single stick entry (J1) and 1 as the eighth init
     * argument.
     */
    private KeyMappingProfile getPresetTwoProfile() {
        List<KeyMapping> buttons = new ArrayList<>();

        NormalKeyMapping keyMappingA = new NormalKeyMapping();
        keyMappingA.setCode(1L);
        keyMappingA.setName("A");
        keyMappingA.setImage(R.mipmap.key_a);
        keyMappingA.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.855).intValue(), new Double(Utils.getScreenWidth() * 0.845).intValue()));
        buttons.add(keyMappingA);

        NormalKeyMapping keyMappingB = new NormalKeyMapping();
        keyMappingB.setCode(2L);
        keyMappingB.setName("B");
        keyMappingB.setImage(R.mipmap.key_b);
        keyMappingB.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.891).intValue(), new Double(Utils.getScreenWidth() * 0.706).intValue()));
        buttons.add(keyMappingB);

        NormalKeyMapping keyMappingX = new NormalKeyMapping();
        keyMappingX.setCode(4L);
        keyMappingX.setName("X");
        keyMappingX.setImage(R.mipmap.key_x);
        keyMappingX.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.784).intValue(), new Double(Utils.getScreenWidth() * 0.906).intValue()));
        buttons.add(keyMappingX);

        NormalKeyMapping keyMappingLZ = new NormalKeyMapping();
        // L2 comes from the factory with argument 4 in this preset, while the first preset
        // constructs its L2 directly.
        keyMappingLZ = KeyMappingFactory.getNormalKeyMapping(4);
        keyMappingLZ.setCode(8192L);
        keyMappingLZ.setName("L2");
        keyMappingLZ.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.767).intValue(), new Double(Utils.getScreenWidth() * 0.686).intValue()));
        buttons.add(keyMappingLZ);

        NormalKeyMapping keyMappingY = new NormalKeyMapping();
        keyMappingY.setCode(8L);
        keyMappingY.setName("Y");
        keyMappingY.setImage(R.mipmap.key_y);
        keyMappingY.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.921).intValue(), new Double(Utils.getScreenWidth() * 0.033).intValue()));
        buttons.add(keyMappingY);

        NormalKeyMapping keyMappingLT = new NormalKeyMapping();
        keyMappingLT = KeyMappingFactory.getNormalKeyMapping(4);
        keyMappingLT.setCode(4096L);
        keyMappingLT.setName("L1");
        keyMappingLT.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.714).intValue(), new Double(Utils.getScreenWidth() * 0.870).intValue()));
        buttons.add(keyMappingLT);

        NormalKeyMapping keyMappingLTijia = new NormalKeyMapping();
        keyMappingLTijia.setCode(16384L);
        keyMappingLTijia.setName("L3");
        keyMappingLTijia.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.811).intValue(), new Double(Utils.getScreenWidth() * 0.468).intValue()));
        buttons.add(keyMappingLTijia);

        NormalKeyMapping keyMappingRZ = new NormalKeyMapping();
        keyMappingRZ = KeyMappingFactory.getNormalKeyMapping(4);
        keyMappingRZ.setCode(65536L);
        keyMappingRZ.setName("R2");
        keyMappingRZ.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.854).intValue(), new Double(Utils.getScreenWidth() * 0.570).intValue()));
        buttons.add(keyMappingRZ);

        NormalKeyMapping keyMappingRTijia = new NormalKeyMapping();
        keyMappingRTijia.setCode(131072L);
        keyMappingRTijia.setName("R3");
        keyMappingRTijia.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.964).intValue(), new Double(Utils.getScreenWidth() * 0.027).intValue()));
        buttons.add(keyMappingRTijia);

        NormalKeyMapping keyMappingL = new NormalKeyMapping();
        keyMappingL.setCode(64L);
        keyMappingL.setName("Left");
        keyMappingL.setImage(R.mipmap.key_left);
        keyMappingL.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.664).intValue(), new Double(Utils.getScreenWidth() * 0.771).intValue()));
        buttons.add(keyMappingL);

        NormalKeyMapping keyMappingR = new NormalKeyMapping();
        keyMappingR.setCode(128L);
        keyMappingR.setName("Right");
        keyMappingR.setImage(R.mipmap.key_right);
        keyMappingR.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.713).intValue(), new Double(Utils.getScreenWidth() * 0.587).intValue()));
        buttons.add(keyMappingR);

        NormalKeyMapping keyMappingU = new NormalKeyMapping();
        keyMappingU.setCode(256L);
        keyMappingU.setName("Up");
        keyMappingU.setImage(R.mipmap.key_up);
        keyMappingU.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.105).intValue(), new Double(Utils.getScreenWidth() * 0.385).intValue()));
        buttons.add(keyMappingU);

        NormalKeyMapping keyMappingD = new NormalKeyMapping();
        keyMappingD.setCode(512L);
        keyMappingD.setName("Down");
        keyMappingD.setImage(R.mipmap.key_down);
        // Down sits at the middle of the second dimension: with 2400 and 1080 from the screen
        // calls, x = (int)(2400 × 0.101) = (int)242.4 = 242 and y = (int)(1080 × 0.5) = 540.
        keyMappingD.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.101).intValue(), new Double(Utils.getScreenWidth() * 0.5).intValue()));
        buttons.add(keyMappingD);

        NormalKeyMapping keyMappingKLT = new NormalKeyMapping();
        keyMappingKLT = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKLT.setCode(36864l);
        keyMappingKLT.setName("L1/R1");
        keyMappingKLT.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.499).intValue(), new Double(Utils.getScreenWidth() * 0.896).intValue()));
        buttons.add(keyMappingKLT);

        NormalKeyMapping keyMappingKB = new NormalKeyMapping();
        keyMappingKB = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKB.setCode(32770l);
        keyMappingKB.setName("B/R1");
        keyMappingKB.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.958).intValue(), new Double(Utils.getScreenWidth() * 0.290).intValue()));
        buttons.add(keyMappingKB);

        NormalKeyMapping keyMappingKL3 = new NormalKeyMapping();
        keyMappingKL3 = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKL3.setCode(49152l);
        keyMappingKL3.setName("L3/R1");
        keyMappingKL3.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.963).intValue(), new Double(Utils.getScreenWidth() * 0.217).intValue()));
        buttons.add(keyMappingKL3);

        NormalKeyMapping keyMappingKU = new NormalKeyMapping();
        keyMappingKU = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKU.setCode(33024l);
        keyMappingKU.setName("Up/R1");
        keyMappingKU.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.042).intValue(), new Double(Utils.getScreenWidth() * 0.417).intValue()));
        buttons.add(keyMappingKU);

        NormalKeyMapping keyMappingKX = new NormalKeyMapping();
        keyMappingKX = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKX.setCode(32772l);
        keyMappingKX.setName("X/R1");
        keyMappingKX.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.963).intValue(), new Double(Utils.getScreenWidth() * 0.126).intValue()));
        buttons.add(keyMappingKX);

        NormalKeyMapping keyMappingKY = new NormalKeyMapping();
        // Y/R1 is the only combined entry in this preset built with factory argument 4; the other
        // combined entries use 8.
        keyMappingKY = KeyMappingFactory.getNormalKeyMapping(4);
        keyMappingKY.setCode(32776l);
        keyMappingKY.setName("Y/R1");
        keyMappingKY.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.635).intValue(), new Double(Utils.getScreenWidth() * 0.884).intValue()));
        buttons.add(keyMappingKY);

        NormalKeyMapping keyMappingKKZ = new NormalKeyMapping();
        keyMappingKKZ = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKKZ.setCode(40960l);
        keyMappingKKZ.setName("L2/R1");
        keyMappingKKZ.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.568).intValue(), new Double(Utils.getScreenWidth() * 0.892).intValue()));
        buttons.add(keyMappingKKZ);

        NormalKeyMapping keyMappingKLB = new NormalKeyMapping();
        keyMappingKLB = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKLB.setCode(98304l);
        keyMappingKLB.setName("R2/R1");
        keyMappingKLB.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.897).intValue(), new Double(Utils.getScreenWidth() * 0.394).intValue()));
        buttons.add(keyMappingKLB);

        // 左摇杆
        JoyStickKeyMapping keyMappingLJ = new JoyStickKeyMapping();
        // This preset adds only one JoyStickKeyMapping, the J1 entry.
        keyMappingLJ.setCode(262144L);
        keyMappingLJ.setName("J1");
        keyMappingLJ.setImage(R.mipmap.key_j1);
        keyMappingLJ.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.229).intValue(), new Double(Utils.getScreenWidth() * 0.784).intValue()));
        buttons.add(keyMappingLJ);

        KeyMappingProfile profile = new KeyMappingProfile();
        // Same init shape as the first preset, with id 2 and the profile_default_two string.
        profile.init(
                2,
                Utils.attachBaseContext().getString(R.string.profile_default_two),
                1,
                Utils.getScreenHeight(),
                Utils.getScreenWidth(),
                "",
                "",
                1,
                "",
                buttons
        );
        return profile;
    }

    /**
     * Builds the third preset with two stick entries and a combined "R1/R3" entry that no other
     * preset defines. Here only L2 comes from the factory with argument 4; every combined entry
     * uses argument 8.
     */
    private KeyMappingProfile getPresetThreeProfile() {
        List<KeyMapping> buttons = new ArrayList<>();

        NormalKeyMapping keyMappingA = new NormalKeyMapping();
        keyMappingA.setCode(1L);
        keyMappingA.setName("A");
        keyMappingA.setImage(R.mipmap.key_a);
        keyMappingA.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.838).intValue(), new Double(Utils.getScreenWidth() * 0.262).intValue()));
        buttons.add(keyMappingA);

        NormalKeyMapping keyMappingB = new NormalKeyMapping();
        keyMappingB.setCode(2L);
        keyMappingB.setName("B");
        keyMappingB.setImage(R.mipmap.key_b);
        keyMappingB.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.422).intValue(), new Double(Utils.getScreenWidth() * 0.883).intValue()));
        buttons.add(keyMappingB);

        NormalKeyMapping keyMappingX = new NormalKeyMapping();
        keyMappingX.setCode(4L);
        keyMappingX.setName("X");
        keyMappingX.setImage(R.mipmap.key_x);
        keyMappingX.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.546).intValue(), new Double(Utils.getScreenWidth() * 0.896).intValue()));
        buttons.add(keyMappingX);

        NormalKeyMapping keyMappingRTijia = new NormalKeyMapping();
        keyMappingRTijia.setCode(131072L);
        keyMappingRTijia.setName("R3");
        // R3 shows truncation rather than rounding: with 1080 from Utils.getScreenWidth(), y =
        // (int)(1080 × 0.9375) = (int)1012.5 = 1012.
        keyMappingRTijia.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.770).intValue(), new Double(Utils.getScreenWidth() * 0.9375).intValue()));
        buttons.add(keyMappingRTijia);

        // L1 is constructed directly here and has no image, while presets one, two and four take
        // L1 from the factory with argument 4.
        NormalKeyMapping keyMappingLT = new NormalKeyMapping();
        keyMappingLT.setCode(4096L);
        keyMappingLT.setName("L1");
        keyMappingLT.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.942).intValue(), new Double(Utils.getScreenWidth() * 0.690).intValue()));
        buttons.add(keyMappingLT);

        NormalKeyMapping keyMappingLZ = new NormalKeyMapping();
        keyMappingLZ = KeyMappingFactory.getNormalKeyMapping(4);
        keyMappingLZ.setCode(8192L);
        keyMappingLZ.setName("L2");
        keyMappingLZ.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.786).intValue(), new Double(Utils.getScreenWidth() * 0.314).intValue()));
        buttons.add(keyMappingLZ);

        NormalKeyMapping keyMappingLTijia = new NormalKeyMapping();
        keyMappingLTijia.setCode(16384L);
        keyMappingLTijia.setName("L3");
        keyMappingLTijia.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.731).intValue(), new Double(Utils.getScreenWidth() * 0.249).intValue()));
        buttons.add(keyMappingLTijia);

        NormalKeyMapping keyMappingRZ = new NormalKeyMapping();
        keyMappingRZ.setCode(65536L);
        keyMappingRZ.setName("R2");
        keyMappingRZ.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.845).intValue(), new Double(Utils.getScreenWidth() * 0.740).intValue()));
        buttons.add(keyMappingRZ);

        NormalKeyMapping keyMappingY = new NormalKeyMapping();
        keyMappingY.setCode(8L);
        keyMappingY.setName("Y");
        keyMappingY.setImage(R.mipmap.key_y);
        keyMappingY.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.939).intValue(), new Double(Utils.getScreenWidth() * 0.512).intValue()));
        buttons.add(keyMappingY);

        NormalKeyMapping keyMappingL = new NormalKeyMapping();
        keyMappingL.setCode(64L);
        keyMappingL.setName("Left");
        keyMappingL.setImage(R.mipmap.key_left);
        keyMappingL.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.928).intValue(), new Double(Utils.getScreenWidth() * 0.897).intValue()));
        buttons.add(keyMappingL);

        NormalKeyMapping keyMappingR = new NormalKeyMapping();
        keyMappingR.setCode(128L);
        keyMappingR.setName("Right");
        keyMappingR.setImage(R.mipmap.key_right);
        keyMappingR.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.495).intValue(), new Double(Utils.getScreenWidth() * 0.622).intValue()));
        buttons.add(keyMappingR);

        NormalKeyMapping keyMappingU = new NormalKeyMapping();
        keyMappingU.setCode(256L);
        keyMappingU.setName("Up");
        keyMappingU.setImage(R.mipmap.key_up);
        keyMappingU.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.694).intValue(), new Double(Utils.getScreenWidth() * 0.431).intValue()));
        buttons.add(keyMappingU);

        NormalKeyMapping keyMappingD = new NormalKeyMapping();
        keyMappingD.setCode(512L);
        keyMappingD.setName("Down");
        keyMappingD.setImage(R.mipmap.key_down);
        keyMappingD.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.897).intValue(), new Double(Utils.getScreenWidth() * 0.388).intValue()));
        buttons.add(keyMappingD);

        NormalKeyMapping keyMappingKA = new NormalKeyMapping();
        keyMappingKA = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKA.setCode(32769l);
        keyMappingKA.setName("A/R1");
        keyMappingKA.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.079).intValue(), new Double(Utils.getScreenWidth() * 0.917).intValue()));
        buttons.add(keyMappingKA);

        NormalKeyMapping keyMappingKB = new NormalKeyMapping();
        keyMappingKB = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKB.setCode(32770l);
        keyMappingKB.setName("B/R1");
        keyMappingKB.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.660).intValue(), new Double(Utils.getScreenWidth() * 0.939).intValue()));
        buttons.add(keyMappingKB);

        NormalKeyMapping keyMappingKL3 = new NormalKeyMapping();
        keyMappingKL3 = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKL3.setCode(49152l);
        keyMappingKL3.setName("L3/R1");
        keyMappingKL3.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.338).intValue(), new Double(Utils.getScreenWidth() * 0.930).intValue()));
        buttons.add(keyMappingKL3);

        NormalKeyMapping keyMappingKLZ = new NormalKeyMapping();
        keyMappingKLZ = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKLZ.setCode(163840l);
        keyMappingKLZ.setName("R1/R3");
        keyMappingKLZ.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.898).intValue(), new Double(Utils.getScreenWidth() * 0.148).intValue()));
        buttons.add(keyMappingKLZ);

        NormalKeyMapping keyMappingKLT = new NormalKeyMapping();
        keyMappingKLT = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKLT.setCode(36864l);
        keyMappingKLT.setName("L1/R1");
        keyMappingKLT.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.206).intValue(), new Double(Utils.getScreenWidth() * 0.365).intValue()));
        buttons.add(keyMappingKLT);

        NormalKeyMapping keyMappingKKZ = new NormalKeyMapping();
        keyMappingKKZ = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKKZ.setCode(40960l);
        keyMappingKKZ.setName("L2/R1");
        keyMappingKKZ.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.141).intValue(), new Double(Utils.getScreenWidth() * 0.359).intValue()));
        buttons.add(keyMappingKKZ);

        NormalKeyMapping keyMappingKR = new NormalKeyMapping();
        keyMappingKR = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKR.setCode(32832l);
        keyMappingKR.setName("Left/R1");
        keyMappingKR.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.696).intValue(), new Double(Utils.getScreenWidth() * 0.251).intValue()));
        buttons.add(keyMappingKR);

        NormalKeyMapping keyMappingKX = new NormalKeyMapping();
        keyMappingKX = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKX.setCode(32772l);
        keyMappingKX.setName("X/R1");
        keyMappingKX.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.709).intValue(), new Double(Utils.getScreenWidth() * 0.54).intValue()));
        buttons.add(keyMappingKX);

        NormalKeyMapping keyMappingKY = new NormalKeyMapping();
        keyMappingKY = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKY.setCode(32776l);
        keyMappingKY.setName("Y/R1");
        keyMappingKY.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.701).intValue(), new Double(Utils.getScreenWidth() * 0.685).intValue()));
        buttons.add(keyMappingKY);

        // 左摇杆
        JoyStickKeyMapping keyMappingLJ = new JoyStickKeyMapping();
        keyMappingLJ.setCode(262144L);
        keyMappingLJ.setName("J1");
        keyMappingLJ.setImage(R.mipmap.key_j1);
        keyMappingLJ.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.180).intValue(), new Double(Utils.getScreenWidth() * 0.737).intValue()));
        buttons.add(keyMappingLJ);

        // 右摇杆
        JoyStickKeyMapping keyMappingRJ = new JoyStickKeyMapping();
        // J2 repeats the first preset's J2 position fractions, so both presets place it at the
        // same spot on a given screen.
        keyMappingRJ.setCode(524288L);
        keyMappingRJ.setName("J2");
        keyMappingRJ.setImage(R.mipmap.key_j2);
        keyMappingRJ.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.608).intValue(), new Double(Utils.getScreenWidth() * 0.616).intValue()));
        buttons.add(keyMappingRJ);

        KeyMappingProfile profile = new KeyMappingProfile();
        // Same init shape as the first preset, with id 3 and the profile_default_three string.
        profile.init(
                3,
                Utils.attachBaseContext().getString(R.string.profile_default_three),
                1,
                Utils.getScreenHeight(),
                Utils.getScreenWidth(),
                "",
                "",
                1,
                "",
                buttons
        );
        return profile;
    }

    /**
     * Builds the fourth preset with one stick entry (J1). Every shoulder entry it defines, L1, L2,
     * R2 and R3, comes from the factory with argument 4; the combined entries use 8.
     */
    private KeyMappingProfile getPresetFourProfile() {
        List<KeyMapping> buttons = new ArrayList<>();

        NormalKeyMapping keyMappingA = new NormalKeyMapping();
        keyMappingA.setCode(1L);
        keyMappingA.setName("A");
        keyMappingA.setImage(R.mipmap.key_a);
        keyMappingA.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.850).intValue(), new Double(Utils.getScreenWidth() * 0.851).intValue()));
        buttons.add(keyMappingA);

        NormalKeyMapping keyMappingB = new NormalKeyMapping();
        keyMappingB.setCode(2L);
        keyMappingB.setName("B");
        keyMappingB.setImage(R.mipmap.key_b);
        keyMappingB.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.811).intValue(), new Double(Utils.getScreenWidth() * 0.486).intValue()));
        buttons.add(keyMappingB);

        NormalKeyMapping keyMappingX = new NormalKeyMapping();
        keyMappingX.setCode(4L);
        keyMappingX.setName("X");
        keyMappingX.setImage(R.mipmap.key_x);
        keyMappingX.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.661).intValue(), new Double(Utils.getScreenWidth() * 0.784).intValue()));
        buttons.add(keyMappingX);

        NormalKeyMapping keyMappingY = new NormalKeyMapping();
        keyMappingY.setCode(8L);
        keyMappingY.setName("Y");
        keyMappingY.setImage(R.mipmap.key_y);
        keyMappingY.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.719).intValue(), new Double(Utils.getScreenWidth() * 0.601).intValue()));
        buttons.add(keyMappingY);

        NormalKeyMapping keyMappingLT = new NormalKeyMapping();
        keyMappingLT = KeyMappingFactory.getNormalKeyMapping(4);
        keyMappingLT.setCode(4096L);
        keyMappingLT.setName("L1");
        keyMappingLT.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.708).intValue(), new Double(Utils.getScreenWidth() * 0.874).intValue()));
        buttons.add(keyMappingLT);

        NormalKeyMapping keyMappingLZ = new NormalKeyMapping();
        keyMappingLZ = KeyMappingFactory.getNormalKeyMapping(4);
        keyMappingLZ.setCode(8192L);
        keyMappingLZ.setName("L2");
        keyMappingLZ.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.760).intValue(), new Double(Utils.getScreenWidth() * 0.706).intValue()));
        buttons.add(keyMappingLZ);

        NormalKeyMapping keyMappingRZ = new NormalKeyMapping();
        keyMappingRZ = KeyMappingFactory.getNormalKeyMapping(4);
        keyMappingRZ.setCode(65536L);
        keyMappingRZ.setName("R2");
        keyMappingRZ.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.852).intValue(), new Double(Utils.getScreenWidth() * 0.585).intValue()));
        buttons.add(keyMappingRZ);

        NormalKeyMapping keyMappingRTijia = new NormalKeyMapping();
        keyMappingRTijia = KeyMappingFactory.getNormalKeyMapping(4);
        keyMappingRTijia.setCode(131072L);
        keyMappingRTijia.setName("R3");
        keyMappingRTijia.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.631).intValue(), new Double(Utils.getScreenWidth() * 0.903).intValue()));
        buttons.add(keyMappingRTijia);

        NormalKeyMapping keyMappingL = new NormalKeyMapping();
        keyMappingL.setCode(64L);
        keyMappingL.setName("Left");
        keyMappingL.setImage(R.mipmap.key_left);
        keyMappingL.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.499).intValue(), new Double(Utils.getScreenWidth() * 0.906).intValue()));
        buttons.add(keyMappingL);

        NormalKeyMapping keyMappingR = new NormalKeyMapping();
        keyMappingR.setCode(128L);
        keyMappingR.setName("Right");
        keyMappingR.setImage(R.mipmap.key_right);
        keyMappingR.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.566).intValue(), new Double(Utils.getScreenWidth() * 0.885).intValue()));
        buttons.add(keyMappingR);

        NormalKeyMapping keyMappingU = new NormalKeyMapping();
        keyMappingU.setCode(256L);
        keyMappingU.setName("Up");
        keyMappingU.setImage(R.mipmap.key_up);
        keyMappingU.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.107).intValue(), new Double(Utils.getScreenWidth() * 0.413).intValue()));
        buttons.add(keyMappingU);

        NormalKeyMapping keyMappingD = new NormalKeyMapping();
        keyMappingD.setCode(512L);
        keyMappingD.setName("Down");
        keyMappingD.setImage(R.mipmap.key_down);
        // With 2400 and 1080 from the screen calls, Down lands at x = (int)(2400 × 0.109) =
        // (int)261.6 = 261 and y = (int)(1080 × 0.499) = (int)538.92 = 538.
        keyMappingD.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.109).intValue(), new Double(Utils.getScreenWidth() * 0.499).intValue()));
        buttons.add(keyMappingD);

        NormalKeyMapping keyMappingKA = new NormalKeyMapping();
        keyMappingKA = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKA.setCode(32769l);
        keyMappingKA.setName("A/R1");
        keyMappingKA.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.964).intValue(), new Double(Utils.getScreenWidth() * 0.203).intValue()));
        buttons.add(keyMappingKA);

        NormalKeyMapping keyMappingKB = new NormalKeyMapping();
        keyMappingKB = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKB.setCode(32770l);
        keyMappingKB.setName("B/R1");
        keyMappingKB.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.960).intValue(), new Double(Utils.getScreenWidth() * 0.294).intValue()));
        buttons.add(keyMappingKB);

        NormalKeyMapping keyMappingKD = new NormalKeyMapping();
        keyMappingKD = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKD.setCode(33280l);
        keyMappingKD.setName("Down/R1");
        keyMappingKD.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.920).intValue(), new Double(Utils.getScreenWidth() * 0.033).intValue()));
        buttons.add(keyMappingKD);

        NormalKeyMapping keyMappingKL = new NormalKeyMapping();
        keyMappingKL = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKL.setCode(32832l);
        keyMappingKL.setName("Left/R1");
        keyMappingKL.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.962).intValue(), new Double(Utils.getScreenWidth() * 0.032).intValue()));
        buttons.add(keyMappingKL);

        NormalKeyMapping keyMappingKU = new NormalKeyMapping();
        keyMappingKU = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKU.setCode(33024l);
        keyMappingKU.setName("Up/R1");
        keyMappingKU.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.043).intValue(), new Double(Utils.getScreenWidth() * 0.431).intValue()));
        buttons.add(keyMappingKU);

        NormalKeyMapping keyMappingKX = new NormalKeyMapping();
        keyMappingKX = KeyMappingFactory.getNormalKeyMapping(8);
        keyMappingKX.setCode(32772l);
        keyMappingKX.setName("X/R1");
        keyMappingKX.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.963).intValue(), new Double(Utils.getScreenWidth() * 0.126).intValue()));
        buttons.add(keyMappingKX);

        // 左摇杆
        JoyStickKeyMapping keyMappingLJ = new JoyStickKeyMapping();
        // The single stick entry of this preset, placed from the same fractions-of-screen rule as
        // the buttons.
        keyMappingLJ.setCode(262144L);
        keyMappingLJ.setName("J1");
        keyMappingLJ.setImage(R.mipmap.key_j1);
        keyMappingLJ.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.230).intValue(), new Double(Utils.getScreenWidth() * 0.790).intValue()));
        buttons.add(keyMappingLJ);

        KeyMappingProfile profile = new KeyMappingProfile();
        // Same init shape as the first preset, with id 4 and the profile_default_four string.
        profile.init(
                4,
                Utils.attachBaseContext().getString(R.string.profile_default_four),
                1,
                Utils.getScreenHeight(),
                Utils.getScreenWidth(),
                "",
                "",
                1,
                "",
                buttons
        );

        return profile;
    }

    /**
     * Builds the fifth preset from entries named after keyboard keys and mouse buttons, plus two
     * stick entries, WASD and Mouse. Its init passes 2 as the eighth argument where presets one to
     * four pass 1, and getProfile later hands that stored value to Utils.getKeyMapping for every
     * button.
     */
    private KeyMappingProfile getPresetFiveProfile() {
        List<KeyMapping> buttons = new ArrayList<>();

        NormalKeyMapping keyMappingSP = new NormalKeyMapping();
        keyMappingSP.setCode(44L);
        keyMappingSP.setName("Space");
        // With 2400 and 1080 from the screen calls, Space lands at x = (int)(2400 × 0.930) = 2232
        // and y = (int)(1080 × 0.706) = (int)762.48 = 762.
        keyMappingSP.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.930).intValue(), new Double(Utils.getScreenWidth() * 0.706).intValue()));
        buttons.add(keyMappingSP);

        NormalKeyMapping keyMappingSW = new NormalKeyMapping();
        keyMappingSW.setCode(6L);
        keyMappingSW.setName("C");
        keyMappingSW.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.838).intValue(), new Double(Utils.getScreenWidth() * 0.928).intValue()));
        buttons.add(keyMappingSW);

        NormalKeyMapping keyMappingSS = new NormalKeyMapping();
        keyMappingSS.setCode(57L);
        keyMappingSS.setName("Caps");
        keyMappingSS.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.935).intValue(), new Double(Utils.getScreenWidth() * 0.079).intValue()));
        buttons.add(keyMappingSS);

        NormalKeyMapping keyMappingSD = new NormalKeyMapping();
        keyMappingSD.setCode(29L);
        keyMappingSD.setName("Z");
        keyMappingSD.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.917).intValue(), new Double(Utils.getScreenWidth() * 0.900).intValue()));
        buttons.add(keyMappingSD);

        // LTAlt is taken from the factory with argument 4; every other entry in this preset is
        // constructed directly.
        NormalKeyMapping keyMappingKLA = KeyMappingFactory.getNormalKeyMapping(4);
        keyMappingKLA.setCode(8388612L);
        keyMappingKLA.setName("LTAlt");
        keyMappingKLA.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.778).intValue(), new Double(Utils.getScreenWidth() * 0.314).intValue()));
        buttons.add(keyMappingKLA);

        // MRight and MLeft carry mouse images. Apart from them and the two stick entries, no entry
        // in this preset sets an image.
        NormalKeyMapping keyMappingKR = new NormalKeyMapping();
        keyMappingKR.setCode(8389120L);
        keyMappingKR.setImage(R.mipmap.key_board_mouse_right);
        keyMappingKR.setName("MRight");
        keyMappingKR.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.926).intValue(), new Double(Utils.getScreenWidth() * 0.521).intValue()));
        buttons.add(keyMappingKR);

        NormalKeyMapping keyMappingKL = new NormalKeyMapping();
        keyMappingKL.setCode(8388864L);
        keyMappingKL.setImage(R.mipmap.key_board_mouse_left);
        keyMappingKL.setName("MLeft");
        keyMappingKL.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.838).intValue(), new Double(Utils.getScreenWidth() * 0.739).intValue()));
        buttons.add(keyMappingKL);

        NormalKeyMapping keyMappingKZ = new NormalKeyMapping();
        keyMappingKZ.setCode(8388609L);
        keyMappingKZ.setName("LTCtr");
        keyMappingKZ.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.344).intValue(), new Double(Utils.getScreenWidth() * 0.935).intValue()));
        buttons.add(keyMappingKZ);

        NormalKeyMapping keyMappingKLS = new NormalKeyMapping();
        keyMappingKLS.setCode(32L);
        keyMappingKLS.setName("3");
        keyMappingKLS.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.655).intValue(), new Double(Utils.getScreenWidth() * 0.933).intValue()));
        buttons.add(keyMappingKLS);

        // WASD is one JoyStickKeyMapping with a single code, not four separate key entries.
        JoyStickKeyMapping joyStickKeyMapping = new JoyStickKeyMapping();
        joyStickKeyMapping.setCode(8404992L);
        joyStickKeyMapping.setImage(R.mipmap.key_board_wasd);
        joyStickKeyMapping.setName("WASD");
        joyStickKeyMapping.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.195).intValue(), new Double(Utils.getScreenWidth() * 0.752).intValue()));
        buttons.add(joyStickKeyMapping);

        // 右侧 鼠标
        JoyStickKeyMapping joyStickKeyMapping1 = new JoyStickKeyMapping();
        // Mouse is the second stick-style entry of this preset; the sixth preset has no such
        // entry.
        joyStickKeyMapping1.setCode(8421376L);
        joyStickKeyMapping1.setImage(R.mipmap.key_board_mouse);
        joyStickKeyMapping1.setName("Mouse");
        joyStickKeyMapping1.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.638).intValue(), new Double(Utils.getScreenWidth() * 0.712).intValue()));
        buttons.add(joyStickKeyMapping1);

        NormalKeyMapping keyMappingF = new NormalKeyMapping();
        keyMappingF.setCode(9L);
        keyMappingF.setName("F");
        keyMappingF.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.711).intValue(), new Double(Utils.getScreenWidth() * 0.324).intValue()));
        buttons.add(keyMappingF);

        NormalKeyMapping keyMappingG = new NormalKeyMapping();
        keyMappingG.setCode(10L);
        keyMappingG.setName("G");
        keyMappingG.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.707).intValue(), new Double(Utils.getScreenWidth() * 0.423).intValue()));
        buttons.add(keyMappingG);

        NormalKeyMapping keyMappingSR = new NormalKeyMapping();
        keyMappingSR.setCode(33L);
        keyMappingSR.setName("4");
        keyMappingSR.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.695).intValue(), new Double(Utils.getScreenWidth() * 0.688).intValue()));
        buttons.add(keyMappingSR);

        NormalKeyMapping keyMappingK1 = new NormalKeyMapping();
        keyMappingK1.setCode(30L);
        keyMappingK1.setName("1");
        keyMappingK1.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.447).intValue(), new Double(Utils.getScreenWidth() * 0.889).intValue()));
        buttons.add(keyMappingK1);

        NormalKeyMapping keyMappingK2 = new NormalKeyMapping();
        keyMappingK2.setCode(31L);
        keyMappingK2.setName("2");
        keyMappingK2.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.548).intValue(), new Double(Utils.getScreenWidth() * 0.885).intValue()));
        buttons.add(keyMappingK2);


        NormalKeyMapping keyMappingK3 = new NormalKeyMapping();
        keyMappingK3.setCode(43L);
        keyMappingK3.setName("Tab");
        keyMappingK3.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.097).intValue(), new Double(Utils.getScreenWidth() * 0.910).intValue()));
        buttons.add(keyMappingK3);

        NormalKeyMapping keyMappingK4 = new NormalKeyMapping();
        keyMappingK4.setCode(27L);
        keyMappingK4.setName("X");
        keyMappingK4.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.699).intValue(), new Double(Utils.getScreenWidth() * 0.240).intValue()));
        buttons.add(keyMappingK4);

        NormalKeyMapping keyMappingK5 = new NormalKeyMapping();
        keyMappingK5.setCode(53L);
        keyMappingK5.setName("~");
        keyMappingK5.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.828).intValue(), new Double(Utils.getScreenWidth() * 0.269).intValue()));
        buttons.add(keyMappingK5);

        NormalKeyMapping keyMappingK6 = new NormalKeyMapping();
        keyMappingK6.setCode(21L);
        keyMappingK6.setName("R");
        keyMappingK6.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.767).intValue(), new Double(Utils.getScreenWidth() * 0.937).intValue()));
        buttons.add(keyMappingK6);

        NormalKeyMapping keyMappingK7 = new NormalKeyMapping();
        keyMappingK7.setCode(25L);
        keyMappingK7.setName("V");
        keyMappingK7.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.710).intValue(), new Double(Utils.getScreenWidth() * 0.545).intValue()));
        buttons.add(keyMappingK7);
        NormalKeyMapping keyMappingK8 = new NormalKeyMapping();
        keyMappingK8.setCode(23L);
        keyMappingK8.setName("T");
        keyMappingK8.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.501).intValue(), new Double(Utils.getScreenWidth() * 0.612).intValue()));
        buttons.add(keyMappingK8);
        NormalKeyMapping keyMappingK9 = new NormalKeyMapping();
        keyMappingK9.setCode(61L);
        keyMappingK9.setName("F4");
        keyMappingK9.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.895).intValue(), new Double(Utils.getScreenWidth() * 0.397).intValue()));
        buttons.add(keyMappingK9);
        NormalKeyMapping keyMappingK10 = new NormalKeyMapping();
        keyMappingK10.setCode(20L);
        keyMappingK10.setName("Q");
        keyMappingK10.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.151).intValue(), new Double(Utils.getScreenWidth() * 0.368).intValue()));
        buttons.add(keyMappingK10);
        NormalKeyMapping keyMappingK11 = new NormalKeyMapping();
        // Codes are reused across presets for different entries: 8 is "E" here and "Y" in presets
        // one to four, and the two groups differ in the eighth init argument.
        keyMappingK11.setCode(8L);
        keyMappingK11.setName("E");
        keyMappingK11.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.217).intValue(), new Double(Utils.getScreenWidth() * 0.359).intValue()));
        buttons.add(keyMappingK11);
        NormalKeyMapping keyMappingK12 = new NormalKeyMapping();
        keyMappingK12.setCode(34L);
        keyMappingK12.setName("5");
        keyMappingK12.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.652).intValue(), new Double(Utils.getScreenWidth() * 0.844).intValue()));
        buttons.add(keyMappingK12);
        NormalKeyMapping keyMappingK13 = new NormalKeyMapping();
        keyMappingK13.setCode(35L);
        keyMappingK13.setName("6");
        keyMappingK13.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.344).intValue(), new Double(Utils.getScreenWidth() * 0.848).intValue()));
        buttons.add(keyMappingK13);
        NormalKeyMapping keyMappingK14 = new NormalKeyMapping();
        keyMappingK14.setCode(5L);
        keyMappingK14.setName("B");
        keyMappingK14.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.44).intValue(), new Double(Utils.getScreenWidth() * 0.801).intValue()));
        buttons.add(keyMappingK14);

        KeyMappingProfile profile = new KeyMappingProfile();
        // Same init shape as the first preset, with id 5, the profile_default_five string and 2 as
        // the eighth argument.
        profile.init(
                5,
                Utils.attachBaseContext().getString(R.string.profile_default_five),
                1,
                Utils.getScreenHeight(),
                Utils.getScreenWidth(),
                "",
                "",
                2,
                "",
                buttons
        );

        return profile;
    }

    /**
     * Builds the sixth preset, a variant of the fifth with 2 as the eighth init argument. It adds
     * "MMiddle" and "LTSht", keeps only the WASD stick entry, and takes LTAlt and the three
     * mouse-button entries from the factory with argument 4.
     */
    private KeyMappingProfile getPresetSixProfile() {
        List<KeyMapping> buttons = new ArrayList<>();

        NormalKeyMapping keyMappingSP = new NormalKeyMapping();
        keyMappingSP.setCode(44L);
        keyMappingSP.setName("Space");
        keyMappingSP.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.883).intValue(), new Double(Utils.getScreenWidth() * 0.855).intValue()));
        buttons.add(keyMappingSP);

        NormalKeyMapping keyMappingSS = new NormalKeyMapping();
        keyMappingSS.setCode(57L);
        keyMappingSS.setName("Caps");
        keyMappingSS.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.553).intValue(), new Double(Utils.getScreenWidth() * 0.897).intValue()));
        buttons.add(keyMappingSS);

        NormalKeyMapping keyMappingSD = new NormalKeyMapping();
        keyMappingSD.setCode(29L);
        keyMappingSD.setName("Z");
        keyMappingSD.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.900).intValue(), new Double(Utils.getScreenWidth() * 0.041).intValue()));
        buttons.add(keyMappingSD);

        NormalKeyMapping keyMappingKLA = KeyMappingFactory.getNormalKeyMapping(4);
        keyMappingKLA.setCode(8388612L);
        keyMappingKLA.setName("LTAlt");
        keyMappingKLA.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.680).intValue(), new Double(Utils.getScreenWidth() * 0.897).intValue()));
        buttons.add(keyMappingKLA);

        NormalKeyMapping keyMappingKR = KeyMappingFactory.getNormalKeyMapping(4);
        keyMappingKR.setCode(8389120L);
        keyMappingKR.setImage(R.mipmap.key_board_mouse_right);
        keyMappingKR.setName("MRight");
        // With 2400 and 1080 from the screen calls, MRight lands at x = (int)(2400 × 0.75) = 1800
        // and y = (int)(1080 × 0.878) = (int)948.24 = 948.
        keyMappingKR.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.75).intValue(), new Double(Utils.getScreenWidth() * 0.878).intValue()));
        buttons.add(keyMappingKR);

        NormalKeyMapping keyMappingKL = KeyMappingFactory.getNormalKeyMapping(4);
        keyMappingKL.setCode(8388864L);
        keyMappingKL.setImage(R.mipmap.key_board_mouse_left);
        keyMappingKL.setName("MLeft");
        keyMappingKL.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.798).intValue(), new Double(Utils.getScreenWidth() * 0.694).intValue()));
        buttons.add(keyMappingKL);

        // MMiddle appears only in this preset and uses its own mouse image.
        NormalKeyMapping keyMappingKM = KeyMappingFactory.getNormalKeyMapping(4);
        keyMappingKM.setCode(8389632L);
        keyMappingKM.setImage(R.mipmap.key_board_mouse_middle);
        keyMappingKM.setName("MMiddle");
        keyMappingKM.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.884).intValue(), new Double(Utils.getScreenWidth() * 0.582).intValue()));
        buttons.add(keyMappingKM);

        // LTCtr is constructed directly, while the four entries above it come from the factory.
        NormalKeyMapping keyMappingKZ = new NormalKeyMapping();
        keyMappingKZ.setCode(8388609L);
        keyMappingKZ.setName("LTCtr");
        keyMappingKZ.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.614).intValue(), new Double(Utils.getScreenWidth() * 0.898).intValue()));
        buttons.add(keyMappingKZ);

        NormalKeyMapping keyMappingKLS = new NormalKeyMapping();
        keyMappingKLS.setCode(32L);
        keyMappingKLS.setName("3");
        keyMappingKLS.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.843).intValue(), new Double(Utils.getScreenWidth() * 0.485).intValue()));
        buttons.add(keyMappingKLS);

        // 左侧按键 WSAD
        JoyStickKeyMapping joyStickKeyMapping = new JoyStickKeyMapping();
        // WASD uses the same code and image as in the fifth preset but its own position.
        joyStickKeyMapping.setCode(8404992L);
        joyStickKeyMapping.setImage(R.mipmap.key_board_wasd);
        joyStickKeyMapping.setName("WASD");
        joyStickKeyMapping.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.149).intValue(), new Double(Utils.getScreenWidth() * 0.783).intValue()));
        buttons.add(joyStickKeyMapping);

        NormalKeyMapping keyMappingF = new NormalKeyMapping();
        keyMappingF.setCode(9L);
        keyMappingF.setName("F");
        keyMappingF.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.923).intValue(), new Double(Utils.getScreenWidth() * 0.708).intValue()));
        buttons.add(keyMappingF);

        NormalKeyMapping keyMappingK1 = new NormalKeyMapping();
        keyMappingK1.setCode(30L);
        keyMappingK1.setName("1");
        keyMappingK1.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.704).intValue(), new Double(Utils.getScreenWidth() * 0.772).intValue()));
        buttons.add(keyMappingK1);

        NormalKeyMapping keyMappingK2 = new NormalKeyMapping();
        keyMappingK2.setCode(31L);
        keyMappingK2.setName("2");
        keyMappingK2.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.755).intValue(), new Double(Utils.getScreenWidth() * 0.592).intValue()));
        buttons.add(keyMappingK2);

        NormalKeyMapping keyMappingK3 = new NormalKeyMapping();
        keyMappingK3.setCode(43L);
        keyMappingK3.setName("Tab");
        keyMappingK3.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.068).intValue(), new Double(Utils.getScreenWidth() * 0.427).intValue()));
        buttons.add(keyMappingK3);

        NormalKeyMapping keyMappingK4 = new NormalKeyMapping();
        keyMappingK4.setCode(21L);
        keyMappingK4.setName("R");
        keyMappingK4.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.883).intValue(), new Double(Utils.getScreenWidth() * 0.389).intValue()));
        buttons.add(keyMappingK4);

        NormalKeyMapping keyMappingK5 = new NormalKeyMapping();
        keyMappingK5.setCode(25L);
        keyMappingK5.setName("V");
        keyMappingK5.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.816).intValue(), new Double(Utils.getScreenWidth() * 0.905).intValue()));
        buttons.add(keyMappingK5);

        NormalKeyMapping keyMappingK6 = new NormalKeyMapping();
        keyMappingK6.setCode(23L);
        keyMappingK6.setName("T");
        keyMappingK6.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.945).intValue(), new Double(Utils.getScreenWidth() * 0.038).intValue()));
        buttons.add(keyMappingK6);

        NormalKeyMapping keyMappingK7 = new NormalKeyMapping();
        keyMappingK7.setCode(20L);
        keyMappingK7.setName("Q");
        keyMappingK7.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.127).intValue(), new Double(Utils.getScreenWidth() * 0.401).intValue()));
        buttons.add(keyMappingK7);

        NormalKeyMapping keyMappingK8 = new NormalKeyMapping();
        keyMappingK8.setCode(8L);
        keyMappingK8.setName("E");
        keyMappingK8.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.126).intValue(), new Double(Utils.getScreenWidth() * 0.510).intValue()));
        buttons.add(keyMappingK8);

        NormalKeyMapping keyMappingK9 = new NormalKeyMapping();
        // LTSht appears only in this preset.
        keyMappingK9.setCode(8388610L);
        keyMappingK9.setName("LTSht");
        keyMappingK9.setPosition(new Point(new Double(Utils.getScreenHeight() * 0.938).intValue(), new Double(Utils.getScreenWidth() * 0.207).intValue()));
        buttons.add(keyMappingK9);

        KeyMappingProfile profile = new KeyMappingProfile();
        // Same init shape as the first preset, with id 6, the profile_default_six string and 2 as
        // the eighth argument, matching the fifth preset.
        profile.init(
                6,
                Utils.attachBaseContext().getString(R.string.profile_default_six),
                1,
                Utils.getScreenHeight(),
                Utils.getScreenWidth(),
                "",
                "",
                2,
                "",
                buttons
        );

        return profile;
    }
}
