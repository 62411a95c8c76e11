/*
 * Shows short-lived text messages and moves every request onto the main thread. It keeps at most
 * one toast from this class on screen by cancelling the previous one before showing the next. The
 * result helpers map an integer code to a success or failure string, and only zero counts as
 * success.
 */
package com.talneno.gameplatform.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talneno.gameplatform.GamePlatformApplication;
import com.talneno.keyboardsetter.R;

public class ToastUtil {

    /**
     * Last toast shown, shared by all callers and replaced on each call, so it is only touched on
     * the main thread.
     */
    private static Toast mToast;


    public static void showToast(final Context context,final String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(final Context context,final String text, final int duration) {
        // Off the main thread the work is posted to the main looper, so a call from a download
        // thread still shows its toast, just slightly later.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showUiToast(context,text, duration);
                }
            });
        } else {
            showUiToast(context,text, duration);
        }
    }


    public static void downloadToast(Context context,int code){
        // Only 0 counts as success; any other code, negative ones included, shows the failure
        // text.
        if (code==0){
            showToast(context,context.getString(R.string.download_successful));
        }else {
            showToast(context,context.getString(R.string.download_failed));
        }
    }

    public static void updateToast(Context context,int code){
        if (code==0){
            showToast(context,context.getString(R.string.update_successful));
        }else {
            showToast(context,context.getString(R.string.update_failed));
        }
    }

    public static void deleteToast(Context context,int code){
        if (code==0){
            showToast(context,context.getString(R.string.delete_successful));
        }else {
            showToast(context,context.getString(R.string.delete_failed));
        }
    }

    public static void upgradeToast(Context context,int code){
        if (code==0){
            showToast(context,context.getString(R.string.successful_upgrade));
        }else {
            showToast(context,context.getString(R.string.upgrade_failure));
        }
    }




    /**
     * 在主线程中显示Toast
     */
    private static void showUiToast(Context context, String text, int duration) {
        // A null context falls back to the application context.
        if (context==null){
            context = GamePlatformApplication.getContext();
        }
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context, text, duration);
        mToast.setText(text);
        mToast.show();

    }

}
