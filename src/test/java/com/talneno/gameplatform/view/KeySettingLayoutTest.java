/*
 * Drives the on-screen key editor, KeySettingLayout, end to end under Robolectric, with the
 * Bluetooth StubDevice as the adapter. Before each test it starts the app, waits for the device to
 * connect and report its protocol, and adds a new profile P1, P2 and so on as the current one.
 * Helpers find views among the windows held by the WindowManager shadow, and they fake taps,
 * drags, menu cells and list clicks, each followed by AppHost.idle so posted work runs. Keys are
 * added through device key events (command 03), and the frames the app sends back are read from
 * the stub's stored commands.
 */
package com.talneno.gameplatform.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talneno.gameplatform.AppHost;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.entity.ConfigurationDefault;
import com.talneno.gameplatform.entity.Device;
import com.talneno.gameplatform.entity.MacroDefinition;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.gameplatform.key.KeyMappingProfileManager;
import com.talneno.gameplatform.key.KeyMappingProfileManagerTest;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.manager.ActivityManager;
import com.talneno.gameplatform.view.config.EditProfileNameView;
import com.talneno.gameplatform.view.config.GameSettingView;
import com.talneno.gameplatform.view.config.KeySettingView;
import com.talneno.gameplatform.view.config.MessageBox;
import com.talneno.gameplatform.view.config.SaveProfileMessageBox;
import com.talneno.gameplatform.view.config.ProgressBarSettingView;
import com.talneno.keyboardsetter.R;
import com.talneno.gameplatform.util.Utils;
import com.talneno.stub.StubDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StubDevice.Gatt.class, StubDevice.Adapter.class})
public class KeySettingLayoutTest {
    // Static so that profile names stay distinct across the tests of this class, which share one
    // database.
    private static int count;
    private StubDevice device;
    private KeyMappingProfile profile;
    // The number of key views open() waits for: 0 for an empty profile, or 6 once withKeys has
    // stored the keys of putKeys.
    private int keys;

    @Before
    public void connectAndAddProfile() {
        // The editor is shown in overlay windows, so overlay permission is granted before the app
        // starts.
        ShadowSettings.setCanDrawOverlays(true);
        device = StubDevice.bluetooth();
        // The tests of a class share the database and ApplicationContext: wait for this test's device.
        ApplicationContext.getInstance().setDevice(new Device());
        AppHost.startMain();
        // The device counts as ready once the keyboard is available and a protocol version has
        // been read into the fresh Device set just above. A Device left behind by an earlier test
        // cannot satisfy this.
        AppHost.await(() -> Utils.isKeyBoardAvailable() && ApplicationContext.getInstance().getDevice().getProtocolVersion() != null);
        profile = new KeyMappingProfile();
        // The codes 950350 and 030000 are the project and protocol parts of the stub's edition.
        profile.init(0, "P" + ++count, 1, 2400, 1080, "950350", "030000", 1, "brand", new ArrayList<>());
        ApplicationContext.getInstance().getKeyMappingProfileManager().addProfile(profile);
        ApplicationContext.getInstance().getKeyMappingProfileManager().setCurrentProfile(profile.getId());
    }

    // Every root view added through the application's WindowManager, which is where the app places
    // its overlays.
    static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    // Searches each window depth-first and returns the first match, or null when no window holds
    // one; the tests use null to prove a window was removed.
    public static <T extends View> T window(Class<T> type) {
        for (View v : windows()) {
            List<T> found = find(v, type);
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        return null;
    }

    // Adds v itself when it matches and then recurses into its children in order, so the result is
    // in pre-order.
    static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        // Checking instanceof in the loop condition ends the loop at once for plain views, which
        // have no children.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) v).getChildAt(i), type));
        }
        return found;
    }

    // Sends a down event at (x, y), one move by (dx, dy) and an up event at the end point, all at
    // time 0. dx = dy = 0 is a tap; anything else is a drag. Idling afterwards runs whatever the
    // gesture posted.
    static void touch(View v, float x, float y, float dx, float dy) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        AppHost.idle();
    }

    static View cell(View menu, int cell, int cells) {
        // Taps the middle of one of `cells` equal-width cells, at y = 5. For example, cell 2 of 7
        // in a menu 700 px wide is tapped at x = 2.5 * 700 / 7 = 250. The menu therefore needs a
        // layout-params width in pixels.
        touch(menu, (cell + 0.5f) * menu.getLayoutParams().width / cells, 5, 0, 0);
        return menu;
    }

    /** The profile menu is rebuilt when the device reports its edition again, so it is looked up each time. */
    private static View menu(KeySettingLayout layout, int cell) {
        // Cells used in this class: 0 selects a profile, 1 creates one, 2 saves, 3 opens the game
        // list, 4 deletes and 5 opens the game view.
        return cell(find(layout, KeyMapSettingMenu.class).get(0), cell, 7);
    }

    static void item(View root, int listId, int position) {
        // listId 0 means the first ListView under root; any other value is looked up by id.
        // performItemClick is given no view and uses the position as the id.
        ListView list = listId == 0 ? find(root, ListView.class).get(0) : root.findViewById(listId);
        list.performItemClick(null, position, position);
        AppHost.idle();
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        AppHost.idle();
    }

    private KeySettingLayout open() {
        Activity activity = ActivityManager.getInstance().getActivity();
        // 0 means the editor was shown. The layout fills in its keys later, so open() waits until
        // the number of key views equals `keys`.
        assertEquals(0, Utils.showSettingView(activity, activity, profile));
        KeySettingLayout layout = window(KeySettingLayout.class);
        AppHost.await(() -> layout.getKeyViewList().size() == keys);
        return layout;
    }

    private KeyView press(KeySettingLayout layout, int code) {
        // Command 03 with payload 0 0 code imitates a key pressed on the device. The editor adds
        // the key in reply, so the helper waits for its view.
        device.send(0x03, 0, 0, code);
        AppHost.await(() -> key(layout, code) != null);
        return key(layout, code);
    }

    private static KeyView key(KeySettingLayout layout, long code) {
        // A linear search by mapping code that gives null when the key is absent, which the delete
        // check depends on.
        return layout.getKeyViewList().stream().filter(k -> k.getKeyMapping().getCode() == code).findFirst().orElse(null);
    }

    /** A key pressed on the device appears at the centre and follows a drag without opening its settings. */
    @Test
    public void pressedKeyAddsKeyViewThatCanBeDragged() {
        KeySettingLayout layout = open();
        KeyView key = press(layout, 1);
        assertEquals("A", key.getKeyMapping().getName());
        Point before = key.getPoint();
        // A drag of (100, 50) moves the key by exactly that amount; since it is not a tap, no
        // settings window opens.
        touch(key, 5, 5, 100, 50);
        assertEquals(new Point(before.x + 100, before.y + 50), key.getPoint());
        assertNull(window(KeySettingView.class));
        // A straight vertical drag is no tap either.
        touch(key, 5, 5, 0, 100);
        // Offsets add up across drags: 100 across and 50 + 100 = 150 down from the starting point.
        assertEquals(new Point(before.x + 100, before.y + 150), key.getPoint());
        assertNull(window(KeySettingView.class));
    }

    /** A tap opens the key's settings: a rocker type with radius and sensitivity, copied onto the next key pressed (or not, once the prompt is closed), then deleted. */
    @Test
    public void keySettingsConvertCopyAndDelete() {
        KeySettingLayout layout = open();
        KeyView a = press(layout, 1);
        touch(a, 5, 5, 0, 0);
        KeySettingView settings = window(KeySettingView.class);
        // Item 1 of the settings list sets the rocker type. Clicking the second ImageView of every
        // progress bar once should give radius 151 and sensitivity 4, as asserted below.
        item(settings, R.id.lv_setting, 1);
        for (ProgressBarSettingView bar : find(settings, ProgressBarSettingView.class)) {
            find(bar, ImageView.class).get(1).performClick();
        }
        click(settings, R.id.tv_confirm);
        KeyMapping mapping = a.getKeyMapping();
        assertEquals("2 151 4", mapping.getType() + " " + mapping.getRadius() + " " + mapping.getSensitivity());

        touch(a, 5, 5, 0, 0);
        // Confirm-and-copy shows the add-key prompt. The next key pressed on the device, code 2
        // named B, takes the copied type, radius and sensitivity, and the prompt goes away.
        click(window(KeySettingView.class), R.id.tv_confirm_and_copy);
        assertTrue(window(AddKeyPromptView.class).isShown());
        mapping = press(layout, 2).getKeyMapping();
        assertEquals("B 2 151 4", mapping.getName() + " " + mapping.getType() + " " + mapping.getRadius() + " " + mapping.getSensitivity());
        assertNull(window(AddKeyPromptView.class));
        touch(a, 5, 5, 0, 0);
        click(window(KeySettingView.class), R.id.tv_confirm_and_copy);
        // Clicking the prompt's second ImageView closes it without a copy, so key 4 pressed
        // afterwards keeps type 1.
        find(window(AddKeyPromptView.class), ImageView.class).get(1).performClick();
        assertEquals(1, press(layout, 4).getKeyMapping().getType());

        touch(a, 5, 5, 0, 0);
        settings = window(KeySettingView.class);
        // Item 4 marks the key for deletion when confirmed. Key 1 disappears, while key 2, which
        // only holds a copy of its settings, stays.
        item(settings, R.id.lv_setting, 4);
        click(settings, R.id.tv_confirm);
        assertNull(key(layout, 1));
        assertNotNull(key(layout, 2));
    }

    /** A macro made on a key: two steps, a termination key pressed on the device (its prompt can be closed), loop trigger; saved on confirm. */
    @Test
    public void macroDefinitionStepsTerminationKeyAndTriggerMode() {
        KeySettingLayout layout = open();
        KeyView a = press(layout, 1);
        touch(a, 5, 5, 0, 0);
        KeySettingView settings = window(KeySettingView.class);
        // Item 3 selects the macro type, whose settings show a text matching the edit_macro
        // string; the text is found by that string and clicked.
        item(settings, R.id.lv_setting, 3);
        String edit = settings.getContext().getString(R.string.edit_macro);
        find(settings, TextView.class).stream().filter(t -> t.getText().toString().equals(edit)).findFirst().get().performClick();
        MacroDefinitionSettingLayout macro = window(MacroDefinitionSettingLayout.class);
        assertNull(window(KeySettingView.class));
        View menu = find(macro, MacroDefinitionSettingMenu.class).get(0);
        // The macro menu has five cells. Cell 0 adds a step, so two taps give two KeyViews; 1 asks
        // for the termination key; 2 opens the trigger list; 4 confirms and closes the macro
        // editor.
        cell(menu, 0, 5);
        cell(menu, 0, 5);
        assertEquals(2, find(macro, KeyView.class).size());
        cell(menu, 1, 5);
        // The first termination prompt is closed without a key. The second is answered by device
        // key 2, which removes the prompt.
        find(window(AddKeyPromptView.class), ImageView.class).get(1).performClick();
        assertNull(window(AddKeyPromptView.class));
        cell(menu, 1, 5);
        device.send(0x03, 0, 0, 2);
        AppHost.await(() -> window(AddKeyPromptView.class) == null);
        cell(menu, 2, 5);
        item(menu, 0, 2);
        cell(menu, 4, 5);
        assertNull(window(MacroDefinitionSettingLayout.class));

        click(window(KeySettingView.class), R.id.tv_confirm);
        MacroDefinition definition = ApplicationContext.getInstance().getMacroDefinition(1);
        // Two steps, end key 2 from the device press and touch type 2 from trigger position 2.
        assertEquals("2 2 2", definition.getButtons().size() + " " + definition.getEndKeyData() + " " + definition.getTouchType());
        assertEquals(7, key(layout, 1).getKeyMapping().getType());
        assertEquals(2, key(layout, 1).getOrder());
    }

    private void withKeys() {
        // Stores putKeys' mappings in the profile and the database before open(), so the editor
        // lays out six keys.
        KeyMappingProfileManagerTest.putKeys(profile);
        ApplicationContext.getInstance().getKeyMappingProfileManager().updateProfile(profile);
        keys = 6;
    }

    /** Menu: save keeps each key (the wheel too) and sends screen size, each mapping, the macro's keys and the end; new, delete, select. */
    @Test
    public void profileMenuSavesCreatesDeletesAndSelects() {
        withKeys();
        KeySettingLayout layout = open();
        // the editor is used in landscape; in portrait the save box hides its confirm button
        RuntimeEnvironment.setQualifiers("+land");
        menu(layout, 2);
        // Saving sends the screen size (02), the mappings (0D) and the macro keys (2D, 2E), ending
        // with command 1D. The stub stores 1D but never answers it, so the test waits for 1D and
        // then expects the others to be there.
        click(window(SaveProfileMessageBox.class), R.id.btn_determine);
        AppHost.await(() -> !device.stored(0x1D).isEmpty());
        assertEquals("1 5 2 1", device.stored(0x02).size() + " " + device.stored(0x0D).size() + " "
                + device.stored(0x2D).size() + " " + device.stored(0x2E).size());
        // Byte 1 of the end frame is 5, the same as the number of 0D mapping frames.
        assertEquals(5, device.stored(0x1D).get(0)[1]);
        // Code 668 is the wheel key; saving keeps it in the profile under the name Wheel.
        assertTrue(profile.getKeyMappings().stream().anyMatch(k -> k.getCode() == 668 && "Wheel".equals(k.getName())));

        menu(layout, 1);
        EditProfileNameView name = window(EditProfileNameView.class);
        find(name, EditText.class).get(0).setText("New");
        click(name, R.id.btn_determine);
        // Keys are laid out 200 ms after a profile is set, from the profile set last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        KeyMappingProfileManager manager = ApplicationContext.getInstance().getKeyMappingProfileManager();
        assertNotNull(manager.getProfile("New"));
        // The new profile holds no keys, so the layout empties.
        assertTrue(layout.getKeyViewList().isEmpty());

        menu(layout, 4);
        click(window(MessageBox.class), R.id.btn_determine);
        assertNull(manager.getProfile("New"));
        // Deleting the current profile New brings back a profile with six keys, and the layout
        // shows them again.
        AppHost.await(() -> layout.getKeyViewList().size() == 6);

        // Position 0 of the profile list becomes current. Whatever keys that profile holds are
        // laid out, and the await matches their count.
        item(menu(layout, 0), 0, 0);
        assertNotEquals(profile.getName(), manager.getCurrentProfile().getName());
        AppHost.await(() -> layout.getKeyViewList().size() == manager.getCurrentProfile().getKeyMappings().size());
    }

    private GameSettingView games(KeySettingLayout layout) {
        // The game list is filled from the server later. The menu is therefore reopened, and each
        // empty dialog cancelled, until the list has entries.
        AppHost.await(() -> {
            menu(layout, 3);
            GameSettingView games = window(GameSettingView.class);
            if (((ListView) games.findViewById(R.id.lv_setting)).getCount() > 0) {
                return true;
            }
            click(games, R.id.btn_cancel);
            return false;
        });
        return window(GameSettingView.class);
    }

    /** Upload or bind: a user binds the profile to a game; an operator (type 6) uploads it as the game's default. */
    @Test
    public void bindsProfileToGameAndOperatorUploadsDefault() {
        KeySettingLayout layout = open();
        GameSettingView games = games(layout);
        item(games, R.id.lv_setting, 1);
        click(games, R.id.btn_determine);
        KeyMappingProfileManager manager = ApplicationContext.getInstance().getKeyMappingProfileManager();
        // Position 1 binds the profile to game 2. The binding is stored later, so the test waits
        // for gameId 2 in the manager.
        AppHost.await(() -> manager.getById(profile.getId()).getGameId() == 2);

        AppHost.login("13800000066", 6);
        games = games(layout);
        item(games, R.id.lv_setting, 2);
        click(games, R.id.btn_determine);
        String uploaded = RuntimeEnvironment.getApplication().getString(R.string.upload_successful);
        // The upload is confirmed first by the upload_successful toast and then by asking the
        // server for its defaults, which must name this profile for game 3.
        AppHost.await(() -> uploaded.equals(ShadowToast.getTextOfLatestToast()));
        List<ConfigurationDefault> defaults = RetrofitClient.getInstance().getApi().getConfigurationDefault(470, 320, 1).blockingFirst().getData();
        assertEquals(profile.getName(), defaults.stream().filter(d -> d.getGameId() == 3).findFirst().get().getName());
        // Uploading as an operator leaves the local profile's isDefault at 0.
        assertEquals(0, manager.getById(profile.getId()).getIsDefault());
    }

    /** Open leaves the editor for the game: normal mode, and the profile's keys shown where they are, without taking touches. */
    @Test
    public void openShowsProfileKeysDisplayOnly() {
        withKeys();
        KeySettingLayout layout = open();
        menu(layout, 5);
        assertNull(window(KeySettingLayout.class));
        // mode() is the last mode command (01) the stub received; opening the game view leaves 0
        // there.
        assertEquals(0, device.mode());
        KeyDisplayLayout display = window(KeyDisplayLayout.class);
        // FLAG_NOT_TOUCHABLE lets touches pass through the display window to the game underneath.
        assertTrue((((WindowManager.LayoutParams) display.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        List<KeyDisplayView> shown = find(display, KeyDisplayView.class);
        assertEquals(6, shown.size());
        View a = shown.get(0);
        // The first shown key's centre, taken from its bounds, must be (100, 200), so the key sits
        // where the profile places it and is not moved to the centre.
        assertEquals(new Point(100, 200), new Point(a.getLeft() + a.getWidth() / 2, a.getTop() + a.getHeight() / 2));
    }
}
