/*
 * Turns key-mapping and app events into Statistics records and posts them to the server. Each
 * callback builds a record with a numeric type and hands it to execute(Statistics), which offers
 * it to a concurrent queue and schedules one task on a two-thread pool. Each task polls one record
 * and sends it through the Retrofit record API, tied to the current activity's lifecycle. A
 * profile's button type moves through a fixed sequence: 1 on add, then 1→2 on add success, 2→3 on
 * open, 3→4 on a key add and 4→5 on save. Each step is saved through the profile manager before it
 * is reported. appStartTime is shared between the open and close callbacks.
 */
package com.talneno.gameplatform.statistics;

import android.content.Context;

import androidx.activity.ComponentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.entity.Statistics;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.http.RxScheduler;
import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.manager.ActivityManager;
import com.talneno.gameplatform.manager.StatisticsManager;

import java.util.Collections;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.RequestBody;

public class ServerStatistics implements StatisticsManager.BusinessManagerListener {

    private Context context;
    /**
     * With two workers, two records can be polled and sent at the same time, so the server may
     * receive them out of queue order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Records are offered on the callback's thread and polled on pool threads, hence a concurrent
     * queue.
     */
    private Queue<Statistics> queue = new ConcurrentLinkedQueue<>();
    /**
     * Set in onAppOpened. Until then it is 0, so a close reported without an open carries a start
     * time of 0.
     */
    private long appStartTime = 0L;

    public ServerStatistics(Context context) {
        this.context = context;
    }

    @Override
    public void onConfigAdded() {
        // Step 1 is reported without touching a profile, since this callback receives none.
        configButtonTypeStatistics(1);
    }

    @Override
    public void onConfigAddCanceled() {

    }

    @Override
    public void onConfigAddSuccessful(KeyMappingProfile profile) {
        // Only a profile still at button type 1 moves to step 2; any other profile reports nothing.
        updateConfigButtonType(profile, 1, 2);
    }

    @Override
    public void onConfigSaved(KeyMappingProfile profile) {
        // Only a profile that reached step 4 through a key add reports a save. Saving at any other
        // step sends nothing.
        updateConfigButtonType(profile, 4, 5);
    }

    @Override
    public void onConfigClosed(KeyMappingProfile profile) {

    }

    @Override
    public void onConfigOpened(KeyMappingProfile profile) {
        // The open record's gameId field carries the profile's isDefault flag, not a game id.
        configOpenStatistics(profile.getIsDefault());
        updateConfigButtonType(profile, 2, 3);
    }

    @Override
    public void onConfigDeleted(KeyMappingProfile profile) {

    }

    @Override
    public void onConfigDownloaded(KeyMappingProfile profile) {

    }

    @Override
    public void onDefaultConfigDownloaded(KeyMappingProfile profile) {

    }

    @Override
    public void onDefaultConfigSaved(KeyMappingProfile profile) {

    }

    @Override
    public void onDefaultConfigOpened(KeyMappingProfile profile) {
        // Default profiles report an open but do not advance the button-type sequence.
        configOpenStatistics(profile.getIsDefault());
    }

    @Override
    public void onDefaultConfigClosed(KeyMappingProfile profile) {

    }

    @Override
    public void onGameOpened(KeyMappingProfile profile) {
        gameOpenStatistics(profile.getGameId());
    }

    @Override
    public void onGameBind(KeyMappingProfile profile, int formerGameId) {
        // A former id of 0 means the profile had no game, so only the increment is sent. Rebinding
        // from game 5 to game 7 sends count -1 for 5 and +1 for 7.
        if (formerGameId != 0) {
            gameConfigCountStatistics(formerGameId, -1);
        }

        gameConfigCountStatistics(profile.getGameId(), 1);
    }

    @Override
    public void onGamePadKeyAdded(KeyMapping keyMapping, KeyMappingProfile profile) {
        updateConfigButtonType(profile, 3, 4);
    }

    @Override
    public void onKeyBoardKeyAdded(KeyMapping keyMapping, KeyMappingProfile profile) {
        updateConfigButtonType(profile, 3, 4);
    }

    @Override
    public void onGamePadKeyDeleted(KeyMapping keyMapping) {

    }

    @Override
    public void onKeyBoardKeyDeleted(KeyMapping keyMapping) {

    }

    @Override
    public void onAppOpened() {
        // Stored before reporting so the later close record can carry this as its start time.
        appStartTime = System.currentTimeMillis();
        appUsedTimeStatistics(3);
    }

    @Override
    public void onAppClosed() {
        appUsedTimeStatistics(4);
    }

    @Override
    public void onBluetoothConnection(String name) {

    }

    /**
     * One task is scheduled per offered record, and each task sends at most one record. The empty
     * check lets a task that finds nothing simply return.
     */
    private void execute() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (queue.isEmpty()) {
                    return;
                }

                Statistics statistics = queue.poll();
                addStatisticsRecord(statistics);
            }
        });
    }

    private void addStatisticsRecord(Statistics statistics) {
        JSONObject body = new JSONObject();
        body.put("logRecords", Collections.singletonList(statistics));
        ComponentActivity activity = ActivityManager.getInstance().getActivity();
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(body), Constants.CONTENT_TYPE);
        // Both handlers are empty, so a failed send is dropped and never requeued.
        RetrofitClient.getInstance().getApi().record(requestBody)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(activity.getLifecycle()))
                .subscribe(dataBean -> {
                        },
                        throwable -> {
                        });
    }

    private void gameOpenStatistics(int gameId) {
        Statistics statistics = new Statistics();
        statistics.setType(1);
        statistics.setGameId(gameId);
        statistics.setDatetime(System.currentTimeMillis());
        statistics.setCount(1);
        execute(statistics);
    }

    private void configOpenStatistics(int isDefault) {
        Statistics statistics = new Statistics();
        statistics.setType(2);
        statistics.setGameId(isDefault);
        statistics.setDatetime(System.currentTimeMillis());
        statistics.setCount(1);
        execute(statistics);
    }

    /**
     * Moves only from beforeType. For example, a profile at 3 that gets a key add becomes 4, is
     * saved and reports 4. A second key add finds 4, not 3, and does nothing, so each step is
     * reported at most once per profile.
     */
    private void updateConfigButtonType(KeyMappingProfile profile, int beforeType, int nextType) {
        if (profile.getButtonType() != beforeType) {
            return;
        }

        profile.setButtonType(nextType);
        // Persisted before reporting, so the next callback sees the new step.
        ApplicationContext.getInstance().getKeyMappingProfileManager().updateProfile(profile);
        configButtonTypeStatistics(nextType);
    }

    private void configButtonTypeStatistics(int buttonType) {
        Statistics statistics = new Statistics();
        statistics.setType(8);
        statistics.setButtonType(buttonType);
        statistics.setDatetime(System.currentTimeMillis());
        statistics.setCount(1);
        execute(statistics);
    }

    private void gameConfigCountStatistics(int gameId, int count) {
        Statistics statistics = new Statistics();
        statistics.setType(6);
        statistics.setGameId(gameId);
        statistics.setDatetime(System.currentTimeMillis());
        statistics.setCount(count);
        execute(statistics);
    }

    private void appUsedTimeStatistics(int type) {
        Statistics statistics = new Statistics();
        statistics.setType(type);
        statistics.setCount(1);
        // Type 3 (open) carries a single timestamp. Type 4 (close) carries the span instead:
        // opened at 1000 ms and closed at 61000 ms sends start 1000 and end 61000.
        if (type == 3) {
            statistics.setDatetime(System.currentTimeMillis());
        } else {
            statistics.setStartTime(appStartTime);
            statistics.setEndTime(System.currentTimeMillis());
        }
        execute(statistics);
    }

    private void execute(Statistics statistics) {
        // The record must be queued before the task is scheduled, or the task could poll an empty
        // queue and send nothing.
        queue.offer(statistics);
        execute();
    }
}
