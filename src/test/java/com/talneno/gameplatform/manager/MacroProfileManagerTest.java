/*
 * Tests MacroProfileManager storage: a profile is added and renamed, filled with every nested
 * part, reloaded through a new manager on a new DBHelper, and compared with the original as
 * fastjson text. Deletes return 0 and then -1. Adding a name already in use returns -2, and
 * getProfile(platform) narrows the list by the platforms each profile was created with.
 */
package com.talneno.gameplatform.manager;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.talneno.gameplatform.db.DBHelper;
import com.talneno.gameplatform.db.MacroProfileDao;
import com.talneno.gameplatform.entity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MacroProfileManagerTest {

    /** As MacroFragment.initManager; a new manager on the same database is a reload. */
    private static MacroProfileManager loaded() {
        MacroProfileManager manager = new MacroProfileManager(new MacroProfileDao(new DBHelper(RuntimeEnvironment.getApplication())));
        manager.init();
        return manager;
    }

    /** As MacroNameActivity.addMacro. */
    private static MacroProfile named(String name, Integer... platforms) {
        MacroProfile profile = new MacroProfile();
        // Every profile here is created with 1 as the second init argument; only the name and the
        // platform list vary.
        profile.init(name, 1, Arrays.asList(platforms));
        return profile;
    }

    @Test
    public void macroProfileIsAddedRenamedUpdatedReloadedAndDeleted() {
        MacroProfileManager manager = loaded();
        MacroProfile profile = named("Macro", 0, 2);
        assertEquals(0, manager.addProfile(profile));
        profile.setName("Macro 2");
        assertEquals(0, manager.updateProfile(profile));

        MacroChildKey child = new MacroChildKey();
        child.setValue(new int[]{1, 256});
        MacroKey key = new MacroKey();
        key.setValue(1);
        key.getChildKeys().add(child);
        profile.getMacros().add(key);
        MacroBurst burst = new MacroBurst();
        burst.setSpeed(10);
        profile.getTurbos().add(burst);
        profile.setTrigger(new MacroTrigger());
        profile.getTrigger().setLeftMin(10);
        MacroRocker rocker = new MacroRocker();
        rocker.setLinear(new MacroRockerLinear());
        rocker.getLinear().setExchangeLx(true);
        profile.setRocker(rocker);
        profile.setExchangeRocker(new MacroExchangeRocker());
        profile.getExchangeRocker().setCrossLeft(true);
        // All parts set above are compared below through JSON.toJSONString, so a field that does
        // not survive storage changes the text and fails the test.
        profile.getKeyMappings().add(new MacroKeyMapping(1, 2));
        profile.setLeftVibration(40);
        assertEquals(0, manager.updateProfile(profile));

        MacroProfile reloaded = loaded().getProfileById(profile.getRowId());
        assertEquals(JSON.toJSONString(profile), JSON.toJSONString(reloaded));
        assertEquals(0, manager.deleteProfile(reloaded));
        // A second delete returns -1, and a reload then finds no profiles.
        assertEquals(-1, manager.deleteProfile(reloaded));
        assertEquals(0, loaded().getAllMacroProfile().size());
    }

    @Test
    public void namesClashAndPlatformsFilterAfterReload() {
        MacroProfileManager manager = loaded();
        MacroProfile a = named("A", 0, 2);
        assertEquals(0, manager.addProfile(a));
        assertEquals(0, manager.addProfile(named("B", 1)));
        // "A" is refused with -2 even though its platform list differs from the stored "A".
        assertEquals(-2, manager.addProfile(named("A", 3)));

        MacroProfileManager reloaded = loaded();
        // getProfile(name, rowId) skips that row, so A's own row does not count as a clash while B
        // is still found.
        assertNull(reloaded.getProfile("A", a.getRowId()));
        assertNotNull(reloaded.getProfile("B", a.getRowId()));
        // A lists platforms 0 and 2 and B lists 1; getProfile(0) returns both profiles, while
        // getProfile(2) returns only A.
        assertEquals(2, reloaded.getProfile(0).size());
        assertEquals(1, reloaded.getProfile(2).size());
        assertEquals("A", reloaded.getProfile(2).get(0).getName());
    }
}
