/*
 * Asks the user to confirm an update in a dialog, then downloads a file on a background thread
 * while that dialog shows progress. Progress updates and the completion callback are posted to a
 * handler on the main looper. The dialog is dismissed when the download finishes or fails to
 * start. The static downloader field is shared across calls, so only the most recent download can
 * be cancelled.
 */
package com.talneno.gameplatform.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talneno.gameplatform.HttpDownloader;
import com.talneno.gameplatform.view.DownloadDialog;
import com.talneno.keyboardsetter.R;

public class UpgradeUtil {

    /**
     * Current download, set when a download starts and cleared when it finishes; cancel uses it.
     */
    private static HttpDownloader mHttpDownloader;
    private static Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * btnView is made clickable again whichever button the user picks; callback runs on the main
     * thread only after a download that completes with error code 0.
     */
    public static void showDownloadDialog(Context context, String content, final String UpdateText, final String downloadUrl, final String filename, final TextView btnView, final Runnable callback) {
        DownloadDialog dialog = new DownloadDialog(context);
        dialog.setListener(new DownloadDialog.DownloadDialogListener() {


            @Override
            public void onConfirmed(){
                ProgressBar progressBar = dialog.getProgressBarDownload();
                download(context, dialog, progressBar, downloadUrl, filename, callback);
                if (btnView != null) {
                    btnView.setClickable(true);
                }
            }

            @Override
            public void onCanceled() {
                // Null when no download has started or the last one has already finished, so
                // cancelling then does nothing here.
                if (mHttpDownloader != null) {
                    mHttpDownloader.cancel();
                }
                if (btnView != null) {
                    btnView.setClickable(true);
                }
            }
        });
        dialog.setContent(content,UpdateText);
        dialog.show();
    }

    private static void download(Context context, DownloadDialog dialog, ProgressBar progressBar, String downloadUrl, String filename, final Runnable callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mHttpDownloader = new HttpDownloader(downloadUrl, filename,
                            new HttpDownloader.HttpDownloaderListener() {
                                @Override
                                public void onFileDownloadProgress(HttpDownloader httpDownloader, String filePath, final int percents) {
                                    // Progress arrives on the download's thread, so view updates
                                    // go through the main-looper handler; the bar becomes visible
                                    // with the first update.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setVisibility(View.VISIBLE);
                                            progressBar.setProgress(percents);
                                        }
                                    });
                                }

                                @Override
                                public void onFileDownloadDone(HttpDownloader httpDownloader, String filePath, int errorCode) {
                                    dialog.dismiss();
                                    mHttpDownloader = null;
                                    // A nonzero error code ends quietly: the dialog closes but
                                    // callback is not run.
                                    if (errorCode != 0) {
                                        return;
                                    }
                                    if (callback != null) {
                                        mHandler.post(callback);
                                    }
                                }
                            });
                    mHttpDownloader.start();
                } catch (Exception e) {
                    ToastUtil.showToast(context,context.getString(R.string.upgrade_failure));
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
