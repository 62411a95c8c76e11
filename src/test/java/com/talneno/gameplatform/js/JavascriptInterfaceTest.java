/*
 * Drives the JavaScript bridge that a WebView registers under JavascriptInterface.NAME by calling
 * its methods directly, as page script would. Each test checks what those calls start or change:
 * activities, stored profiles, device mode and uploaded files. Each test first starts the main
 * activity through AppHost and fixes the login state with logOut or AppHost.login, because the
 * sign-in route, getCurrentUser and the photo upload key all depend on who is signed in. The
 * bridge comes either from the tab returned by openTab or from a WebViewActivity built from an
 * intent. Each call names its own callback, and answer(web, name) reads the reply given to that
 * name.
 */
package com.talneno.gameplatform.js;

import static com.talneno.gameplatform.fragment.GameFragmentTest.PAGES;
import static com.talneno.gameplatform.fragment.GameFragmentTest.answer;
import static com.talneno.gameplatform.fragment.GameFragmentTest.openTab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talneno.gameplatform.AppHost;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.activity.ConfigurationReleaseActivity;
import com.talneno.gameplatform.activity.LoginActivity;
import com.talneno.gameplatform.activity.MainActivity;
import com.talneno.gameplatform.activity.WebViewActivity;
import com.talneno.gameplatform.entity.User;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.gameplatform.key.KeyMappingProfileManager;
import com.talneno.gameplatform.key.KeyMappingProfileManagerTest;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;
import com.talneno.stub.StubDevice;
import com.talneno.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class JavascriptInterfaceTest {

    /**
     * Reads the object registered on the WebView's shadow and casts it, so bridge methods run in
     * plain Java without loading any page script.
     */
    private static JavascriptInterface bridge(WebView web) {
        return (JavascriptInterface) shadowOf(web).getJavascriptInterface(JavascriptInterface.NAME);
    }

    private static WebView web(Activity screen) {
        return screen.findViewById(R.id.web_view);
    }

    /**
     * Repeats deleteCurrentUser while it returns 0 and stops at the first other result; tests call
     * it to reach the logged-out state that the sign-in route and the empty getCurrentUser answer
     * need.
     */
    private static void logOut() {
        while (ApplicationContext.getInstance().getUserManager().deleteCurrentUser() == 0) {
        }
    }

    @Test
    public void routeOpensSignInPublishingAWebScreenAndTheBrowser() throws Exception {
        MainActivity activity = AppHost.startMain().get();
        JavascriptInterface bridge = bridge(openTab(activity, 3));
        // Logging out after the tab is open means the first sign-in route below finds no current
        // user.
        logOut();
        ShadowActivity shadow = shadowOf(activity);
        // Drops activities already started by startMain, so the next getNextStartedActivity
        // returns only what the route itself starts.
        shadow.clearNextStartedActivities();
        String signIn = "{uri:'qmacro://auth/signin',callback:'signedIn'}";
        // With no user, the sign-in route starts LoginActivity and passes the whole request
        // string, unchanged, in the "json_key" extra.
        bridge.route(signIn);
        Intent login = shadow.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(signIn, login.getStringExtra("json_key"));
        AppHost.login("13800000021");
        // Once a user is logged in, the same route starts nothing, so the next started activity is
        // null.
        bridge.route(signIn);
        assertNull(shadow.getNextStartedActivity());

        bridge.route("{uri:'qmacro://community/publishConfig?territoryId=2'}");
        // Only the started class is checked here; the territoryId value has no asserted effect.
        assertEquals(ConfigurationReleaseActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        String page = PAGES + "detail?id=1";
        // The page address travels URL-encoded in the route's url parameter; the WebViewActivity
        // built from the started intent must load it decoded, and haveNav=0 must hide the
        // R.id.ll_title bar.
        bridge.route("{uri:'qmacro://community/common/web?haveNav=0&url=" + URLEncoder.encode(page, "UTF-8") + "'}");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, shadow.getNextStartedActivity()).setup().get();
        assertEquals(page, shadowOf(web(screen)).getLastLoadedUrl());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_title).getVisibility());

        // The browser route hands the decoded url to an ACTION_VIEW intent rather than to a web
        // screen.
        bridge.route("{uri:'qmacro://community/common/browser?url=" + URLEncoder.encode("https://example.com/a", "UTF-8") + "'}");
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/a", browser.getDataString());
    }

    @Test
    @Config(shadows = {StubDevice.Gatt.class, StubDevice.Adapter.class})
    public void postedConfigurationBecomesALocalProfileThatOpensOnTheDevice() {
        // The stub Bluetooth device reports appearance 1, which the await below polls for before
        // anything depends on the connection.
        StubDevice device = StubDevice.bluetooth();
        device.appearance = 1;
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = AppHost.startMain().get();
        // the queries after connecting end with the appearance
        AppHost.await(() -> ApplicationContext.getInstance().getDevice().getPhysicalAppearance() == 1);
        AppHost.login("13800000022");
        KeyMappingProfile posted = new KeyMappingProfile();
        // A 2400 by 1080 profile named "Posted"; putKeys then adds five key mappings and one
        // macro, which is why five mappings are expected after download.
        posted.init(0, "Posted", 1, 2400, 1080, "950350", "030000", 1, "phone", new ArrayList<>());
        KeyMappingProfileManagerTest.putKeys(posted);
        String post = JSON.toJSONString(Map.of("type", 4, "configContentJSON", Utils.newKeyMappingProfile(posted)));
        // The post is stored through the stub server; the returned data is JSON whose "id" is the
        // post id that transferConfig needs.
        String saved = RetrofitClient.getInstance().getApi().saveConfig(RequestBody.create(post, Constants.CONTENT_TYPE)).blockingFirst().getData();
        WebView web = openTab(activity, 3);

        // transferConfig fetches the post by id, answers "saved" with the profile JSON, shows the
        // download_successful toast and stores the profile locally under its name.
        bridge(web).transferConfig("{postId:" + JSON.parseObject(saved).getIntValue("id") + ",callback:'saved'}");
        assertEquals("Posted", JSON.parseObject(answer(web, "saved")).getString("name"));
        assertEquals(activity.getString(R.string.download_successful), ShadowToast.getTextOfLatestToast());
        KeyMappingProfileManager profiles = ApplicationContext.getInstance().getKeyMappingProfileManager();
        assertEquals(5, profiles.getProfile("Posted").getKeyMappings().size());

        // Routing game/config by name makes "Posted" the current profile and puts the device in
        // mode 1; the "opened" answer is read before those checks.
        bridge(web).route("{uri:'qmacro://game/config?name=Posted',callback:'opened'}");
        answer(web, "opened");
        assertEquals(1, device.mode());
        assertEquals("Posted", profiles.getCurrentProfile().getName());
    }

    @Test
    public void pageLearnsTheUserVersionNameAndLanguage() {
        WebView web = openTab(AppHost.startMain().get(), 3);
        JavascriptInterface bridge = bridge(web);
        logOut();
        // With no user the answer is the empty object "{}"; after login it carries the user's
        // token and nickname.
        bridge.getCurrentUser("{callback:'nobody'}");
        assertEquals("{}", answer(web, "nobody"));
        User user = AppHost.login("13800000023");
        bridge.getCurrentUser("{callback:'user'}");
        JSONObject page = JSON.parseObject(answer(web, "user"));
        assertEquals(user.getToken(), page.getString("token"));
        assertEquals(user.getNickname(), page.getString("nickname"));

        bridge.getAPPVersion("{callback:'version'}");
        assertEquals("1.0", answer(web, "version"));
        bridge.getAppName("{callback:'name'}");
        assertEquals("Game Platform", JSON.parseObject(answer(web, "name")).getString("appName"));
        // The language comes back in hyphen form: "en-US" from the system locale, then "zh-CN"
        // after Utils.setLanAtr stores "zh_CN".
        bridge.getAPPLanguage("{callback:'system'}");
        assertEquals("en-US", JSON.parseObject(answer(web, "system")).getString("code"));
        Utils.setLanAtr("zh_CN");
        bridge.getAPPLanguage("{callback:'chosen'}");
        assertEquals("zh-CN", JSON.parseObject(answer(web, "chosen")).getString("code"));
    }

    /** Logged out, the page can still open the camera. */
    @Test
    public void pageOpensTheCameraWhileLoggedOut() {
        AppHost.startMain().get();
        logOut();
        // A web screen opened with value "FEEDBACK", which loads PAGES + "FEEDBACK" as the next
        // test asserts.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("value", "FEEDBACK");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        // type 1 starts ACTION_IMAGE_CAPTURE for a result even with nobody logged in.
        bridge(web(screen)).takePhoto("{type:1,callback:'shot'}");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void pagePicksAPhotoWhoseUploadKeyItGetsThenClosesTheWebScreens() throws Exception {
        AppHost.startMain().get();
        User user = AppHost.login("13800000024");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("value", "FEEDBACK");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView web = web(screen);
        assertEquals(PAGES + "FEEDBACK", shadowOf(web).getLastLoadedUrl());

        // type 0 starts ACTION_PICK for a result, and the picked image is then uploaded.
        bridge(web).takePhoto("{type:0,callback:'photo'}");
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("shot", ".png");
        byte[] image = {1, 2, 3, 4};
        Files.write(photo.toPath(), image);
        // The picked content URI resolves through a RoboCursor whose DATA column holds the temp
        // file path, so the bridge reads the four written bytes from that file.
        Uri uri = Uri.parse("content://com.example.gallery/photos/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(List.of(MediaStore.Images.ImageColumns.DATA));
        cursor.setResults(new Object[][]{{photo.getPath()}});
        shadowOf(screen.getContentResolver()).setCursor(uri, cursor);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The "photo" answer is the upload key, shaped feedback/<userId>_….jpg, and the stub
        // server must hold exactly the bytes written to the file.
        String key = answer(web, "photo");
        assertTrue(key, key.startsWith("feedback/" + user.getUserId() + "_") && key.endsWith(".jpg"));
        assertArrayEquals(image, StubServer.object(key));

        bridge(web).route("{uri:'qmacro://community/common/web?url=" + URLEncoder.encode(PAGES + "more", "UTF-8") + "'}");
        // A second WebViewActivity is built from the intent the first screen's web route started.
        WebViewActivity second = Robolectric.buildActivity(WebViewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // closeWebView called on the second screen finishes both web screens, not just its own.
        bridge(web(second)).closeWebView();
        assertTrue(screen.isFinishing() && second.isFinishing());
    }
}
