/*
 * Plain serializable holder for the four object storage settings; each string stays null until its
 * setter runs, and the class itself makes no network calls.
 */
package com.talneno.gameplatform.entity;

import java.io.Serializable;

public class OSSConfig implements Serializable {
    /**
     * All four fields are stored and returned as given, with no trimming or checks.
     */
    private String accessKeyId;
    private String accessKeySecret;
    private String bucket;
    private String endPoint;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }
}
