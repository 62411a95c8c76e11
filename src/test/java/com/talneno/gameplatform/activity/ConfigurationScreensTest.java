/*
 * Robolectric tests that drive the configuration list, naming, default-download and
 * post-publishing screens against StubServer and a StubDevice. Each test calls start(), which
 * waits until the app reports a connected keyboard of type 1, logs any user out and creates local
 * profiles through ConfigurationNameActivity. The type and tap helpers idle the main looper after
 * each action, so the next assertion sees what that action posted. rows() and names() read only
 * the RecyclerView children that have been laid out, so what they see depends on the screen height
 * the h2000dp qualifier sets. Work that waits on the server goes through AppHost.await instead of
 * a single check.
 */
package com.talneno.gameplatform.activity;

import static org.junit.Assert.*;
import static com.talneno.keyboardsetter.R.id.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.talneno.gameplatform.AppHost;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.adapter.PictureGridAdapter;
import com.talneno.gameplatform.entity.Post;
import com.talneno.gameplatform.http.APIService;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.gameplatform.key.KeyMappingProfileManager;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;
import com.talneno.stub.StubDevice;
import com.talneno.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

/** ConfigurationActivity, -NameActivity, -DefaultActivity and -ReleaseActivity against the server and device stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = {StubDevice.Gatt.class, StubDevice.Adapter.class})
public class ConfigurationScreensTest {

    // Calls the server directly to seed cloud data and to read back what the screens stored,
    // without going through any screen.
    private final APIService api = RetrofitClient.getInstance().getApi();

    // Each call goes back to the application singleton, so it sees profiles that screens have just
    // created, renamed or downloaded.
    private static KeyMappingProfileManager profiles() {
        return ApplicationContext.getInstance().getKeyMappingProfileManager();
    }

    /** The app with the device connected and known, nobody logged in (the database outlives a test), and profiles named on ConfigurationNameActivity. */
    private static StubDevice start(String... names) {
        // The device is created before the main screen starts, and the wait below blocks until the
        // app reports it as an available keyboard of type 1.
        StubDevice device = StubDevice.bluetooth();
        AppHost.startMain();
        AppHost.await(() -> Utils.isKeyBoardAvailable() && ApplicationContext.getInstance().getDevice().getType() == 1);
        // Tests that need a user call AppHost.login after this, so every test begins logged out
        // whatever an earlier test left behind.
        ApplicationContext.getInstance().getUserManager().deleteCurrentUser();
        for (String name : names) {
            ConfigurationNameActivity screen = Robolectric.buildActivity(ConfigurationNameActivity.class).setup().get();
            type(screen, et_configuration_name, name);
            tap(screen, tv_save);
            // The naming screen finishes only when it accepts a name; the rename test shows it
            // staying open on an empty or taken name, so this confirms each profile was created.
            assertTrue(screen.isFinishing());
        }
        return device;
    }

    // The "resId" extra sets the screen's mode. With configuration_cloud_synchronization the list
    // offers edit, upload, download and delete. With configuration_choice, tapping a row finishes
    // the screen and returns that profile as JSON in "value".
    private static ActivityController<ConfigurationActivity> configurations(int resId) {
        return Robolectric.buildActivity(ConfigurationActivity.class, new Intent().putExtra("resId", resId)).setup();
    }

    /** As JavascriptInterface opens it for qmacro://community/publishConfig. */
    private static ConfigurationReleaseActivity release(String query) {
        // The extra is a JSON object whose "uri" holds the whole link, so every parameter (isEdit,
        // postId, territoryId, detail) travels in the query string.
        Intent intent = new Intent().putExtra("json_key", JSON.toJSONString(Map.of("uri", "qmacro://community/publishConfig?" + query)));
        return Robolectric.buildActivity(ConfigurationReleaseActivity.class, intent).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        // Idling runs whatever the text change posted, such as a list filter, before the caller
        // asserts on it.
        AppHost.idle();
    }

    private static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    private static void tap(View view) {
        view.performClick();
        // The idle lets click handlers finish their posted work, including starting activities
        // that shadowOf(...).getNextStartedActivity() then reports.
        AppHost.idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void toast(int resId) {
        // This waits instead of checking once, because upload, download and delete toasts only
        // appear after a server reply.
        AppHost.await(() -> ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(resId)));
    }

    /** The rows laid out, by the text of their name view. */
    private static Map<String, View> rows(Activity screen, int nameId) {
        // Pending layout passes have to run first, or getChildCount() below could still count the
        // rows from before a filter or list switch.
        AppHost.idle();
        Map<String, View> rows = new LinkedHashMap<>();
        RecyclerView list = screen.findViewById(rv_configuration);
        // Only rows actually laid out are children here. The LinkedHashMap keeps them in display
        // order; if two rows have the same name, the later view replaces the earlier one but keeps
        // the first position.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.put(text(list.getChildAt(i).findViewById(nameId)), list.getChildAt(i));
        }
        return rows;
    }

    private static Map<String, View> rows(Activity screen) {
        return rows(screen, tv_configuration_name);
    }

    private static List<String> names(Activity screen) {
        return new ArrayList<>(rows(screen).keySet());
    }

    /** In the cloud as ConfigurationActivity.upload() sends it. */
    private void cloud(String local, String name) {
        KeyMappingProfile profile = profiles().getProfile(local);
        // The body has the same three fields the upload sends. The profile's mapping goes under
        // the given cloud name, so cloud("Alpha", "Racing") puts Alpha's mapping in the cloud as
        // "Racing".
        String body = JSON.toJSONString(Map.of("name", name, "contentJSON", Utils.newKeyMappingProfile(profile), "produceProject", profile.getProject()));
        // blockingFirst waits for the server's reply, so the record exists before any screen asks
        // for the cloud list.
        api.addConfiguration(RequestBody.create(body, Constants.CONTENT_TYPE)).blockingFirst();
    }

    @Test
    public void browsesLocalAndCloudAndSearchesTheCloudByName() {
        start("Alpha", "Beta");
        AppHost.login("13800000011");
        cloud("Alpha", "Racing");
        cloud("Beta", "Shooter");
        ConfigurationActivity screen = configurations(R.string.configuration_cloud_synchronization).get();
        // containsAll rather than equals, because profiles from earlier tests can still be in the
        // local list.
        assertTrue(names(screen).containsAll(List.of("Alpha", "Beta")));
        // The local list filters as the text changes: "Be" leaves only Beta.
        type(screen, et_configuration_name, "Be");
        assertEquals(List.of("Beta"), names(screen));

        tap(screen, ll_configuration_cloud_sync);
        // The cloud list loads from the server, and it arrives without the earlier "Be" filter
        // applied, since neither Racing nor Shooter contains it.
        AppHost.await(() -> names(screen).equals(List.of("Racing", "Shooter")));
        type(screen, et_configuration_name, "Sho");
        AppHost.await(() -> names(screen).equals(List.of("Shooter")));
    }

    @Test
    public void renamesTheSelectedProfileAndRefusesAnEmptyOrTakenName() {
        start("Gold", "Silver");
        var controller = configurations(R.string.configuration_cloud_synchronization);
        ConfigurationActivity screen = controller.get();
        // Edit mode makes a row tap select it instead of acting on it, which enables the rename,
        // upload, download and delete actions used in these tests.
        tap(screen, tv_configuration_edit);
        tap(rows(screen).get("Gold"));
        tap(screen, tv_configuration_rename);
        // The rename intent the list started is built into a real naming screen, so the extras
        // that identify the profile reach it.
        ConfigurationNameActivity naming = Robolectric.buildActivity(ConfigurationNameActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // The three names run in order on one screen. "" is refused with the format toast and
        // "Silver" is refused as already taken, so the screen stays open for both. Only "Bronze"
        // is accepted and finishes the screen.
        for (String name : new String[]{"", "Silver", "Bronze"}) {
            type(naming, et_configuration_name, name);
            tap(naming, tv_save);
            assertEquals(name.equals("Bronze"), naming.isFinishing());
        }
        assertTrue(ShadowToast.showedToast(naming.getString(R.string.error_incorrect_configuration_name_format)));
        assertTrue(ShadowToast.showedToast(naming.getString(R.string.name_repetition)));
        // The naming screen reports the accepted rename with result code 1.
        assertEquals(1, shadowOf(naming).getResultCode());
        // Pausing and resuming makes the list reload from the profile manager, so the renamed row
        // appears in place of Gold.
        controller.pause().resume();
        assertTrue(names(screen).contains("Bronze") && !names(screen).contains("Gold"));
    }

    @Test
    public void uploadsDownloadsAndDeletesInTheCloud() {
        start("Delta");
        ConfigurationActivity screen = configurations(R.string.configuration_cloud_synchronization).get();
        tap(screen, tv_configuration_edit);
        tap(rows(screen).get("Delta"));
        tap(screen, tv_configuration_upload);
        // While nobody is logged in, upload is refused with the please-login toast.
        toast(R.string.error_please_login);
        AppHost.login("13800000012");
        tap(screen, tv_configuration_upload);
        toast(R.string.upload_successful);

        tap(screen, ll_configuration_cloud_sync);
        // The user was just created, so Delta is the only cloud entry.
        AppHost.await(() -> names(screen).equals(List.of("Delta")));
        tap(screen, tv_configuration_edit);
        tap(rows(screen).get("Delta"));
        tap(screen, tv_configuration_download);
        toast(R.string.download_successful);
        // Downloading into a list that already holds "Delta" makes a new local profile named
        // "Delta(1)", and that copy carries no configuration id.
        assertNull(profiles().getProfile("Delta(1)").getConfigurationId());

        tap(screen, tv_configuration_delete);
        // Delete asks for confirmation first, and the server entry is removed only after the
        // dialog's confirm button is pressed.
        ShadowDialog.getLatestDialog().findViewById(btn_confirm).performClick();
        toast(R.string.delete_successful);
        assertEquals(List.of(), names(screen));
        // Reading the server afterwards confirms the removal reached the cloud and not just the
        // list on screen.
        assertEquals(0, api.getConfiguration("").blockingFirst().getData().getList().size());
    }

    @Test
    public void pickingForAPostReturnsTheLocalOrCloudProfileAsJson() {
        start("Echo");
        AppHost.login("13800000013");
        cloud("Echo", "Racing");
        ConfigurationActivity local = configurations(R.string.configuration_choice).get();
        tap(rows(local).get("Echo"));
        assertTrue(local.isFinishing());
        // The result is the profile as JSON; parsing it back and comparing ids shows the local
        // profile itself was returned.
        KeyMappingProfile picked = Utils.jsonToProfile(shadowOf(local).getResultIntent().getStringExtra("value"));
        assertEquals(profiles().getProfile("Echo").getId(), picked.getId());

        ConfigurationActivity cloud = configurations(R.string.configuration_choice).get();
        // In choice mode, tapping this view switches the screen to the cloud list, which then
        // loads Racing from the server.
        tap(cloud, ll_configuration_choice_local);
        AppHost.await(() -> names(cloud).equals(List.of("Racing")));
        tap(rows(cloud).get("Racing"));
        // A cloud pick finishes only after a request, so the test waits for it.
        AppHost.await(cloud::isFinishing);
        picked = Utils.jsonToProfile(shadowOf(cloud).getResultIntent().getStringExtra("value"));
        // The returned profile has the name stored inside its content ("Echo"), not the cloud name
        // "Racing", and unlike a local pick it carries a configuration id.
        assertEquals("Echo", picked.getName());
        assertNotNull(picked.getConfigurationId());
    }

    private static View button(Activity screen, int id) {
        // Rows on the default screen are keyed by tv_configuration_default_name, and every button
        // lookup goes through the "Star Arena" row.
        return rows(screen, tv_configuration_default_name).get("Star Arena").findViewById(id);
    }

    @Test
    public void defaultsForThisScreenAreListedDownloadedUpdatedOpenedAndDeleted() {
        StubDevice device = start();
        ConfigurationDefaultActivity screen = Robolectric.buildActivity(ConfigurationDefaultActivity.class).setup().get();
        // The server's default list has three games in this fixed order.
        AppHost.await(() -> rows(screen, tv_configuration_default_name).keySet().toString().equals("[Star Arena, Road Rush, Block Quest]"));
        tap(button(screen, tv_configuration_default_download));
        AppHost.await(() -> button(screen, tv_configuration_default_open).getVisibility() == View.VISIBLE);
        // The id is kept so the update step below can show that the stored default is replaced in
        // place rather than added again.
        int id = profiles().getDefault(1, 1).getId();
        // made at 2400x1080, its key at 2000,800 scales to this 2000x320 screen by 0.8333 and 0.2963
        assertEquals(new Point(1666, 237), profiles().getDefault(1, 1).getButtons().get(0).getPointList().get(0));
        // Right after downloading, the local default matches the server, so no update is offered.
        assertEquals(View.GONE, button(screen, tv_configuration_default_update).getVisibility());

        // a newer default on the server: a fresh list offers the update
        AppHost.login("13800000021");
        // A second Star Arena default, with one button named "B", is posted directly to the
        // server.
        api.saveConfigurationDefault(RequestBody.create("{name:'Star Arena',gameId:1,produceType:1,width:2400,height:1080,contentJSON:"
                + "{name:'Star Arena',orientation:1,width:2400,height:1080,type:1,buttons:[{code:2,name:'B',attribute:1,centerX:900,centerY:500}]}}",
                Constants.CONTENT_TYPE)).blockingFirst();
        // A new screen fetches the list again; the screen already open is not used to check the
        // offer.
        ConfigurationDefaultActivity fresh = Robolectric.buildActivity(ConfigurationDefaultActivity.class).setup().get();
        AppHost.await(() -> rows(fresh, tv_configuration_default_name).containsKey("Star Arena"));
        tap(button(fresh, tv_configuration_default_update));
        AppHost.await(() -> button(fresh, tv_configuration_default_update).getVisibility() == View.GONE);
        // The id is unchanged and the first button is now "B", so updating overwrites the existing
        // default.
        assertEquals(id, profiles().getDefault(1, 1).getId());
        assertEquals("B", profiles().getDefault(1, 1).getButtons().get(0).getName());

        // open: the game starts and the mapping goes to the device
        ComponentName game = new ComponentName("com.example.stararena", "Main");
        // The package manager has to report a launcher activity for the game, or the open button
        // would have nothing to start.
        shadowOf(fresh.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(fresh.getPackageManager()).addIntentFilterForActivity(game, filter);
        tap(button(fresh, tv_configuration_default_open));
        assertEquals(game, shadowOf(fresh).getNextStartedActivity().getComponent());
        // Opening also writes one record under 0x0D to the device and leaves it in mode 0.
        assertEquals(1, device.stored(0x0D).size());
        assertEquals(0, device.mode());

        // Tapping tv_save switches the rows into delete mode, where the open button shows the
        // "delete" label and removes the default after confirmation.
        tap(fresh, tv_save);
        assertEquals(fresh.getString(R.string.delete), text(button(fresh, tv_configuration_default_open)));
        tap(button(fresh, tv_configuration_default_open));
        ShadowDialog.getLatestDialog().findViewById(btn_confirm).performClick();
        // Once the default is gone, the row offers download again, and the manager has no default
        // for these arguments.
        AppHost.await(() -> button(fresh, tv_configuration_default_download).getVisibility() == View.VISIBLE);
        assertNull(profiles().getDefault(1, 1));
    }

    private static PictureGridAdapter pictures(Activity screen) {
        return (PictureGridAdapter) ((GridView) screen.findViewById(gv_configuration_picture)).getAdapter();
    }

    /** The album returns a file of this name through a content Uri. */
    private static void pick(Activity screen, String name) throws IOException {
        // The first grid cell holds the add tile; tapping it starts the album pick that
        // receiveResult answers below.
        tap(((GridView) screen.findViewById(gv_configuration_picture)).getChildAt(0).findViewById(iv_file_add));
        File file = new File(Files.createTempDirectory("album").toFile(), name);
        // The file's content is its own name, so the test can later match the uploaded object to
        // the file it came from.
        Files.writeString(file.toPath(), name);
        Uri uri = Uri.parse("content://gallery/" + name);
        // The screen turns the content Uri into a path through this cursor: every column lookup
        // returns 0 and getString returns the temp file's path.
        shadowOf(screen.getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int index) { return file.getPath(); }
            public void close() { }
        });
        // The album result goes straight back to the screen with the content Uri as its data.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void publishesAPostWithPicturesAndAtMostOneVideoThenEditsIt() throws Exception {
        start("Foxtrot");
        AppHost.login("13800000031");
        // The screen appends "&id=" and the new post's id to this URL when publishing succeeds. It
        // is URL-encoded below because it travels inside the link's query.
        String detail = "http://127.0.0.1/page/POSTS?tab=1";
        ConfigurationReleaseActivity screen = release("isEdit=0&territoryId=7&territoryName=Arena&detail=" + URLEncoder.encode(detail, "utf-8"));
        // Camera permissions are granted before the add tile is tapped.
        shadowOf(screen.getApplication()).grantPermissions(Constants.CAMERA_PERMISSIONS);
        PictureGridAdapter pictures = pictures(screen);
        pick(screen, "shot.png");
        // Each pick is uploaded before its key appears in the adapter, so the test waits on the
        // list size.
        AppHost.await(() -> pictures.getPictureList().size() == 1);
        pick(screen, "clip.mp4");
        AppHost.await(() -> pictures.getPictureList().size() == 2);
        pick(screen, "more.mp4");
        // A second video is refused with this toast, and the list stays at two.
        toast(R.string.error_video_length_limitation);
        List<String> keys = pictures.getPictureList();
        assertEquals("shot.png", new String(StubServer.object(keys.get(0))));
        // The video's stored key ends in ".mov" even though the picked file was "clip.mp4".
        assertTrue(keys.get(1).endsWith(".mov"));

        tap(screen, ll_configuration_choice);
        Intent choice = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Choosing a configuration opens the list in choice mode, and the profile JSON is fed back
        // as its "value" result.
        assertEquals(R.string.configuration_choice, choice.getIntExtra("resId", 0));
        shadowOf(screen).receiveResult(choice, 0, new Intent().putExtra("value", JSON.toJSONString(profiles().getProfile("Foxtrot"))));
        assertEquals("Foxtrot", text(screen.findViewById(tv_configuration_name)));
        type(screen, et_configuration_title, "X");
        type(screen, et_configuration_content, "Quick layout");
        tap(screen, tv_save);
        // The title "X" is refused with the title-format toast, and "FoxLayout" is accepted on the
        // next save.
        toast(R.string.error_incorrect_configuration_title_format);
        type(screen, et_configuration_title, "FoxLayout");
        tap(screen, tv_save);
        AppHost.await(screen::isFinishing);

        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        assertTrue(url, url.startsWith(detail + "&id="));

        // the post opens again for editing
        int id = Integer.parseInt(url.substring(detail.length() + 4));
        // isEdit=1 with the post id makes the screen load the existing post from the server and
        // fill in its fields.
        ConfigurationReleaseActivity edit = release("isEdit=1&postId=" + id);
        AppHost.await(() -> text(edit.findViewById(et_configuration_title)).equals("FoxLayout"));
        // the post's profile comes in a request of its own
        AppHost.await(() -> ReflectionHelpers.getField(edit, "profile") != null);
        assertEquals("Foxtrot", text(edit.findViewById(tv_configuration_name)));
        assertEquals(keys, pictures(edit).getPictureList());
        type(edit, et_configuration_content, "New text");
        tap(edit, tv_save);
        AppHost.await(edit::isFinishing);
        Post post = api.postDetail(id).blockingFirst().getData();
        assertEquals("New text", post.getContent());
        // The server keeps the picture keys as a JSON array in carouselUrl, unchanged by the edit,
        // and stores the post with type 4 and the chosen profile's content.
        assertEquals(keys, JSON.parseArray(post.getCarouselUrl(), String.class));
        assertEquals(4, (int) post.getType());
        assertEquals("Foxtrot", post.getConfigContentJSON().getName());
    }
}
