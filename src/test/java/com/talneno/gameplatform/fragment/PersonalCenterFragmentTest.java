/*
 * Robolectric tests of the personal centre tab and the screens it opens: registration, login,
 * password reset, nickname and avatar changes, logout, configured web pages and the app update
 * check. Network calls go to StubServer, which also hands out verification codes and keeps
 * uploaded objects. Each test starts with centre(), which removes any stored user and clears the
 * started-activity queue. next() then takes each started screen from that queue in order and
 * builds it, so a flow moves through real activities one at a time.
 */
package com.talneno.gameplatform.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talneno.gameplatform.AppHost;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.activity.*;
import com.talneno.gameplatform.entity.User;
import com.talneno.keyboardsetter.R;
import com.talneno.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterFragmentTest {

    /** MainActivity with the personal centre tab open and no user (the database outlives a test); returns the tab's view. */
    private static View centre() {
        MainActivity main = AppHost.startMain().get();
        // getCurrentUser is read again after each delete, so every stored user is removed before
        // the test.
        while (user() != null) {
            ApplicationContext.getInstance().getUserManager().deleteCurrentUser();
        }
        // Empties the queue so started() only returns screens launched from this point on.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((ViewGroup) main.findViewById(R.id.nav_view)).getChildAt(4).performClick();
        // Bar index 4 is the personal centre; idling lets the tab show.
        AppHost.idle();
        // The decor view holds all the activity's views, so the tab's rows can be found from it.
        return main.getWindow().getDecorView();
    }

    private static Intent started() {
        // A one-element array lets the lambda hand the intent out; getNextStartedActivity removes
        // the intent it returns, so the first non-null one is kept.
        Intent[] intent = new Intent[1];
        AppHost.await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    private static <T extends Activity> T next(Class<T> screen) {
        Intent intent = started();
        // Fails when a different screen was started than the flow expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built with the started intent, so it sees the extras the app passed.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void toast(String text) {
        // The toast can follow a background reply, so this waits for the text instead of checking
        // at once.
        AppHost.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static User user() {
        return ApplicationContext.getInstance().getUserManager().getCurrentUser();
    }

    private static void login(View centre, String phone, String password) {
        centre.findViewById(R.id.btn_personal_center_login).performClick();
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_password, password);
        login.findViewById(R.id.tv_login).performClick();
        // The login screen finishes once login succeeds.
        AppHost.await(login::isFinishing);
    }

    @Test
    public void registersThenLogsIn() {
        View centre = centre();
        centre.findViewById(R.id.btn_personal_center_register).performClick();
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.et_register_phone, "13900000001");
        register.findViewById(R.id.tv_register_verification_code).performClick();
        // The stub server records a code for the phone once the request arrives.
        AppHost.await(() -> StubServer.codeFor("13900000001") != null);
        type(register, R.id.et_register_verification_code, StubServer.codeFor("13900000001"));
        type(register, R.id.et_register_password, "secret123");
        type(register, R.id.et_register_confirm_password, "secret123");
        // The agreement box is ticked before registering.
        register.findViewById(R.id.iv_register_agree).performClick();
        register.findViewById(R.id.tv_register).performClick();
        // Registering leads on to the login screen.
        LoginActivity login = next(LoginActivity.class);

        // Empty fields fail the phone-format check first.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(login.getString(R.string.error_incorrect_phone_number_format), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_phone, "13900000001");
        type(login, R.id.et_login_password, "secret124");
        login.findViewById(R.id.tv_login).performClick();
        // A wrong password shows this toast and leaves no user stored.
        toast("wrong password");
        assertNull(user());
        type(login, R.id.et_login_password, "secret123");
        login.findViewById(R.id.tv_login).performClick();
        AppHost.await(login::isFinishing);
        assertEquals("13900000001", user().getUsername());
        TextView nickname = centre.findViewById(R.id.tv_personal_center_nickname);
        // Waits for both the nickname and the loaded avatar image.
        AppHost.await(() -> nickname.isShown() && ((ImageView) centre.findViewById(R.id.im_head_portrait)).getDrawable() != null);
        assertEquals(user().getNickname(), nickname.getText().toString());
    }

    @Test
    public void resetsPasswordThenLogsInWithIt() {
        View centre = centre();
        // Logs this phone in through AppHost, so the head portrait opens the personal information
        // screen.
        AppHost.login("13900000002");
        centre.findViewById(R.id.im_head_portrait).performClick();
        next(PersonalInformationActivity.class).findViewById(R.id.ll_edit_password).performClick();
        ForgotActivity forgot = next(ForgotActivity.class);
        type(forgot, R.id.et_forgot_phone, "13900000002");
        forgot.findViewById(R.id.tv_forgot_verification_code).performClick();
        AppHost.await(() -> StubServer.codeFor("13900000002") != null);
        type(forgot, R.id.et_forgot_verification_code, StubServer.codeFor("13900000002"));
        type(forgot, R.id.et_forgot_password, "newpass123");
        type(forgot, R.id.et_forgot_confirm_password, "newpass123");
        forgot.findViewById(R.id.tv_forgot_confirm).performClick();
        toast(forgot.getString(R.string.reset_password_successful));
        // A successful reset opens the login screen and leaves no user logged in.
        next(LoginActivity.class);
        assertNull(user());
        login(centre, "13900000002", "newpass123");
        assertEquals("13900000002", user().getPhone());
    }

    @Test
    public void changesNicknameAndAvatarThenLogsOut() throws Exception {
        View centre = centre();
        // The user id is expected at the front of the avatar's storage key later on.
        int id = AppHost.login("13900000003").getUserId();
        AppHost.idle();
        centre.findViewById(R.id.tv_personal_center_nickname).performClick();
        PersonalInformationActivity info = next(PersonalInformationActivity.class);
        info.findViewById(R.id.ll_nickname).performClick();
        NicknameActivity nickname = next(NicknameActivity.class);
        type(nickname, R.id.et_nickname, "Neo");
        nickname.findViewById(R.id.tv_save).performClick();
        AppHost.await(nickname::isFinishing);
        assertEquals("Neo", user().getNickname());
        AppHost.idle();
        assertEquals("Neo", ((TextView) centre.findViewById(R.id.tv_personal_center_nickname)).getText().toString());

        // the gallery answers the pick with an image the media provider knows the path of
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        // Four known bytes, so the upload can be compared with what the server holds.
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4});
        // Static because Robolectric creates the provider instance itself; query() answers with
        // this path.
        Gallery.path = image.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        // With camera permissions granted, the tap goes straight to the image pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.CAMERA_PERMISSIONS);
        info.findViewById(R.id.ll_head_portrait).performClick();
        AppHost.idle();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the pick as a gallery would, with a URI that Gallery resolves to the file.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        AppHost.await(() -> user().getAvatar() != null);
        // The avatar key is user/<id>_ followed by a suffix, and the server holds the file's bytes
        // under it.
        assertTrue(user().getAvatar().startsWith("user/" + id + "_"));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, StubServer.object(user().getAvatar()));

        String avatar = user().getAvatar();
        info.findViewById(R.id.tv_logout).performClick();
        // Logout only happens after the dialog is confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        AppHost.await(() -> user() == null && info.isFinishing());
        AppHost.idle();
        assertTrue(centre.findViewById(R.id.ll_not_login).isShown());
        // the server kept both
        login(centre, "13900000003", "abc12345");
        // After the new login, the nickname and avatar come from the server and match what was set
        // before logout.
        assertEquals("Neo " + avatar, user().getNickname() + " " + user().getAvatar());
    }

    @Test
    public void webPagesOpenByConfigKey() {
        View centre = centre();
        // Rows open addresses from the configuration, so it must be loaded first.
        AppHost.await(() -> ApplicationContext.getInstance().isInitConfiguration());
        centre.findViewById(R.id.ll_personal_center_about_us).performClick();
        View about = next(AboutUsActivity.class).getWindow().getDecorView();
        // Keys pair with rows by index; the first four rows are on the centre tab and the last
        // three on the about screen.
        String[] keys = {"MESSAGE", "POSTS", "COLLECTION", "FEEDBACK", "USERAGREEMENT", "PRIVACY", "DISCLAIMER"};
        int[] rows = {R.id.ll_personal_center_message, R.id.ll_personal_center_configuration, R.id.ll_personal_center_collection,
                R.id.ll_personal_center_feedback, R.id.ll_user_agreement, R.id.ll_privacy_policy, R.id.ll_disclaimer};
        for (int i = 0; i < keys.length; i++) {
            (i < 4 ? centre : about).findViewById(rows[i]).performClick();
            WebView page = next(WebViewActivity.class).findViewById(R.id.web_view);
            // Each row opens WebViewActivity at BASE_URL + page/ + its key.
            assertEquals(Constants.BASE_URL + "page/" + keys[i], shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void checksForAppUpdateAndInstallsIt() throws Exception {
        View centre = centre();
        // Built on its own, apart from the tab, so its update button can be tried too.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        // With version 1 published, both the tab and the update screen report that the app is the
        // latest version.
        StubServer.addVersion(1, "same", new byte[]{1});
        centre.findViewById(R.id.ll_personal_center_update).performClick();
        toast(update.getString(R.string.latest_version));
        update.findViewById(R.id.tv_update).performClick();
        TextView description = update.findViewById(R.id.tv_update_description);
        AppHost.await(() -> description.getText().toString().equals(update.getString(R.string.latest_version)));

        byte[] apk = new byte[5000];
        apk[4999] = 9;
        // Version 2 counts as newer; its 5000 bytes end in a non-zero byte, so a truncated
        // download fails the comparison.
        StubServer.addVersion(2, "faster", apk);
        centre.findViewById(R.id.ll_personal_center_update).performClick();
        // On the tab, a newer version opens the app_qr page rather than downloading.
        assertEquals(Constants.BASE_URL + "app_qr/index.html", started().getDataString());
        update.findViewById(R.id.tv_update).performClick();
        // The update screen's dialog shows the release description; confirming it downloads the
        // file and starts the installer.
        AppHost.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_content) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("faster", ((TextView) dialog.findViewById(R.id.tv_update_content)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " " + install.getType());
        // The download is saved as GamePlatform.apk in UPDATE_DIR.
        assertArrayEquals(apk, Files.readAllBytes(new File(Constants.UPDATE_DIR, "GamePlatform.apk").toPath()));
    }

    /** The media provider: any image it is asked about is at path. */
    public static class Gallery extends ContentProvider {
        /**
         * Shared by every instance; the avatar test sets it before the pick.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        /**
         * Any URI gives one row whose DATA column is path; the columns, selection and order asked
         * for are ignored.
         */
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        /**
         * Only query is used; the other operations do nothing and return null or 0.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
