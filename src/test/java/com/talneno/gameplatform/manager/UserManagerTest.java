/*
 * Walks UserManager through a login, a clashing second login, a nickname change and a logout.
 * Writes go through the first manager, while reads come from fresh managers loaded over the same
 * database. Only what was persisted can therefore pass the checks.
 */
package com.talneno.gameplatform.manager;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.talneno.gameplatform.db.DBHelper;
import com.talneno.gameplatform.db.UserDao;
import com.talneno.gameplatform.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    /** As KeyBoardService.initManager; a new manager on the same database is a reload. */
    private static UserManager loaded() {
        UserManager manager = new UserManager(new UserDao(new DBHelper(RuntimeEnvironment.getApplication())));
        manager.init();
        return manager;
    }

    @Test
    public void userIsAddedUpdatedAndDeleted() {
        UserManager manager = loaded();
        // LoginActivity stores the server's user with its id as userId; a second login by phone clashes
        User login = JSON.parseObject("{\"id\":42,\"type\":1,\"token\":\"t\",\"phone\":\"138\",\"nickname\":\"Ann\"}", User.class);
        // The server's id is copied into the local userId, as LoginActivity does; the reloaded
        // user is later checked by this userId.
        login.setUserId(login.getId());
        assertEquals(0, manager.addUser(login));
        // Another id (43) with the same phone, 138, is refused with -2.
        assertEquals(-2, manager.addUser(JSON.parseObject("{\"id\":43,\"phone\":\"138\"}", User.class)));
        User current = loaded().getCurrentUser();
        // One joined string checks userId 42, type 1, token t and nickname Ann in a single
        // assertion; the phone is not compared.
        assertEquals("42 1 t Ann", current.getUserId() + " " + current.getType() + " " + current.getToken() + " " + current.getNickname());

        // NicknameActivity, then logout in PersonalInformationActivity
        current.setNickname("Bea");
        assertEquals(0, manager.updateUser(current));
        assertEquals("Bea", loaded().getCurrentUser().getNickname());
        assertEquals(0, manager.deleteCurrentUser());
        assertNull(manager.getCurrentUser());
        // A freshly loaded manager finds no stored user, so a second logout gives -2 instead of 0.
        assertEquals(-2, loaded().deleteCurrentUser());
    }
}
