/*
 * Keeps the user list loaded from UserDao and a current user. Adds, updates and deletes are
 * written through the DAO, mirrored in memory, and then reported to listeners on the main thread.
 * init should run first, because before it the list is empty and getCurrentUser returns null.
 */
package com.talneno.gameplatform.manager;

import android.os.Handler;
import android.os.Looper;

import com.talneno.gameplatform.db.UserDao;
import com.talneno.gameplatform.entity.User;

import java.util.ArrayList;
import java.util.List;

public class UserManager {

    private User currentUser;
    private List<UserManagerListener> listenerList = new ArrayList<>();
    private List<User> userList = new ArrayList<>();

    private UserDao userDao;
    /**
     * Bound to the main looper, so listener callbacks run on the main thread after the mutating
     * method has already returned.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public UserManager(UserDao userDao) {
        this.userDao = userDao;
    }

    public void addListener(UserManagerListener listener) {
        synchronized (listenerList) {
            listenerList.add(listener);
        }
    }

    public void removeListener(UserManagerListener listener) {
        synchronized (listenerList) {
            listenerList.remove(listener);
        }
    }

    private void notifyUserAdded(User user) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listenerList) {
                    for (UserManagerListener listener : listenerList) {
                        listener.onUserAdded(user);
                    }
                }
            }
        });
    }

    private void notifyUserUpdated(User user) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listenerList) {
                    for (UserManagerListener listener : listenerList) {
                        listener.onUserUpdated(user);
                    }
                }
            }
        });
    }

    private void notifyUserDeleted(User user) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listenerList) {
                    for (UserManagerListener listener : listenerList) {
                        listener.onUserDeleted(user);
                    }
                }
            }
        });
    }

    public void init() {
        userList = userDao.getUserAll();
        if (userList.size() > 0) {
            currentUser = userList.get(0);
        }
    }

    public User getCurrentUser() {
        // Falls back to the first listed user after deleteUser clears the current one: deleting A
        // from [A, B] makes the next call return B.
        if (currentUser == null && userList.size() > 0) {
            currentUser = userList.get(0);
        }
        return currentUser;
    }

    /**
     * Reloads the list from the DAO first. Returns -2 when a stored user already has the same
     * phone and 0 on success. Any non-zero DAO result is returned as is, with the list and
     * listeners untouched.
     */
    public int addUser(User user) {
        userList = userDao.getUserAll();
        boolean isExist = false;
        for (User user1 : userList) {
            // equals is called on the stored user's phone, so a stored user without a phone would
            // throw here.
            if (user1.getPhone().equals(user.getPhone())) {
                isExist = true;
                break;
            }
        }
        if (isExist) {
            return -2;
        }

        int userId = userDao.addUser(user);
        if (userId != 0) {
            return userId;
        }
        userList.add(user);
        notifyUserAdded(user);
        return 0;
    }

    public int updateUser(User user) {
        int userId = userDao.updateUser(user);
        if (userId != 0) {
            return userId;
        }
        // The replaced user moves to the end of the list: updating A in [A, B] gives [B, A'].
        // Breaking right after the removal keeps the loop from advancing its iterator over the
        // changed list.
        for (User user1 : userList) {
            if (user1.getId().equals(user.getId())) {
                userList.remove(user1);
                userList.add(user);
                break;
            }
        }
        // Ids are compared as ints here but with equals above, and both need non-null ids.
        if (currentUser != null && currentUser.getId().intValue() == user.getId().intValue()) {
            currentUser = user;
        }
        notifyUserUpdated(user);
        return 0;
    }

    public int deleteUser(User user) {
        int rowNumber = userDao.deleteUser(user.getId().intValue());
        // A non-zero DAO result returns -1 and leaves the list, current user and listeners as they
        // were.
        if (rowNumber != 0) {
            return -1;
        }
        for (User user1 : userList) {
            if (user1.getId().equals(user.getId())) {
                userList.remove(user1);
                break;
            }
        }
        if (currentUser != null && currentUser.getId().intValue() == user.getId().intValue()) {
            currentUser = null;
        }
        notifyUserDeleted(user);
        return 0;
    }

    /**
     * Returns -2 when there is no current user, including when the list is empty. Otherwise it
     * returns whatever deleteUser returns.
     */
    public int deleteCurrentUser() {
        User user = getCurrentUser();
        if(user == null){
            return -2;
        }
        return deleteUser(user);
    }

    public interface UserManagerListener {

        void onUserAdded(User newUser);

        void onUserUpdated(User currentUser);

        void onUserDeleted(User deleteUser);
    }
}
