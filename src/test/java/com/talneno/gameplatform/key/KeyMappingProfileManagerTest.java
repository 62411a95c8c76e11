/*
 * Tests KeyMappingProfileManager against the Robolectric database: the preset profiles it seeds,
 * adding, renaming and saving keys, reloading, deleting, and which profiles count in a name clash.
 * loaded() builds a new manager on a new DBHelper each time, so comparing against a second
 * loaded() shows what was written to storage rather than kept in memory. putKeys is public and
 * static because JavascriptInterfaceTest also uses it to fill a profile before posting it.
 */
package com.talneno.gameplatform.key;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Point;

import com.alibaba.fastjson.JSON;
import com.talneno.gameplatform.db.DBHelper;
import com.talneno.gameplatform.db.KeyMappingProfileDao;
import com.talneno.gameplatform.entity.MacroDefinition;
import com.talneno.gameplatform.key.mapping.*;
import com.talneno.keyboardsetter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class KeyMappingProfileManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** As KeyBoardService.initManager; a new manager on the same database is a reload. */
    private KeyMappingProfileManager loaded() {
        KeyMappingProfileManager manager = new KeyMappingProfileManager(new KeyMappingProfileDao(new DBHelper(context)));
        manager.init();
        return manager;
    }

    /**
     * Id 0 before adding; the fixed values P1, 30000, brand, type 1 and 2400 by 1080 reappear in
     * the reload check, and isDefault chooses between a user profile and a built-in one.
     */
    private static KeyMappingProfile profile(String name, int isDefault) {
        KeyMappingProfile profile = new KeyMappingProfile();
        profile.init(0, name, 1, 2400, 1080, "P1", "30000", 1, "brand", 0, 0, isDefault, new ArrayList<>());
        return profile;
    }

    /** A normal, joystick, composed, macro definition and mouse wheel key, and a macro. */
    public static void putKeys(KeyMappingProfile profile) {
        // Five mappings of different classes in a fixed order, with codes 1, 262144, 2 and 4; the
        // wheel gets no code. The macro is built from the contents of the normal and joystick
        // keys.
        NormalKeyMapping normal = new NormalKeyMapping();
        normal.setCode(1L);
        normal.setName("A");
        normal.setPosition(new Point(100, 200));
        normal.setRadius(90);
        normal.setSensitivity(5);
        JoyStickKeyMapping stick = new JoyStickKeyMapping();
        stick.setCode(262144L);
        stick.setName("J1");
        stick.setPosition(new Point(300, 400));
        ComposedKeyMapping composed = new ComposedKeyMapping();
        composed.setCode(2L);
        composed.setName("B");
        composed.addPoint(new Point(10, 20));
        composed.addPoint(new Point(30, 40));
        MacroDefinitionKeyMapping macroKey = new MacroDefinitionKeyMapping();
        macroKey.setCode(4L);
        macroKey.setName("X");
        macroKey.setPosition(new Point(500, 600));
        MouseWheelKeyMapping wheel = new MouseWheelKeyMapping();
        wheel.setName("Wheel");
        wheel.setPosition(new Point(700, 800));
        profile.setKeyMappings(Arrays.asList(normal, stick, composed, macroKey, wheel));
        MacroDefinition macro = new MacroDefinition();
        macro.init(1, 7, 4L, 0L, new ArrayList<>(Arrays.asList(normal.getContent(), stick.getContent())));
        profile.addMacroDefinition(macro);
    }

    /** Buttons (codes, names, points, settings), each key's kind by code, and the macros. */
    public static String keysOf(KeyMappingProfile profile) {
        // The TreeMap orders kinds by code, so the string does not depend on mapping order; two
        // mappings with the same code would keep only the later kind.
        Map<Long, Integer> types = new TreeMap<>();
        for (KeyMapping keyMapping : profile.getKeyMappings()) {
            types.put(keyMapping.getCode(), keyMapping.getType());
        }
        return JSON.toJSONString(profile.getButtons()) + types + JSON.toJSONString(profile.getMacros());
    }

    @Test
    public void profileIsSeededCreatedRenamedSavedReloadedAndDeleted() {
        KeyMappingProfileManager manager = loaded();
        // A fresh manager seeds one profile for each of the six profile_default strings, and these
        // are the only profiles before anything is added.
        for (int name : new int[]{R.string.profile_default_one, R.string.profile_default_two, R.string.profile_default_three,
                R.string.profile_default_four, R.string.profile_default_five, R.string.profile_default_six}) {
            assertNotNull(manager.getProfile(context.getString(name)));
        }
        assertEquals(6, manager.getAllKeyMappingProfile().size());

        // ConfigurationNameActivity: create, rename
        KeyMappingProfile created = profile("Mine", 0);
        // addProfile returns 0 and fills in the id that getById uses.
        assertEquals(0, manager.addProfile(created));
        KeyMappingProfile profile = manager.getById(created.getId());
        profile.setName("Mine 2");
        assertEquals(0, manager.updateProfile(profile));
        // Keys and button type 3 are saved by a second update on the renamed profile.
        putKeys(profile);
        profile.setButtonType(3);
        assertEquals(0, manager.updateProfile(profile));

        KeyMappingProfileManager reloadedManager = loaded();
        // Seven means the six presets plus "Mine 2".
        assertEquals(7, reloadedManager.getAllKeyMappingProfile().size());
        KeyMappingProfile reloaded = reloadedManager.getKeyMappingProfile(profile.getId());
        assertEquals(keysOf(profile), keysOf(reloaded));
        // Traced from the fields: name "Mine 2", project P1, protocol 30000, phone brand, type 1,
        // button type 3, and width and height printed as 2400.0 and 1080.0.
        assertEquals("Mine 2 P1 30000 brand 1 3 2400.0 1080.0", reloaded.getName() + " " + reloaded.getProject() + " "
                + reloaded.getDeviceProtocol() + " " + reloaded.getPhoneName() + " " + reloaded.getType() + " "
                + reloaded.getButtonType() + " " + reloaded.getWidth() + " " + reloaded.getHeight());

        assertEquals(0, reloadedManager.deleteProfile(reloaded));
        // Deleting the same profile a second time returns -1.
        assertEquals(-1, reloadedManager.deleteProfile(reloaded));
        assertNull(loaded().getKeyMappingProfile(profile.getId()));
    }

    @Test
    public void nameClashesCountOnlyOtherUserProfiles() {
        KeyMappingProfileManager manager = loaded();
        String preset = context.getString(R.string.profile_default_one);
        // A user profile named like a preset is refused with -2.
        assertEquals(-2, manager.addProfile(profile(preset, 0)));
        int presetId = manager.getProfile(preset).getId();
        // getProfile(name, id) leaves out the profile with that id: null when the only match is
        // the preset itself, found for any other id.
        assertNull(manager.getProfile(preset, presetId));
        assertNotNull(manager.getProfile(preset, presetId + 1));

        KeyMappingProfile builtIn = profile("Game", 1);
        // The built-in "Game" is added but not returned by getProfile("Game"), and a user "Game"
        // is then accepted; only user profiles clash, while getDefault(0, 1) still returns the
        // built-in one.
        assertEquals(0, manager.addProfile(builtIn));
        assertNull(manager.getProfile("Game"));
        assertEquals(0, manager.addProfile(profile("Game", 0)));
        assertEquals(builtIn.getId(), manager.getDefault(0, 1).getId());
    }
}
