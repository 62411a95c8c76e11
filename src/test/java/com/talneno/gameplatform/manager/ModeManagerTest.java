/*
 * Checks ModeManager against the app database: first the three seeded modes, then adding,
 * re-adding, updating, reloading and deleting a user mode. Each call to loaded() builds a new
 * ModeManager, ModeDao and DBHelper on the same database, so anything checked after a reload must
 * have been written there rather than kept in memory. The manager that made a change is never
 * asked to confirm it.
 */
package com.talneno.gameplatform.manager;

import static org.junit.Assert.*;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.talneno.gameplatform.db.DBHelper;
import com.talneno.gameplatform.db.ModeDao;
import com.talneno.gameplatform.entity.MacroMode;
import com.talneno.gameplatform.entity.MacroRockerLinear;
import com.talneno.keyboardsetter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModeManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** As MacroFragment.initMacroModeManager; a new manager on the same database is a reload. */
    private ModeManager loaded() {
        ModeManager manager = new ModeManager(new ModeDao(new DBHelper(context)));
        manager.init();
        return manager;
    }

    private static List<String> names(ModeManager manager) {
        List<String> names = new ArrayList<>();
        for (MacroMode mode : manager.getMode()) {
            names.add(mode.getRockerLinear().getName());
        }
        return names;
    }

    @Test
    public void seededModesAreListedAndModesAreAddedUpdatedAndDeleted() {
        ModeManager manager = loaded();
        // The assertion compares whole lists, so the seeded modes must come back in exactly this
        // order: sports, combat, standard.
        List<String> seeded = List.of(context.getString(R.string.sports), context.getString(R.string.combat), context.getString(R.string.standard));
        assertEquals(seeded, names(manager));

        // MacroMessageBox: add under a name, save, delete
        MacroMode mode = new MacroMode();
        mode.setRockerLinear(new MacroRockerLinear());
        mode.getRockerLinear().setName("Mine");
        // 0 means the add succeeded; adding the same mode object a second time is refused with -2.
        assertEquals(0, manager.addMode(mode));
        assertEquals(-2, manager.addMode(mode));
        assertNull(manager.getMode(mode.getId(), "Mine"));
        mode.getRockerLinear().setLeftMin(30);
        // The new leftMin of 30 must reach the database here, because the reload below compares
        // every field.
        assertEquals(0, manager.updateMode(mode));

        ModeManager reloaded = loaded();
        // Index 3 is the first slot after the three seeded modes. Comparing fastjson strings
        // checks every serialized field, including id and leftMin, across the reload.
        assertEquals(JSON.toJSONString(mode), JSON.toJSONString(reloaded.getMode().get(3)));
        assertEquals(0, reloaded.deleteMode(mode));
        // A mode that is already gone gives -1, a different code from the -2 of a duplicate add.
        assertEquals(-1, reloaded.deleteMode(mode));
        assertEquals(seeded, names(loaded()));
    }
}
