/*
 * Robolectric tests for the main screen's two web tabs: the game page at bar index 2 and the
 * community page at index 3. openTab and answer are public helpers. openTab waits for the
 * configuration before clicking, so the tab has its page address. answer waits for the JavaScript
 * callback that the app evaluates back into the page. The tests act as the page by calling the
 * JavascriptInterface registered on the WebView, and they observe the app through Robolectric
 * shadows of the WebView, the activity and the package manager.
 */
package com.talneno.gameplatform.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talneno.gameplatform.AppHost;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.activity.MainActivity;
import com.talneno.gameplatform.js.JavascriptInterface;
import com.talneno.keyboardsetter.R;
import com.talneno.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GameFragmentTest {

    /**
     * Base of the configured page addresses; the tab for key K is expected to load PAGES + K.
     */
    public static final String PAGES = Constants.BASE_URL + "page/";

    /** Taps the bottom bar's item once the configuration has come; returns the tab's WebView. */
    public static WebView openTab(MainActivity activity, int index) {
        // Without the configuration the tab has no address to load, so the click waits for it.
        AppHost.await(() -> ApplicationContext.getInstance().isInitConfiguration());
        ((ViewGroup) activity.findViewById(R.id.nav_view)).getChildAt(index).performClick();
        AppHost.idle();
        // Only indexes 2 and 3 are meant here; any index other than 2 returns the community
        // WebView.
        return activity.findViewById(index == 2 ? R.id.wv_game : R.id.wv_community);
    }

    /** Waits for the app to call the page's callback of this name; returns what it was handed. */
    public static String answer(WebView web, String callback) {
        String call = "javascript:" + callback + "('";
        // Polls until the last script evaluated on the page is a call to this callback; a call to
        // any other callback does not match.
        AppHost.await(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith(call));
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // Strips the prefix and the two closing characters, so javascript:done('{"result":0}')
        // yields {"result":0}.
        return js.substring(call.length(), js.length() - 2);
    }

    @Test
    public void tabsLoadTheirConfiguredPagesAndBackWalksThePageHistory() {
        MainActivity activity = AppHost.startMain().get();
        String[] keys = {"GAME", "COMMUNITY"};
        for (int i = 0; i < 2; i++) {
            WebView web = openTab(activity, 2 + i);
            ShadowWebView page = shadowOf(web);
            assertEquals(PAGES + keys[i], page.getLastLoadedUrl());
            // ShadowWebView keeps no page history of its own, so each loaded address is pushed by
            // hand for the back key to walk.
            page.pushEntryToHistory(PAGES + keys[i]);
            // The client keeps links inside the web view: it returns true and loads the address
            // itself.
            assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, PAGES + "detail"));
            assertEquals(PAGES + "detail", page.getLastLoadedUrl());
            page.pushEntryToHistory(PAGES + "detail");
            // Two presses but one goBack: the first returns from detail to the tab page, and the
            // second finds no earlier page, so the history is not walked again.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(PAGES + keys[i], web.getUrl());
            assertEquals(1, page.getGoBackInvocations());
        }
        // Keys the pages leave alone, such as volume, go on to the system.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void pageDownloadsAGameThatIsInstalledListedAndOpened() throws Exception {
        ActivityController<MainActivity> main = AppHost.startMain();
        MainActivity activity = main.get();
        WebView web = openTab(activity, 2);
        // The object the app registered under JavascriptInterface.NAME, called directly as the
        // page's script would call it.
        JavascriptInterface bridge = (JavascriptInterface) shadowOf(web).getJavascriptInterface(JavascriptInterface.NAME);
        // Drops activities started during setup, so the wait below sees only the installer.
        shadowOf(activity).clearNextStartedActivities();
        String pkg = "com.example.stararena";
        // 3000 bytes with a non-zero last byte, so a truncated or zero-filled copy fails the
        // comparison below.
        byte[] apk = new byte[3000];
        apk[2999] = 7;
        bridge.downloadGame("{id:'1',url:'" + StubServer.putFile("games/star.apk", apk) + "',androidPackage:'" + pkg + "',callback:'done'}");
        // The install intent is started once the download has finished.
        AppHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, activity.getContentResolver().openInputStream(install.getData()).readAllBytes());
        AppHost.idle();
        // By then the latest dialog has been closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The installer adds the game; back in the app the page is told.
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // Registering a launcher activity for the package makes it count as installed; openGame
        // below expects this component to be started.
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        // Pausing and resuming the activity is what makes the app report the finished download to
        // the page.
        main.pause().resume();
        JSONObject done = JSON.parseObject(answer(web, "done"));
        assertEquals(0, done.getIntValue("result"));
        assertEquals(pkg, done.getString("androidPackage"));

        bridge.installedGame("{callback:'games'}");
        assertTrue(JSON.parseObject(answer(web, "games")).getJSONArray("packageList").contains(pkg));

        bridge.openGame("{androidPackage:'" + pkg + "'}");
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
        // A package with no launcher activity fails to open, and a toast says so.
        bridge.openGame("{androidPackage:'com.example.roadrush'}");
        AppHost.idle();
        assertEquals(activity.getString(R.string.open_failed), ShadowToast.getTextOfLatestToast());

        // The stub server holds no file at this address, so the download fails with result -1.
        bridge.downloadGame("{id:'2',url:'" + Constants.BASE_URL + "oss/games/none.apk',callback:'failed'}");
        assertEquals(-1, JSON.parseObject(answer(web, "failed")).getIntValue("result"));
    }
}
