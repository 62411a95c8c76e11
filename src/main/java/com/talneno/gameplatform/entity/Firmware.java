package com.talneno.gameplatform.entity;

import java.io.Serializable;

/**
 * Sent with project (and hardware version) to ask for the latest image; the reply adds url,
 * relative to the OSS host, and describe.
 */
public class Firmware implements Serializable {
    private String project;
    private String hardwareVersion;
    private String url;
    private String describe;

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
