/*
 * Keeps an in-memory list of key-mapping profiles loaded from a KeyMappingProfileDao, tracks the
 * current one, and tells registered listeners about additions, updates and deletions. init,
 * getById and addProfile reload the list from the DAO, while the other queries read only the
 * cached list, so they find nothing until a reload has run. Each change goes to the DAO first, and
 * only a result of 0 updates the cache and notifies listeners. Listeners are held weakly, so
 * callers must keep their own strong reference.
 */
package com.talneno.gameplatform.key;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.db.KeyMappingProfileDao;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyMappingProfileManager {
    /**
     * Entries whose listener has been garbage-collected stay here until the next addListener or
     * removeListener prunes them; the notify methods just skip them.
     */
    private List<WeakReference<KeyMappingProfileManagerListener>> listenerList = new ArrayList<>();

    private KeyMappingProfileDao keyMappingProfileDao;
    private List<KeyMappingProfile> keyMappingProfileList = new ArrayList<>();
    private KeyMappingProfile currentProfile;

    public KeyMappingProfileManager(KeyMappingProfileDao keyMappingProfileDao) {
        this.keyMappingProfileDao = keyMappingProfileDao;
    }

    /**
     * The same listener can be added twice and is then called twice for each event.
     */
    public synchronized void addListener(KeyMappingProfileManagerListener listener) {
        removeNullListener();
        synchronized (listenerList) {
            listenerList.add(new WeakReference<KeyMappingProfileManagerListener>(listener));
        }
    }

    /**
     * Matches by identity and removes only the first match, so a listener added twice needs two
     * calls.
     */
    public synchronized void removeListener(KeyMappingProfileManagerListener listener) {
        removeNullListener();
        synchronized (listenerList) {
            Iterator<WeakReference<KeyMappingProfileManagerListener>> iterator = listenerList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().get() == listener) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    private void removeNullListener() {
        synchronized (listenerList) {
            Iterator<WeakReference<KeyMappingProfileManagerListener>> iterator = listenerList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().get() == null) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Callbacks run on the calling thread while listenerList is locked; a callback that adds or
     * removes a listener changes the list during this loop, and the loop then throws
     * ConcurrentModificationException.
     */
    private void notifyProfileAdded(KeyMappingProfile keyMappingProfile) {
        synchronized (listenerList) {
            for (WeakReference<KeyMappingProfileManagerListener> listenerRef : listenerList) {
                KeyMappingProfileManagerListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onProfileAdded(keyMappingProfile);
                }
            }
        }
    }
    private void notifyProfileUpdated(KeyMappingProfile keyMappingProfile) {
        synchronized (listenerList) {
            for (WeakReference<KeyMappingProfileManagerListener> listenerRef : listenerList) {
                KeyMappingProfileManagerListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onProfileUpdated(keyMappingProfile);
                }
            }
        }
    }
    private void notifyProfileDeleted(KeyMappingProfile keyMappingProfile) {
        synchronized (listenerList) {
            for (WeakReference<KeyMappingProfileManagerListener> listenerRef : listenerList) {
                KeyMappingProfileManagerListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onProfileDeleted(keyMappingProfile);
                }
            }
        }
    }

    public void init() {
        keyMappingProfileList = keyMappingProfileDao.getAll();
        if (keyMappingProfileList.size() > 0) {
            currentProfile = keyMappingProfileList.get(0);
        }
    }

    public KeyMappingProfile getProfile(String name) {
        return getProfile(name, null);
    }

    /**
     * Only non-default profiles are compared, by exact name, and ignoreId skips the profile with
     * that id. For example, with profiles 3 and 5 both named "A", getProfile("A", 3) returns
     * profile 5.
     */
    public KeyMappingProfile getProfile(String name, Integer ignoreId) {
        for (KeyMappingProfile profile : keyMappingProfileList) {
            if (profile.getIsDefault() == 0 && profile.getName().equals(name) ) {
                if(ignoreId == null){
                    return profile;
                } else if(ignoreId.intValue() != profile.getId()) {
                    return profile;
                }
            }
        }

        return null;
    }

    public List<KeyMappingProfile> getAllKeyMappingProfile() {
        return getKeyMappingProfile(null);
    }

    public List<KeyMappingProfile> getKeyMappingProfile(String filter) {
        List<KeyMappingProfile> profileList = new ArrayList<>();
        for (KeyMappingProfile profile : keyMappingProfileList) {
            // filter is matched as a case-sensitive substring of the name; null lets every
            // non-default profile through to the device type check.
            if (profile.getIsDefault() == 0 && (filter == null || profile.getName().contains(filter))) {
                // a device of type -1 accepts profiles of every key type
                if(ApplicationContext.getInstance().getDevice().getType() == -1){
                    profileList.add(profile);
                } else if(Utils.isSameKeyType(profile.getType())) {
                    profileList.add(profile);
                }
            }
        }

        Utils.sort(profileList);
        return profileList;
    }

    public KeyMappingProfile getKeyMappingProfile(int id) {
        for (KeyMappingProfile profile : keyMappingProfileList) {
            if (profile.getId() == id) {
                return profile;
            }
        }

        return null;
    }

    /**
     * Replaces the cached list before searching; currentProfile is not reassigned, so it keeps
     * referring to the object it held before the reload.
     */
    public KeyMappingProfile getById(int id) {
        keyMappingProfileList = keyMappingProfileDao.getAll();
        return getKeyMappingProfile(id);
    }

    /**
     * gameId and type are unboxed for the int comparisons, so passing null for either throws
     * NullPointerException once a default profile is reached.
     */
    public KeyMappingProfile getDefault(Integer gameId, Integer type) {
        for (KeyMappingProfile profile : keyMappingProfileList) {
            if (profile.getIsDefault() != 0 && profile.getGameId() == gameId && profile.getType() == type) {
                return profile;
            }
        }

        return null;
    }

    public List<KeyMappingProfile> getDefault() {
        List<KeyMappingProfile> list = new ArrayList<>();
        for (KeyMappingProfile profile : keyMappingProfileList) {
            if (profile.getIsDefault() != 0) {
                list.add(profile);
            }
        }

        return list;
    }

    /**
     * Falls back to the first cached profile whatever its isDefault value, e.g. right after
     * deleteProfile has cleared the current one.
     */
    public KeyMappingProfile getCurrentProfile() {
        if (currentProfile == null && keyMappingProfileList.size() > 0) {
            currentProfile = keyMappingProfileList.get(0);
        }
        return currentProfile;
    }

    /**
     * Skips only profiles whose isDefault is exactly 1; if no name matches, the current profile
     * stays as it was.
     */
    public void setCurrentProfile(String name) {
        for (KeyMappingProfile profile : keyMappingProfileList) {
            if(profile.getIsDefault() == 1) continue;
            if (profile.getName().equals(name)) {
                currentProfile = profile;
                break;
            }
        }
    }

    public void setCurrentProfile(int id) {
        for (KeyMappingProfile profile : keyMappingProfileList) {
            if (profile.getId() == id) {
                currentProfile = profile;
                break;
            }
        }
    }

    /**
     * Picks the first entry of the filtered, sorted list, so the choice depends on the device type
     * and the Utils.sort order; an empty list leaves the current profile unchanged.
     */
    public void setCurrentProfile() {
        List<KeyMappingProfile> profileList = getAllKeyMappingProfile();
        if(profileList.size() == 0) return;

        currentProfile = profileList.get(0);
    }

    /**
     * Returns -2 for a non-default profile whose name is already taken, before the DAO is touched;
     * any other non-zero DAO result is passed back as is, with the cache unchanged.
     */
    public int addProfile(KeyMappingProfile keyMappingProfile) {
        keyMappingProfileList = keyMappingProfileDao.getAll();
        if(keyMappingProfile.getIsDefault() == 0 && getProfile(keyMappingProfile.getName()) != null){
            return -2;
        }
        int result = keyMappingProfileDao.addProfile(keyMappingProfile);

        if (result != 0) return result;

        // Missing images are filled in after the DAO call, on the object that goes into the cache
        // and to listeners.
        setKeyMappingImage(keyMappingProfile);
        keyMappingProfileList.add(keyMappingProfile);
        notifyProfileAdded(keyMappingProfile);

        return 0;
    }

    public int updateProfile(KeyMappingProfile keyMappingProfile) {
        int result = keyMappingProfileDao.updateProfile(keyMappingProfile);

        if (result != 0) return result;

        // The break right after remove keeps this for-each loop from throwing
        // ConcurrentModificationException. The updated profile is appended, so it moves to the end
        // of the list, which can change what getCurrentProfile falls back to; an id missing from
        // the cache is not added.
        for (KeyMappingProfile profile : keyMappingProfileList) {
            if (keyMappingProfile.getId() == profile.getId()) {
                keyMappingProfileList.remove(profile);
                keyMappingProfileList.add(keyMappingProfile);
                break;
            }
        }
        if (currentProfile != null && currentProfile.getId() == keyMappingProfile.getId()) {
            currentProfile = keyMappingProfile;
        }
        notifyProfileUpdated(keyMappingProfile);
        return 0;
    }

    public int deleteProfile(KeyMappingProfile keyMappingProfile) {
        int result = keyMappingProfileDao.deleteProfile(keyMappingProfile.getId());

        if (result != 0) return result;

        for (KeyMappingProfile profile : keyMappingProfileList) {
            if (keyMappingProfile.getId() == profile.getId()) {
                keyMappingProfileList.remove(profile);
                break;
            }
        }

        // Clearing the current profile makes the next getCurrentProfile call fall back to the
        // first cached profile.
        if (currentProfile != null && currentProfile.getId() == keyMappingProfile.getId()) {
            currentProfile = null;
        }
        notifyProfileDeleted(keyMappingProfile);
        return 0;
    }

    /**
     * Only mappings without an image are given one, chosen from the profile's type.
     */
    private void setKeyMappingImage(KeyMappingProfile keyMappingProfile) {
        for (KeyMapping keyMapping : keyMappingProfile.getKeyMappings()) {
            if (keyMapping.getImage() != null) {
                continue;
            }
            Utils.setKeyMappingImage(keyMappingProfile.getType(), keyMapping);
        }
    }

    public interface KeyMappingProfileManagerListener {
        void onProfileAdded(KeyMappingProfile keyMappingProfile);
        void onProfileUpdated(KeyMappingProfile keyMappingProfile);
        void onProfileDeleted(KeyMappingProfile keyMappingProfile);
    }
}
