/*
 * Caches the macro modes stored by ModeDao, tracks a current mode and notifies registered
 * listeners after each successful add, update or delete. init loads the cache and makes the first
 * mode current. Writes go to the DAO first; a nonzero DAO result is returned as-is and leaves the
 * cache and listeners untouched. Mode names are read from each mode's rocker linear object.
 */
package com.talneno.gameplatform.manager;

import com.talneno.gameplatform.db.ModeDao;
import com.talneno.gameplatform.entity.MacroMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ModeManager {
    private ModeDao modeDao;
    private MacroMode currentMode;
    private List<MacroMode> modeList = new ArrayList<>();
    /**
     * Listeners are held strongly, so each stays registered until removeListener is called with
     * the same object.
     */
    private List<ModeManagerListener> listenerList = new ArrayList<>();

    public ModeManager(ModeDao modeDao) {
        this.modeDao = modeDao;
    }

    public interface ModeManagerListener {
        void onModeAdded(MacroMode mode);
        void onModeUpdated(MacroMode mode);
        void onModeDeleted(MacroMode mode);
    }

    public void addListener(ModeManagerListener listener) {
        synchronized (listenerList) {
            listenerList.add(listener);
        }
    }

    public void removeListener(ModeManagerListener listener) {
        synchronized (listenerList) {
            listenerList.remove(listener);
        }
    }

    private void notifyModeAdded(MacroMode mode) {
        synchronized (listenerList) {
            for (ModeManagerListener listener : listenerList) {
                listener.onModeAdded(mode);
            }
        }
    }

    private void notifyModeUpdated(MacroMode mode) {
        synchronized (listenerList) {
            for (ModeManagerListener listener : listenerList) {
                listener.onModeUpdated(mode);
            }
        }
    }

    private void notifyModeDeleted(MacroMode mode) {
        synchronized (listenerList) {
            for (ModeManagerListener listener : listenerList) {
                listener.onModeDeleted(mode);
            }
        }
    }

    public void init() {
        modeList = modeDao.getModeAll();
        if (modeList.size() > 0) {
            currentMode = modeList.get(0);
        }
    }

    /**
     * Falls back lazily to the first cached mode, which is how a current mode cleared by
     * deleteMode gets replaced.
     */
    public MacroMode getCurrentMode() {
        if (currentMode == null) {
            if (modeList.size() > 0) {
                currentMode = modeList.get(0);
            }
        }
        return currentMode;
    }

    /**
     * Sorts the cached list itself by ascending id and returns it rather than a copy, so the
     * caller sees, and can change, the manager's own list.
     */
    public List<MacroMode> getMode() {
        Collections.sort(modeList, new Comparator<MacroMode>() {
            @Override
            public int compare(MacroMode o1, MacroMode o2) {
                return o1.getId() - o2.getId();
            }
        });
        return modeList;
    }

    /**
     * Returns the first mode with this rocker linear name unless its id equals exceptId; a null
     * exceptId accepts any match.
     */
    public MacroMode getMode(Integer exceptId, String name) {
        for (MacroMode mode : modeList) {
            if (!mode.getRockerLinear().getName().equals(name)) {
                continue;
            }
            if (exceptId == null) {
                return mode;
            } else if (exceptId != mode.getId()) {
                return mode;
            }
        }
        return null;
    }

    public int addMode(MacroMode mode) {
        // A name already in use is rejected with -2 before the DAO is called, and the cache is not
        // reloaded first.
        if (getMode(null, mode.getRockerLinear().getName()) != null) {
            return -2;
        }
        int result = modeDao.addMode(mode);
        if (result != 0) { return result; }
        modeList.add(mode);
        notifyModeAdded(mode);
        return 0;
    }

    public int updateMode(MacroMode newMode) {
        int result = modeDao.updateMode(newMode);
        if (result != 0) { return result; }
        // The matching cached mode is removed and the new one appended; the break right after
        // keeps the for-each loop from continuing over the changed list.
        for (MacroMode mode : modeList) {
            if (mode.getId() == newMode.getId()) {
                modeList.remove(mode);
                modeList.add(newMode);
                break;
            }
        }
        // The current mode is swapped for the new object so getCurrentMode does not keep returning
        // the old one.
        if (currentMode != null && currentMode.getId() == newMode.getId()) {
            currentMode = newMode;
        }
        notifyModeUpdated(newMode);
        return 0;
    }

    public int deleteMode(MacroMode mode) {
        int result = modeDao.deleteMode(mode.getId());
        if (result != 0) { return result; }
        for (MacroMode tempMode : modeList) {
            if (tempMode.getId() == mode.getId()) {
                modeList.remove(tempMode);
                break;
            }
        }
        // A deleted current mode is cleared so getCurrentMode picks the first remaining one later.
        if (currentMode != null && currentMode.getId() == mode.getId()) {
            currentMode = null;
        }
        notifyModeDeleted(mode);
        return 0;
    }
}
