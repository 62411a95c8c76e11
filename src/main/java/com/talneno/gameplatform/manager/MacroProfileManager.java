/*
 * Keeps an in-memory cache of macro profiles loaded from MacroProfileDao, tracks a current
 * profile, and tells weakly held listeners about adds, updates and deletes. init must run first to
 * fill the cache and make the first profile current. Each write goes to the DAO first; only when
 * it returns 0 is the cache changed and listeners notified, and any nonzero DAO code is returned
 * to the caller unchanged. Lookups by name, row id or platform scan the cached list.
 */
package com.talneno.gameplatform.manager;

import com.talneno.gameplatform.db.MacroProfileDao;
import com.talneno.gameplatform.entity.MacroProfile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MacroProfileManager {
    private MacroProfileDao macroProfileDao;
    private MacroProfile currentProfile;
    private List<MacroProfile> macroProfileList = new ArrayList<>();
    /**
     * Held through WeakReference, so a listener no longer referenced elsewhere can be collected
     * without removeListener; cleared entries are pruned on the next add or remove.
     */
    private List<WeakReference<MacroProfileManagerListener>> listenerList = new ArrayList<>();

    public MacroProfileManager(MacroProfileDao macroProfileDao) {
        this.macroProfileDao = macroProfileDao;
    }

    public interface MacroProfileManagerListener {
        void onProfileAdded(MacroProfile profile);
        void onProfileUpdated(MacroProfile profile);
        void onProfileDeleted(MacroProfile profile);
    }

    /**
     * Adding the same listener twice stores two entries, and it is then notified twice.
     */
    public synchronized void addListener(MacroProfileManagerListener listener) {
        removeNullListener();
        synchronized (listenerList) {
            listenerList.add(new WeakReference<>(listener));
        }
    }

    /**
     * Matches by identity and removes only the first matching entry.
     */
    public synchronized void removeListener(MacroProfileManagerListener listener) {
        removeNullListener();
        synchronized (listenerList) {
            Iterator<WeakReference<MacroProfileManagerListener>> iterator = listenerList.iterator();
            while (iterator.hasNext()) {
                WeakReference<MacroProfileManagerListener> next = iterator.next();
                if (next.get() == listener) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    private void removeNullListener() {
        synchronized (listenerList) {
            Iterator<WeakReference<MacroProfileManagerListener>> iterator = listenerList.iterator();
            while (iterator.hasNext()) {
                WeakReference<MacroProfileManagerListener> next = iterator.next();
                if (next.get() == null) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Iterates over a copy so a callback that adds or removes listeners does not disturb the loop;
     * cleared references are skipped here, not removed.
     */
    private void notifyProfileAdded(MacroProfile profile) {
        synchronized (listenerList) {
            for (WeakReference<MacroProfileManagerListener> item : new ArrayList<>(listenerList)) {
                MacroProfileManagerListener listener = item.get();
                if (listener == null) { continue; }
                listener.onProfileAdded(profile);
            }
        }
    }

    private void notifyProfileUpdated(MacroProfile profile) {
        synchronized (listenerList) {
            for (WeakReference<MacroProfileManagerListener> item : new ArrayList<>(listenerList)) {
                MacroProfileManagerListener listener = item.get();
                if (listener == null) { continue; }
                listener.onProfileUpdated(profile);
            }
        }
    }

    private void notifyProfileDeleted(MacroProfile profile) {
        synchronized (listenerList) {
            for (WeakReference<MacroProfileManagerListener> item : new ArrayList<>(listenerList)) {
                MacroProfileManagerListener listener = item.get();
                if (listener == null) { continue; }
                listener.onProfileDeleted(profile);
            }
        }
    }

    /**
     * Replaces the cache with what the DAO returns; with no stored profiles currentProfile keeps
     * its previous value, null on a fresh manager.
     */
    public void init() {
        macroProfileList = macroProfileDao.getMacroAll();
        if (macroProfileList.size() > 0) {
            currentProfile = macroProfileList.get(0);
        }
    }

    public MacroProfile getProfile(String name) {
        return getProfile(name, null);
    }

    public MacroProfile getProfileById(int id ){
        for (MacroProfile macroProfile : macroProfileList){
            if(id == macroProfile.getRowId() ){
                return macroProfile;
            }
        }
        return null;
    }

    /**
     * Returns the first profile with this name, skipping one whose row id equals exceptRowId, so a
     * name check can ignore the profile being edited. Example: profiles 3 and 5 both named A with
     * exceptRowId 3 returns profile 5.
     */
    public MacroProfile getProfile(String name, Integer exceptRowId) {
        for (MacroProfile profile : macroProfileList) {
            if (!profile.getName().equals(name)) { continue; }
            if (exceptRowId == null) {
                return profile;
            } else if (exceptRowId != profile.getRowId()) {
                return profile;
            }
        }
        return null;
    }

    //获取各平台的宏
    public List<MacroProfile> getProfile(int platformId){
        // Platform id 0 means every profile, newest row id first; any other id returns, in cache
        // order, the profiles whose platform page map has that id as a key.
        if(platformId == 0 ){
            return getAllMacroProfile();
        }
        List<MacroProfile> result = new ArrayList<>();
        for (MacroProfile profile : macroProfileList) {
            if(profile.getPlatformPage().containsKey(platformId)  ){
                result.add(profile);
            }
        }

        return result;
    }

    /**
     * Falls back lazily to the first cached profile, which is how a current profile cleared by
     * deleteProfile gets a new value.
     */
    public MacroProfile getCurrentProfile() {
        if (currentProfile == null) {
            if (macroProfileList.size() > 0) {
                currentProfile = macroProfileList.get(0);
            }
        }
        return currentProfile;
    }

    /**
     * Sorts a copy so the cache order is untouched; row ids 3, 7, 5 come back as 7, 5, 3.
     */
    public List<MacroProfile> getAllMacroProfile() {
        List<MacroProfile> temp = new ArrayList<>(macroProfileList);
        Collections.sort(temp, new Comparator<MacroProfile>() {
            @Override
            public int compare(MacroProfile o1, MacroProfile o2) {
                return o2.getRowId() - o1.getRowId();
            }
        });
        return temp;
    }

    /**
     * An id matching no cached profile leaves the current profile unchanged.
     */
    public void setCurrentProfile(int macroProfileRowId) {
        for (MacroProfile profile : macroProfileList) {
            if (profile.getRowId() == macroProfileRowId) {
                currentProfile = profile;
                break;
            }
        }
    }

    public int addProfile(MacroProfile profile) {
        // Reloads the cache from the DAO before the duplicate-name check so the check sees stored
        // rows; -2 means the name is taken and nothing is written.
        macroProfileList = macroProfileDao.getMacroAll();
        if (getProfile(profile.getName()) != null) { return -2; }
        int result = macroProfileDao.addMacro(profile);
        if (result != 0) { return result; }
        macroProfileList.add(profile);
        notifyProfileAdded(profile);
        return 0;
    }

    /**
     * The updated profile replaces the cached one with the same row id and moves to the end of the
     * list; with no match nothing is added, but listeners are still notified.
     */
    public int updateProfile(MacroProfile newProfile) {
        int result = macroProfileDao.updateMacro(newProfile);
        if (result != 0) { return result; }
        for (MacroProfile profile : macroProfileList) {
            if (profile.getRowId() == newProfile.getRowId()) {
                // Breaking right after the removal keeps the for-each loop from touching the
                // modified list again.
                macroProfileList.remove(profile);
                macroProfileList.add(newProfile);
                break;
            }
        }
        if (currentProfile != null && currentProfile.getRowId() == newProfile.getRowId()) {
            currentProfile = newProfile;
        }
        notifyProfileUpdated(newProfile);
        return 0;
    }

    public int deleteProfile(MacroProfile profile) {
        int result = macroProfileDao.deleteMacro(profile.getRowId());
        if (result != 0) { return result; }
        for (MacroProfile tempProfile : macroProfileList) {
            if (tempProfile.getRowId() == profile.getRowId()) {
                macroProfileList.remove(tempProfile);
                break;
            }
        }
        // Clearing current lets getCurrentProfile choose the first remaining profile on its next
        // call.
        if (currentProfile != null && currentProfile.getRowId() == profile.getRowId()) {
            currentProfile = null;
        }
        notifyProfileDeleted(profile);
        return 0;
    }
}
