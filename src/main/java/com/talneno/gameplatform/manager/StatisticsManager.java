/*
 * Fans out app, profile, game, key and Bluetooth events to registered BusinessManagerListener
 * objects. Callers use the public event methods, and each one picks a callback and hands it to a
 * private notify method. Open, close and save choose a default or regular callback from the
 * profile's isDefault value, and key add and delete choose keyboard or gamepad from the current
 * device type. Listeners are kept only through weak references in listenerList, which the
 * registration and notify methods all lock. Callbacks run synchronously on the calling thread, so
 * an event method returns only after every live listener has handled the event.
 */
package com.talneno.gameplatform.manager;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.gameplatform.key.mapping.KeyMapping;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StatisticsManager {


    /**
     * Each entry holds its listener weakly, so a listener that nothing else references can be
     * collected and then silently stops getting events. Its cleared entry stays in the list until
     * the next addListener or removeListener call prunes it.
     */
    private List<WeakReference<BusinessManagerListener>> listenerList = new ArrayList<>();

    /**
     * Appends a new entry even if the same listener is already registered, so adding it twice
     * means it receives every event twice and needs two removeListener calls. The listenerList
     * lock taken here is the same one the notify methods hold while iterating.
     */
    public synchronized void addListener(BusinessManagerListener listener) {
        // Pruning here keeps cleared references from piling up, because the notify methods only
        // skip them.
        removeNullListener();
        synchronized (listenerList) {
            listenerList.add(new WeakReference<>(listener));
        }
    }

    /**
     * Removes at most one entry for the listener. Unregistering a listener that was never added,
     * or passing null, leaves the list unchanged apart from the pruning above.
     */
    public synchronized void removeListener(BusinessManagerListener listener) {
        removeNullListener();
        synchronized (listenerList) {
            for(Iterator<WeakReference<BusinessManagerListener>> i = listenerList.iterator(); i
                    .hasNext();)
            {
                WeakReference<BusinessManagerListener> ref=i.next();
                // Identity comparison, so an equal but distinct listener object does not match.
                if(ref.get()==listener) {
                    i.remove();
                    return;
                }
            }
        }
    }

    /**
     * Drops entries whose listener has been garbage collected. It runs only from addListener and
     * removeListener.
     */
    private void removeNullListener() {
        synchronized (listenerList) {
            for(Iterator<WeakReference<BusinessManagerListener>> i = listenerList.iterator(); i
                    .hasNext();)
            {
                WeakReference<BusinessManagerListener> ref=i.next();
                if(ref.get()==null)
                    i.remove();
            }
        }
    }

    /**
     * Each notify method has the same shape: hold the listenerList lock, walk the entries in
     * registration order, skip any cleared reference and call one callback. A callback must not
     * call addListener or removeListener on this object. The lock is reentrant on the same thread,
     * so the list would change under the iterator and the loop would throw
     * ConcurrentModificationException.
     */
    private void notifyConfigAdded() {
        synchronized (listenerList) {
            for (WeakReference<BusinessManagerListener> listenerWeakReference : listenerList) {
                BusinessManagerListener listener = listenerWeakReference.get();
                // A reference can be cleared between registration and now. Such entries are
                // skipped here but are only removed by removeNullListener.
                if (listener == null) {
                    continue;
                }
                // Runs on the caller's thread while the lock is held. An exception from a listener
                // propagates out, and the listeners after it are not called.
                listener.onConfigAdded();
            }
        }
    }

    private void notifyConfigAddCanceled() {
        synchronized (listenerList) {
            for (WeakReference<BusinessManagerListener> listenerWeakReference : listenerList) {
                BusinessManagerListener listener = listenerWeakReference.get();
                if (listener == null) {
                    continue;
                }
                listener.onConfigAddCanceled();
            }
        }
    }

    private void notifyConfigAddSuccessful(KeyMappingProfile profile) {
        synchronized (listenerList) {
            for (WeakReference<BusinessManagerListener> listenerWeakReference : listenerList) {
                BusinessManagerListener listener = listenerWeakReference.get();
                if (listener == null) {
                    continue;
                }
                listener.onConfigAddSuccessful(profile);
            }
        }
    }

    private void notifyConfigSaved(KeyMappingProfile profile) {
        synchronized (listenerList) {
            for (WeakReference<BusinessManagerListener> listenerWeakReference : listenerList) {
                BusinessManagerListener listener = listenerWeakReference.get();
                if (listener == null) {
                    continue;
                }
                listener.onConfigSaved(profile);
            }
        }
    }

    private void notifyConfigClosed(KeyMappingProfile profile) {
        synchronized (listenerList) {
            for (WeakReference<BusinessManagerListener> listenerWeakReference : listenerList) {
                BusinessManagerListener listener = listenerWeakReference.get();
                if (listener == null) {
                    continue;
                }
                listener.onConfigClosed(profile);
            }
        }
    }

    private  void notifyConfigOpened(KeyMappingProfile profile) {
        synchronized (listenerList) {
            for (WeakReference<BusinessManagerListener> listenerWeakReference : listenerList) {
                BusinessManagerListener listener = listenerWeakReference.get();
                if (listener == null) {
                    continue;
                }
                listener.onConfigOpened(profile);
            }
        }
    }

    private void notifyConfigDeleted(KeyMappingProfile profile) {
        synchronized (listenerList) {
            for (WeakReference<BusinessManagerListener> listenerWeakReference : listenerList) {
                BusinessManagerListener listener = listenerWeakReference.get();
                if (listener == null) {
                    continue;
                }
                listener.onConfigDeleted(profile);
            }
        }
    }

    private void notifyConfigDownloaded(KeyMappingProfile profile) {
        synchronized (listenerList) {
            for (WeakReference<BusinessManagerListener> listenerWeakReference : listenerList) {
                BusinessManagerListener listener = listenerWeakReference.get();
                if (listener == null) {
                    continue;
                }
                listener.onConfigDownloaded(profile);
            }
        }
    }

    private void notifyDefaultConfigSaved(KeyMappingProfile profile) {
        synchronized (listenerList) {
            for (WeakReference<BusinessManagerListener> listenerWeakReference : listenerList) {
                BusinessManagerListener listener = listenerWeakReference.get();
                if (listener == null) {
                    continue;
                }
                listener.onDefaultConfigSaved(profile);
            }
        }
    }

    private void notifyDefaultConfigClosed(KeyMappingProfile profile) {
        synchronized (listenerList) {
            for (WeakReference<BusinessManagerListener> listenerWeakReference : listenerList) {
                BusinessManagerListener listener = listenerWeakReference.get();
                if (listener == null) {
                    continue;
                }
                listener.onDefaultConfigClosed(profile);
            }
        }
    }

    private void notifyDefaultConfigOpened(KeyMappingProfile profile) {
        synchronized (listenerList) {
            for (WeakReference<BusinessManagerListener> listenerWeakReference : listenerList) {
                BusinessManagerListener listener = listenerWeakReference.get();
                if (listener == null) {
                    continue;
                }
                listener.onDefaultConfigOpened(profile);
            }
        }
    }

    private void notifyDefaultConfigDownloaded(KeyMappingProfile profile) {
        synchronized (listenerList) {
            for (WeakReference<BusinessManagerListener> listenerWeakReference : listenerList) {
                BusinessManagerListener listener = listenerWeakReference.get();
                if (listener == null) {
                    continue;
                }
                listener.onDefaultConfigDownloaded(profile);
            }
        }
    }


    private void notifyGameOpened(KeyMappingProfile profile) {
        synchronized (listenerList) {
            for (WeakReference<BusinessManagerListener> listenerWeakReference : listenerList) {
                BusinessManagerListener listener = listenerWeakReference.get();
                if (listener == null) {
                    continue;
                }
                listener.onGameOpened(profile);
            }
        }
    }

    /**
     * formerGameId is passed through to the listeners without being checked or mapped.
     */
    private void notifyGameBind(KeyMappingProfile profile, int formerGameId) {
        synchronized (listenerList) {
            for (WeakReference<BusinessManagerListener> listenerWeakReference : listenerList) {
                BusinessManagerListener listener = listenerWeakReference.get();
                if (listener == null) {
                    continue;
                }
                listener.onGameBind(profile,formerGameId);
            }
        }
    }


    private void notifyGamePadKeyAdded(KeyMapping keyMapping, KeyMappingProfile profile) {
        synchronized (listenerList) {
            for (WeakReference<BusinessManagerListener> listenerWeakReference : listenerList) {
                BusinessManagerListener listener = listenerWeakReference.get();
                if (listener == null) {
                    continue;
                }
                listener.onGamePadKeyAdded(keyMapping, profile);
            }
        }
    }

    /**
     * Delete events carry only the mapping and no profile, unlike the add events.
     */
    private void notifyGamePadKeyDeleted(KeyMapping keyMapping) {
        synchronized (listenerList) {
            for (WeakReference<BusinessManagerListener> listenerWeakReference : listenerList) {
                BusinessManagerListener listener = listenerWeakReference.get();
                if (listener == null) {
                    continue;
                }
                listener.onGamePadKeyDeleted(keyMapping);
            }
        }
    }

    private void notifyKeyBoardKeyAdded(KeyMapping keyMapping, KeyMappingProfile profile) {
        synchronized (listenerList) {
            for (WeakReference<BusinessManagerListener> listenerWeakReference : listenerList) {
                BusinessManagerListener listener = listenerWeakReference.get();
                if (listener == null) {
                    continue;
                }
                listener.onKeyBoardKeyAdded(keyMapping, profile);
            }
        }
    }

    private void notifyKeyBoardKeyDeleted(KeyMapping keyMapping) {
        synchronized (listenerList) {
            for (WeakReference<BusinessManagerListener> listenerWeakReference : listenerList) {
                BusinessManagerListener listener = listenerWeakReference.get();
                if (listener == null) {
                    continue;
                }
                listener.onKeyBoardKeyDeleted(keyMapping);
            }
        }
    }

    /**
     * The type string reaches listeners unchanged as onBluetoothConnection's status argument.
     */
    private void notifyBluetoothConnection(String type) {
        synchronized (listenerList) {
            for (WeakReference<BusinessManagerListener> listenerWeakReference : listenerList) {
                BusinessManagerListener listener = listenerWeakReference.get();
                if (listener == null) {
                    continue;
                }
                listener.onBluetoothConnection(type);
            }
        }
    }


    private  void notifyAppOpened() {
        synchronized (listenerList) {
            for (WeakReference<BusinessManagerListener> listenerWeakReference : listenerList) {
                BusinessManagerListener listener = listenerWeakReference.get();
                if (listener == null) {
                    continue;
                }
                listener.onAppOpened();
            }
        }
    }

    private void notifyAppClosed() {
        synchronized (listenerList) {
            for (WeakReference<BusinessManagerListener> listenerWeakReference : listenerList) {
                BusinessManagerListener listener = listenerWeakReference.get();
                if (listener == null) {
                    continue;
                }
                listener.onAppClosed();
            }
        }
    }

    /**
     * addConfig, addConfigCancel and addConfigSuccessful each emit one event on their own. Nothing
     * here checks that a cancel or a success follows an add.
     */
    public void addConfig() {
        notifyConfigAdded();
    }

    public void addConfigCancel() {
        notifyConfigAddCanceled();
    }

    public void addConfigSuccessful(KeyMappingProfile keyMappingProfile) {
        notifyConfigAddSuccessful(keyMappingProfile);
    }

    /**
     * A profile whose getIsDefault() equals 0 goes to onConfigSaved, and any other value, such as
     * 1, goes to onDefaultConfigSaved. A null profile throws before any listener is called.
     */
    public void saveConfig(KeyMappingProfile keyMappingProfile) {
        if(keyMappingProfile.getIsDefault() == 0){
            notifyConfigSaved(keyMappingProfile);
        }else{
            notifyDefaultConfigSaved(keyMappingProfile);
        }
    }

    /**
     * Same split as saveConfig: 0 means onConfigClosed, and anything else means
     * onDefaultConfigClosed.
     */
    public void closeConfig(KeyMappingProfile keyMappingProfile) {
        if(keyMappingProfile.getIsDefault() == 0){
            notifyConfigClosed(keyMappingProfile);
        }else{
            notifyDefaultConfigClosed(keyMappingProfile);
        }
    }

    /**
     * Same split again, between onConfigOpened and onDefaultConfigOpened.
     */
    public void openConfig(KeyMappingProfile keyMappingProfile) {
        if(keyMappingProfile.getIsDefault() == 0){
            notifyConfigOpened(keyMappingProfile);
        }else{
            notifyDefaultConfigOpened(keyMappingProfile);
        }
    }

    /**
     * No default split here, so every deleted profile, default or not, reaches onConfigDeleted.
     */
    public void deleteConfig(KeyMappingProfile keyMappingProfile) {
        notifyConfigDeleted(keyMappingProfile);
    }

    /**
     * Also unsplit: every profile goes to onConfigDownloaded.
     */
    public void postsConfigDownload(KeyMappingProfile keyMappingProfile) {
        notifyConfigDownloaded(keyMappingProfile);
    }

    /**
     * Always emits onDefaultConfigDownloaded without reading the profile's isDefault value, so the
     * caller decides which download event applies.
     */
    public void downloadDefaultConfig(KeyMappingProfile keyMappingProfile) {
        notifyDefaultConfigDownloaded(keyMappingProfile);
    }

    /**
     * Default and regular profiles both reach onGameOpened.
     */
    public void openGame(KeyMappingProfile keyMappingProfile) {
        notifyGameOpened(keyMappingProfile);
    }

    /**
     * formerGameId arrives at listeners unchanged as onGameBind's formerGameId.
     */
    public void bindGame(KeyMappingProfile keyMappingProfile, int formerGameId) {
        notifyGameBind(keyMappingProfile,formerGameId);
    }

    /**
     * The device is read from ApplicationContext on every call. An add and a later delete of the
     * same mapping can therefore reach different callbacks if the device type changed between
     * them.
     */
    public void addKey(KeyMapping keyMapping, KeyMappingProfile keyMappingProfile) {
        // device type 2 reports keyboard keys, every other type gamepad keys
        if(ApplicationContext.getInstance().getDevice().getType() == 2){
            notifyKeyBoardKeyAdded(keyMapping,keyMappingProfile);
        }else{
            notifyGamePadKeyAdded(keyMapping,keyMappingProfile);
        }
    }

    /**
     * Uses the same device type test as addKey.
     */
    public void deleteKey(KeyMapping keyMapping) {
        if(ApplicationContext.getInstance().getDevice().getType() == 2){
            notifyKeyBoardKeyDeleted(keyMapping);
        }else{
            notifyGamePadKeyDeleted(keyMapping);
        }
    }

    public void bluetoothConnection(String type) {
        notifyBluetoothConnection(type);
    }

    /**
     * openApp and closeApp carry no data, so listeners get only the bare onAppOpened or
     * onAppClosed call.
     */
    public void openApp() {
        notifyAppOpened();
    }

    public void closeApp() {
        notifyAppClosed();
    }

    /**
     * Callbacks invoked by the notify methods. A concrete implementation must provide all
     * twenty-one, since none has a default body, and it must be strongly referenced elsewhere to
     * keep receiving them.
     */
    public interface BusinessManagerListener {
        void onConfigAdded();

        void onConfigAddCanceled();

        void onConfigAddSuccessful(KeyMappingProfile newKeyMappingProfile);

        void onConfigSaved(KeyMappingProfile currentKeyMappingProfile);

        void onConfigClosed(KeyMappingProfile currentKeyMappingProfile);

        void onConfigOpened(KeyMappingProfile currentKeyMappingProfile);

        void onConfigDeleted(KeyMappingProfile deleteKeyMappingProfile);

        void onConfigDownloaded(KeyMappingProfile downloadKeyMappingProfile);

        void onDefaultConfigSaved(KeyMappingProfile currentKeyMappingProfile);

        void onDefaultConfigClosed(KeyMappingProfile currentKeyMappingProfile);

        void onDefaultConfigOpened(KeyMappingProfile currentKeyMappingProfile);

        void onDefaultConfigDownloaded(KeyMappingProfile downloadKeyMappingProfile);

        void onGameOpened(KeyMappingProfile currentKeyMappingProfile);

        void onGameBind(KeyMappingProfile currentKeyMappingProfile, int formerGameId);

        void onGamePadKeyAdded(KeyMapping gamePadKeyMapping, KeyMappingProfile currentKeyMappingProfile);

        void onGamePadKeyDeleted(KeyMapping gamePadKeyMapping);

        void onKeyBoardKeyAdded(KeyMapping keyBoardKeyMapping, KeyMappingProfile currentKeyMappingProfile);

        void onKeyBoardKeyDeleted(KeyMapping keyBoardKeyMapping);

        void onBluetoothConnection(String status);

        void onAppOpened();

        void onAppClosed();
    }
}
