/*
 * Robolectric tests for the macro tab. They cover creating, renaming, filtering and deleting
 * profiles, editing a profile in the overlay editor, recording sub-actions from the device, and
 * sending a profile to the device. StubDevice shadows Bluetooth, so the tests can push report
 * frames into the app and read back the frames it writes. open() must run first in each test
 * because it sets the main and device fields that the helpers use; edit() builds on it with a new
 * profile opened in the editor, and confirm() closes the editor and reads the stored profile back.
 * Views are searched across every window, since the editor, menus and dialogs are not in the
 * activity's window.
 */
package com.talneno.gameplatform.fragment;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.primitives.Bytes;
import com.talneno.gameplatform.AppHost;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.activity.MacroNameActivity;
import com.talneno.gameplatform.manager.ModeManager;
import com.talneno.gameplatform.activity.MainActivity;
import com.talneno.gameplatform.entity.*;
import com.talneno.gameplatform.service.KeyBoardService;
import com.talneno.gameplatform.view.DoubleSlideSeekBar;
import com.talneno.gameplatform.view.config.macro.ExchangeRockerView;
import com.talneno.keyboardsetter.R;
import com.talneno.stub.StubDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StubDevice.Gatt.class, StubDevice.Adapter.class})
public class MacroFragmentTest {
    // Controller of the running MainActivity, set by open().
    private ActivityController<MainActivity> main;
    // Stubbed Bluetooth device: send() pushes frames to the app, and stored() and mode() read what
    // the app wrote to it.
    private StubDevice device;
    // Count of onKeyBoardTestMode calls received by the proxy listener; press() waits on it.
    private final AtomicInteger reports = new AtomicInteger();

    /** MainActivity with the device connected and known, on the macro tab. */
    private void open() {
        // The device is set up before the activity starts, and the wait below holds until the app
        // has read its appearance value of 1.
        device = StubDevice.bluetooth();
        device.appearance = 1;
        main = AppHost.startMain();
        AppHost.await(() -> ApplicationContext.getInstance().getDevice().getPhysicalAppearance() == 1);
        // Counts the test-mode reports the service hands on, as KeyBoardSetter hears them.
        ApplicationContext.getInstance().getKeyBoardService().addListener((KeyBoardService.KeyBoardServiceListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{KeyBoardService.KeyBoardServiceListener.class}, (proxy, method, args) -> switch (method.getName()) {
                    // hashCode and equals are answered so the service can keep and compare the
                    // listener; equality is identity.
                    case "hashCode" -> 0;
                    case "equals" -> proxy == args[0];
                    // Each test-mode report adds one; any other method returns null, which suits
                    // void methods.
                    case "onKeyBoardTestMode" -> reports.incrementAndGet();
                    default -> null;
                }));
        ((ViewGroup) main.get().findViewById(R.id.nav_view)).getChildAt(1).performClick();
        // Bar index 1 is the macro tab; idling lets the tab load its list.
        AppHost.idle();
    }

    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void click(int id) {
        tap(main.get().findViewById(id));
    }

    /** Back from another screen: the tab reloads its list. */
    private void resume() {
        // Pausing and resuming makes the tab reload, so a profile added or renamed on another
        // screen appears.
        main.pause().resume();
        AppHost.idle();
    }

    private View row(int position) {
        RecyclerView list = main.get().findViewById(R.id.rv_macro);
        // Binds a fresh view holder for the position instead of reading laid-out children, so any
        // row can be read whether or not the list has laid it out; clicks on the returned view run
        // the adapter's listeners for that position.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) main.get().findViewById(R.id.rv_macro)).getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** Names the profile on the MacroNameActivity just started; true when the screen closes. */
    private static boolean name(String name) {
        // Takes the last intent the app started, so the naming screen must come from the preceding
        // click and must not have been taken already.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MacroNameActivity screen = Robolectric.buildActivity(MacroNameActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_configuration_name)).setText(name);
        screen.findViewById(R.id.tv_save).performClick();
        // A rejected name, such as a duplicate, leaves the screen open and returns false.
        return screen.isFinishing();
    }

    /** Views of this type (and text) in every window, the newest window first. */
    private static <T extends View> List<T> find(Class<T> type, String text) {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
        List<T> found = new ArrayList<>();
        // Newest window first, so get(0) on the result picks the match in the topmost popup.
        for (View root : Lists.reverse(windows.getViews())) {
            List<View> queue = new ArrayList<>(List.of(root));
            // Breadth-first: children are appended to the queue while the index loop is still
            // reaching them.
            for (int i = 0; i < queue.size(); i++) {
                View view = queue.get(i);
                // Matching by text casts to TextView, so a text is only given together with a
                // TextView type.
                if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
                    found.add(type.cast(view));
                }
                for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
                    queue.add(((ViewGroup) view).getChildAt(c));
                }
            }
        }
        return found;
    }

    private static View id(int id) {
        // Throws NoSuchElementException when no window holds a view with this id.
        return find(View.class, null).stream().filter(v -> v.getId() == id).findFirst().get();
    }

    private static void tap(View view) {
        view.performClick();
        // Idles so the work posted by the click runs before the next step.
        AppHost.idle();
    }

    private static void tap(String text) {
        tap(find(TextView.class, text).get(0));
    }

    /** The device reports these key bytes held, then released (test-mode frames). */
    private void press(int low, int high) {
        for (int[] keys : new int[][]{{low, high}, {0, 0}}) {
            // The count is read before sending, so a report for this frame cannot be missed or
            // mistaken for an earlier one.
            int seen = reports.get();
            device.send(7, 128, 128, 128, 128, keys[0], keys[1], 0, 0, 0, 0);
            // Each frame waits until the app has handed on its report, so the held and released
            // frames arrive in order.
            AppHost.await(() -> reports.get() > seen);
        }
    }

    /** Drags a range bar laid out 408 px wide from one x to another: each 4 px is one step. */
    private static void drag(DoubleSlideSeekBar bar, int from, int to) {
        // Measured at exactly 408 by 100, so positions map to steps: a drag from 0 to 100 px moves
        // 100 / 4 = 25 steps, which the tests read back as a left minimum of 25.
        bar.measure(View.MeasureSpec.makeMeasureSpec(408, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        for (int[] event : new int[][]{{ACTION_DOWN, from}, {ACTION_MOVE, to}, {ACTION_UP, to}}) {
            bar.onTouchEvent(MotionEvent.obtain(0, 0, event[0], event[1], 0, 0));
        }
    }

    private static void menu(int position) {
        // Clicks the item at this position in the first ListView of the newest windows, which
        // switches the editor's page.
        find(ListView.class, null).get(0).performItemClick(null, position, position);
        AppHost.idle();
    }

    /** A new profile from the add button, opened in the editor overlay; the device goes to macro mode. */
    private MacroProfile edit(String name) {
        open();
        click(R.id.ll_add_macro);
        name(name);
        resume();
        // The editor is an overlay, so drawing over other apps is granted before the row opens it.
        ShadowSettings.setCanDrawOverlays(true);
        row(0).performClick();
        AppHost.idle();
        // Opening the editor puts the device in mode 0x10; confirm() expects mode 0 afterwards.
        assertEquals(0x10, device.mode());
        press(1, 0); // A becomes the macro key
        return ApplicationContext.getInstance().getMacroProfileManager().getProfile(name);
    }

    private MacroProfile confirm(MacroProfile edited) {
        // Confirming closes the editor and returns the device to mode 0; the profile is then read
        // again by row id.
        tap(id(R.id.tv_confirm));
        assertEquals(0, device.mode());
        return ApplicationContext.getInstance().getMacroProfileManager().getProfileById(edited.getRowId());
    }

    @Test
    public void profilesAreAddedRenamedFilteredByPlatformAndDeleted() {
        open();
        click(R.id.ll_add_macro);
        assertTrue(name("Race"));
        click(R.id.ll_add_macro);
        // A second profile with the same name is refused, and a toast says so.
        assertFalse(name("Race"));
        assertEquals(s(R.string.name_repetition), ShadowToast.getTextOfLatestToast());
        resume();
        assertEquals("Race", names().get(0));

        // Deleting in edit mode with no row selected only shows a toast.
        click(R.id.tv_macro_edit);
        click(R.id.tv_macro_delete);
        assertEquals(s(R.string.error_select_configuration_delete), ShadowToast.getTextOfLatestToast());
        row(0).performClick();
        click(R.id.tv_macro_rename);
        assertTrue(name("Rally"));
        resume();
        assertEquals("Rally", names().get(0));

        // The device offers platforms 1 to 3 and a new profile takes them all.
        click(R.id.tv_switch);
        tap(find(TextView.class, "Switch").get(0));
        assertTrue(names().contains("Rally"));
        click(R.id.tv_switch);
        tap(find(TextView.class, "iOS").get(0));
        // No profile matches iOS, so the list is empty and the switch label names the filter.
        assertEquals(List.of(), names());
        assertEquals("iOS/" + s(R.string.switching), ((TextView) main.get().findViewById(R.id.tv_switch)).getText().toString());
        click(R.id.tv_switch);
        tap(find(TextView.class, s(R.string.all)).get(0));

        click(R.id.tv_macro_edit);
        row(0).performClick();
        click(R.id.tv_macro_delete);
        // Deletion only happens after the dialog is confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertFalse(names().contains("Rally"));
        assertNull(ApplicationContext.getInstance().getMacroProfileManager().getProfile("Rally"));
    }

    @Test
    public void editorTabsEditTheProfileAndConfirmStoresIt() {
        MacroProfile profile = edit("Edit");
        press(2, 0); // B, then X: the sub-actions
        press(4, 0);
        tap(s(R.string.preservation));
        // The page at menu position 1 takes the next key as a turbo: the Y press is stored as
        // turbo 163.
        menu(1);
        press(8, 0); // Y bursts at rate 5
        // Progress 4 is stored as speed 5, one above the bar's value.
        find(SeekBar.class, null).get(0).setProgress(4);
        tap(s(R.string.preservation));
        menu(2);
        // The range bar on page 2: the 25-step drag sets the trigger's left minimum to 25.
        drag(find(DoubleSlideSeekBar.class, null).get(0), 0, 100);
        menu(4);
        // The second ImageView inside an ExchangeRockerView; after tapping it, crossLeft is stored
        // as true.
        tap(find(ImageView.class, null).stream().filter(v -> v.getParent().getParent() instanceof ExchangeRockerView).skip(1).findFirst().get());
        menu(5);
        press(8, 0); // Y plays L1
        // On page 5, Y is mapped to the key in the high byte, and 0x10 is stored as 164.
        press(0, 0x10);
        menu(6);
        tap("Switch");
        // Page 2 for Switch; the stored map keeps page 1 for the other platforms, 1 and 3.
        tap("2");
        tap(s(R.string.preservation));
        menu(7);
        // The bar on page 7 at 40 is stored as leftVibration 40.
        find(SeekBar.class, null).get(0).setProgress(40);

        // The rocker page's tabs switch to 3D, which has no linear settings, and back.
        menu(3);
        tap(s(R.string.three_dimensional));
        assertTrue(find(TextView.class, s(R.string.more_mode)).isEmpty());
        tap(s(R.string.linear));
        // A mode is added, selected, updated, taken from the mode row and deleted again.
        tap(s(R.string.more_mode));
        tap(s(R.string.add));
        find(EditText.class, null).get(0).setText("Mine");
        tap(id(R.id.btn_determine));
        menu(3);
        drag(find(DoubleSlideSeekBar.class, null).get(0), 0, 100);
        tap(s(R.string.preservation));
        tap(find(ImageView.class, null).get(0));
        tap("Mine");
        tap(s(R.string.more_mode));
        menu(3);
        tap(s(R.string.delete));
        // After the delete the manager holds 3 modes, yet the stored profile below still carries
        // Mine and its left minimum of 25.
        assertEquals(3, ApplicationContext.getInstance().getModeManager().getMode().size());

        MacroProfile stored = confirm(profile);
        MacroKey key = stored.getMacros().get(0);
        // Key values follow the pressed bits: low-byte bits 1, 2, 4 and 8 become 160 to 163, and
        // high-byte bit 0x10 becomes 164.
        assertEquals(160, key.getValue());
        assertEquals(161, key.getChildKeys().get(0).getValue()[0]);
        assertEquals(162, key.getChildKeys().get(1).getValue()[0]);
        assertEquals(163, stored.getTurbos().get(0).getValue());
        assertEquals(5, stored.getTurbos().get(0).getSpeed());
        assertEquals(25, stored.getTrigger().getLeftMin());
        assertTrue(stored.getExchangeRocker().isCrossLeft());
        assertEquals(164, stored.getKeyMappings().get(0).getValue());
        assertEquals(Map.of(1, 1, 2, 2, 3, 1), stored.getPlatformPage());
        assertEquals(40, stored.getLeftVibration());
        assertEquals("Mine", stored.getRocker().getLinear().getName());
        assertEquals(25, stored.getRocker().getLinear().getLeftMin());
    }

    /** In the mode box, a mode added after another keeps the values set for it. */
    @Test
    public void eachAddedModeKeepsTheValuesSetForIt() {
        edit("Modes");
        menu(3);
        tap(s(R.string.more_mode));
        tap(s(R.string.add));
        find(EditText.class, null).get(0).setText("First");
        tap(id(R.id.btn_determine));
        // The drag comes before Second is added, and the check reads Second's left minimum back as
        // 25.
        drag(find(DoubleSlideSeekBar.class, null).get(0), 0, 100);
        tap(s(R.string.add));
        find(EditText.class, null).get(0).setText("Second");
        tap(id(R.id.btn_determine));
        ModeManager modes = ApplicationContext.getInstance().getModeManager();
        assertEquals(25, modes.getMode(null, "Second").getRockerLinear().getLeftMin());
        // The mode manager outlives the test, so the other tests' mode counts stay as they expect.
        modes.deleteMode(modes.getMode(null, "First"));
        modes.deleteMode(modes.getMode(null, "Second"));
    }

    @Test
    public void recordedReportsBecomeTheMacrosSubActionsInTheirOrder() {
        MacroProfile profile = edit("Record");
        tap(s(R.string.record_macro));
        tap(id(R.id.tv_start_recording));
        tap(id(R.id.tv_stop_recording));
        // After start and stop, the device holds one frame of id 0x46 and a 0x47 frame whose first
        // byte is 1.
        assertEquals(1, device.stored(0x46).size());
        assertEquals(1, device.stored(0x47).get(0)[0]);
        // Steps arrive with index 1 first: after the id come the index, keep time and interval as
        // high and low bytes, then keys. The frame with index 0 has keep 1 * 256 + 44 = 300 and
        // interval 20, so it becomes the first step.
        device.send(0x48, 1, 0, 200, 0, 50, 162);
        device.send(0x48, 0, 1, 44, 0, 20, 161, 163);
        // After frame 0x49 the recording controls close; the wait holds until the stop button has
        // gone.
        device.send(0x49);
        AppHost.await(() -> find(View.class, null).stream().noneMatch(v -> v.getId() == R.id.tv_stop_recording));
        tap(s(R.string.preservation));

        List<MacroChildKey> steps = confirm(profile).getMacros().get(0).getChildKeys();
        assertArrayEquals(new int[]{161, 163}, steps.get(0).getValue());
        assertEquals(300, steps.get(0).getKeepTime());
        assertEquals(20, steps.get(0).getIntervalTime());
        assertArrayEquals(new int[]{162}, steps.get(1).getValue());
        assertEquals(50, steps.get(1).getIntervalTime());
    }

    /** The payloads of the frames with this id the device took in the last profile, as unsigned bytes. */
    private String sent(int id) {
        List<List<Integer>> frames = new ArrayList<>();
        for (byte[] payload : device.stored(id)) {
            // Masks each signed byte to 0..255, so 160 prints as 160 rather than -96.
            frames.add(Bytes.asList(payload).stream().map(b -> b & 0xFF).collect(Collectors.toList()));
        }
        return frames.toString();
    }

    @Test
    public void usingAProfileSendsItPieceByPieceAndEndsIt() {
        open();
        // Added straight to the manager and picked up by resume(), so row 0 is this profile.
        ApplicationContext.getInstance().getMacroProfileManager().addProfile(JSON.parseObject("{name:'Use',deviceType:1,"
                + "platformPage:{2:1},macros:[{value:160,childKeys:[{value:[161],keepTime:300,intervalTime:20},{value:[162]}]}],"
                + "turbos:[{value:163,speed:5}],trigger:{leftMin:10},exchangeRocker:{crossLeft:true},keyMappings:[{key:164,value:165}],"
                + "leftVibration:40,rocker:{linear:{rightMax:80,exchangeLy:true}}}", MacroProfile.class));
        resume();

        row(0).findViewById(R.id.tv_use).performClick();
        // The wait ends on the single 0x34 frame, and the other frames are checked only after it.
        AppHost.await(() -> device.stored(0x34).size() == 1);
        assertEquals("[[1, 2]]", sent(0x36));
        assertEquals("[[163, 0, 5]]", sent(0x37));
        assertEquals("[[10, 100, 0, 100]]", sent(0x39));
        // One frame per sub-action: key 160, the step index 0 or 1, keep time in two bytes (300 as
        // 1, 44; the unset keep as 0, 100), interval (20 as 0, 20), then the step's keys.
        assertEquals("[[160, 1, 0, 1, 44, 0, 20, 161], [160, 1, 1, 0, 100, 0, 0, 162]]", sent(0x3A));
        // The exchange goes both ways before the profile's own remaps.
        assertEquals("[[208, 224], [224, 208], [164, 165]]", sent(0x3D));
        assertEquals("[[40, 100]]", sent(0x35));
        assertEquals("[[0, 100, 0, 1, 0, 80, 0, 0]]", sent(0x3E));
    }
}
