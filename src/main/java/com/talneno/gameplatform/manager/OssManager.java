/*
 * Uploads local files to an object storage bucket through the Alibaba Cloud OSS Android SDK and
 * reports progress, success and failure to a listener tagged with a caller-chosen position. The
 * constructor reads the key pair, bucket and endpoint from OSSConfig, builds a plain-text
 * credential provider and one client that every upload reuses. asyncPutImage checks its inputs,
 * builds a put request with a progress callback and starts the upload, returning before it
 * finishes.
 */
package com.talneno.gameplatform.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.talneno.gameplatform.entity.OSSConfig;
import com.talneno.gameplatform.util.Utils;

import java.io.File;

public class OssManager {
    public static String DIR_USER = "user/";
    public static String DIR_POST = "post/";

    public static String DIR_FEEDBACK = "feedback/";
    public OssManager(Context context, OSSConfig config) {
        if (config != null) {
            accessKeyId = config.getAccessKeyId();
            accessKeySecret = config.getAccessKeySecret();
            bucket = config.getBucket();
            endpoint = "https://" + config.getEndPoint();
        }

        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次

        // Built after the configuration above so the timeouts, concurrency limit and retry count
        // apply to every request this client sends.
        oss = new OSSClient(context, endpoint, credentialProvider, conf);
    }

    public interface OssManagerListener {
        void onProgress(int position, int progress);
        void onSuccess(int position, String url);
        void onFailure(int position);
    }

    private OSS oss;
    private String endpoint;
    private String bucket;
    private String accessKeyId;
    private String accessKeySecret;
    /**
     * Shorthand that tags the upload with position 1.
     */
    public void asyncPutImage(String objectKey, final String localFile, final OssManagerListener listener) {
        asyncPutImage(objectKey, localFile, 1, listener);
    }

    /**
     * position is never interpreted here; it is only echoed back in each listener call so a caller
     * uploading several files can tell them apart. listener may be null.
     */
    public void asyncPutImage(String objectKey, final String localFile, final int position, final OssManagerListener listener) {
        // Both early returns only log: the listener gets no callback, so a caller waiting for
        // onSuccess or onFailure hears nothing about an empty key or a missing file.
        if (Utils.isEmptyString(objectKey)) {
            Log.w("asyncPutImage", "object is null");
            return;
        }

        File file = new File(localFile);
        if (!file.exists()) {
            Log.w("AsyncPutImage", "FileNotExist, localFile="+ localFile);
            return;
        }

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, localFile);

        // 设置上传进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // The percentage is computed in long arithmetic before the int cast, so large
                // sizes do not overflow; 512 of 2048 bytes gives 51200 / 2048 = 25.
                int value = (int) (currentSize * 100 / totalSize);
                System.out.println("上传进度: " + value + "%");
                if (listener != null){
                    listener.onProgress(position, value);
                }
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (listener != null){
                    // The value handed back is the request's object key, the same string passed in
                    // as objectKey.
                    listener.onSuccess(position, request.getObjectKey());
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    String message = clientExcepion.toString();
                }
                // Service errors carry the error code, request id and host id from the storage
                // service, each logged under its own tag.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    Log.e("ServiceException", serviceException.toString());
                    String message = serviceException.toString();
                }
                // The listener gets one onFailure whether the client exception, the service
                // exception or both were set.
                if (listener != null){
                    listener.onFailure(position);
                }
            }
        });
    }
}
