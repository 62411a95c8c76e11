/*
 * Downloads a URL over HTTP GET into a local file in one blocking call, reporting percentage
 * progress and a final result code to an HttpDownloaderListener. start runs the whole transfer on
 * the calling thread, while cancel sets a volatile flag that the read loop checks after each read.
 * The result is 0 on success and -1 on a non-200 response, a missing stream or cancellation.
 */
package com.talneno.gameplatform;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Http文件下载器
 */
public class HttpDownloader {
    private URL url;
    private String fileName;
    private int contentLength = 0;
    private long downloaded = 0;
    private volatile boolean canceled = false;
    private HttpDownloaderListener listener;
    /**
     * Progress is reported in 5-point steps; downloadPercents holds the last step reported.
     */
    private int perStepPercents = 5;
    private int downloadPercents = 0;

    /**
     * The URL constructor throws for an invalid string; nothing is opened until start.
     */
    public HttpDownloader(String urlStr, String fileName, HttpDownloaderListener listener) throws Exception {
        this.listener = listener;
        this.url = new URL(urlStr);
        this.fileName = fileName;
    }

    /**
     * 开始下载
     */
    public void start() throws Exception {
        // Both timeouts are 5 seconds. Exceptions from connecting or reading propagate to the
        // caller instead of reaching the listener.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setReadTimeout(5000);
        connection.setConnectTimeout(5000);
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestMethod("GET");
        if (connection.getResponseCode() != 200) {
            connection.disconnect();
            listener.onFileDownloadDone(this, fileName, -1);
            return;
        }
        // The file is truncated rather than appended to, and both the stream and the file are
        // closed on every exit from this block.
        try (FileOutputStream fos = new FileOutputStream(fileName, false);
             InputStream in = connection.getInputStream()) {
            if (in == null) {
                listener.onFileDownloadDone(this, fileName, -1);
                return;
            }
            contentLength = connection.getContentLength();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                // The flag is seen only after a read returns, so a cancel takes effect at the next
                // chunk; that chunk is discarded and -1 is reported.
                if (canceled) {
                    listener.onFileDownloadDone(this, fileName, -1);
                    break;
                }
                fos.write(buffer, 0, len);
                downloaded += len;
                // With an unknown length of -1 or 0, no progress is reported, and success is
                // reported after the loop instead.
                if (contentLength <= 0) {
                    continue;
                }
                // The threshold moves by at most one step per read, so progress can lag. With
                // contentLength 1000 and 120 bytes read, percent is 12 and downloadPercents
                // becomes 5, then 10 on the next read. Done with 0 is reported once
                // downloadPercents reaches 100.
                long percent = downloaded * 100 / contentLength;
                if (percent - perStepPercents >= downloadPercents) {
                    downloadPercents += perStepPercents;
                    if (percent == 100) {
                        downloadPercents = 100;
                    }
                    if (downloadPercents == 100) {
                        listener.onFileDownloadDone(this, fileName, 0);
                    } else {
                        listener.onFileDownloadProgress(this, fileName, downloadPercents);
                    }
                }
            }
            if (contentLength <= 0 && !canceled) {
                listener.onFileDownloadDone(this, fileName, 0);
            }
        }
    }

    /**
     * 取消下载
     */
    public void cancel() {
        canceled = true;
    }

    public interface HttpDownloaderListener {
        void onFileDownloadDone(HttpDownloader downloader, String fileName, int result);

        void onFileDownloadProgress(HttpDownloader downloader, String fileName, int progress);
    }
}
