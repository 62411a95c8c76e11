/*
 * Lets the user set the keyboard's sleep time with a seek bar and run a timed self-calibration.
 * The seek bar label updates on every progress change, but the value is sent to the keyboard only
 * when a touch ends. Calibration shows a loading view and starts on a worker thread. It ends when
 * the view reports that it stopped, or when a 5-second main-thread timeout finds the view still
 * showing. Keyboard commands each run on a new thread and return silently when no keyboard exists.
 */
package com.talneno.gameplatform.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.KeyBoard;
import com.talneno.gameplatform.entity.Device;
import com.talneno.gameplatform.view.CustomLoadingView;
import com.talneno.keyboardsetter.R;

public class HardwareSettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTextSleepTime;
    private SeekBar mSeekBarSleepTime;
    private CustomLoadingView loadingView;

    /**
     * Bound to the main looper, so the timeout runnable touches the loading view on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected int getContentView() {
        return R.layout.activity_hardware_setting;
    }

    @Override
    protected int getTitleBar() {
        return R.string.hardware_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_turn_on_calibration) {
            // Each tap builds a fresh loading view and overwrites the field, so the timeout and
            // dismiss() act on the newest one.
            loadingView = new CustomLoadingView(this).builder();
            loadingView.setListener(new CustomLoadingView.LoadingListener() {
                @Override
                public void onStopped() {
                    endSelfCalibration();
                }
            });
            loadingView.show();

            startSelfCalibration();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The isShowing check skips the timeout when the view was already closed
                    // within the 5000 ms.
                    if (loadingView != null && loadingView.isShowing()) {
                        loadingView.dismiss();

                        endSelfCalibration();
                    }
                }
            }, 5000);
        }
    }

    public void complete() {
        // Closes the loading view through the same null and showing checks that onDestroy uses.
        dismiss();
    }

    private void initViews() {
        mTextSleepTime = findViewById(R.id.tv_sleep_time);
        mSeekBarSleepTime = findViewById(R.id.sb_sleep_time);
        mSeekBarSleepTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for the programmatic setProgress in initViews, so the label follows
                // the initial value as well.
                setSleepTime(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // Sending only on release gives one command per drag instead of one per progress
                // step.
                playSleepTime();
            }
        });
        findViewById(R.id.tv_turn_on_calibration).setOnClickListener(this);

        // A query is issued here, but the seek bar starts from the sleep time stored on the Device
        // read below.
        ApplicationContext.getInstance().getKeyBoardSetter().querySleepTime();

        // 获取设备的睡眠时间设置
        Device device = ApplicationContext.getInstance().getDevice();
        int sleepTime = device.getSleepTime();
        // Progress is shown in minutes; for example, 10 is displayed as 10 followed by the min
        // string.
        mSeekBarSleepTime.setProgress(sleepTime);
        setSleepTime(sleepTime);
    }

    private void setSleepTime(int progress) {
        String sleepTimeText = progress + getString(R.string.min);
        mTextSleepTime.setText(sleepTimeText);
    }

    private void playSleepTime() {
        // Keyboard I/O runs off the UI thread, and the progress is read from the seek bar inside
        // that thread.
        new Thread() {
            @Override
            public void run() {
                KeyBoard keyBoard = ApplicationContext.getInstance().getKeyBoard();
                if (keyBoard == null) {
                    return;
                }
                keyBoard.setSleepTime(mSeekBarSleepTime.getProgress());
            }
        }.start();
    }

    /**
     * 开始自校准
     */
    private void startSelfCalibration() {
        new Thread() {
            @Override
            public void run() {
                KeyBoard keyBoard = ApplicationContext.getInstance().getKeyBoard();
                if (keyBoard == null) {
                    return;
                }
                keyBoard.startSelfCalibration();
            }
        }.start();
    }

    /**
     * 结束自校准
     */
    private void endSelfCalibration() {
        new Thread() {
            @Override
            public void run() {
                KeyBoard keyBoard = ApplicationContext.getInstance().getKeyBoard();
                if (keyBoard == null) {
                    return;
                }
                keyBoard.endSelfCalibration();
            }
        }.start();
    }

    /**
     * Does nothing when no calibration has started, since loadingView stays null until the first
     * tap.
     */
    private void dismiss() {
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.dismiss();
        }
    }

}
