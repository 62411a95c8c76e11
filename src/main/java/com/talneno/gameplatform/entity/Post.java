/*
 * Carries one published post: its ids, type and state codes, title and text, several URLs, device
 * and developer details, and the key-mapping profile it refers to. It is a plain bean with one
 * getter and one setter per field and no other logic. Every numeric field is a boxed Integer, so
 * any of them can be null until set, and callers that unbox one must allow for that.
 */
package com.talneno.gameplatform.entity;

import com.talneno.gameplatform.key.KeyMappingProfile;

import java.io.Serializable;

/**
 * Implements Serializable, so for a Post to be written by Java serialization every non-null field,
 * including the KeyMappingProfile, must itself be serializable at runtime.
 */
public class Post implements Serializable {

    /**
     * 帖子表 id
     */
    private Integer id;


    /**
     * 发布的产品 id
     */
    private Integer produceId;


    /**
     * 方案 id
     */
    private Integer configurationId;


    /**
     * 适用领域 id
     */
    private Integer territoryId;


    /**
     * This code and the next two are stored exactly as given; no allowed values or ranges are
     * checked anywhere in the class.
     */
    private Integer type;


    private Integer publishState;


    private Integer publishTerminal;


    /**
     * 方案名称
     */
    private String title;


    /**
     * 展示地址（WEB 媒体）
     */
    private String exhibitionUrl;


    /**
     * 发布者手机型号
     */
    private String phoneSign;


    /**
     * 开发商名称
     */
    private String produceProject;


    /**
     * 开发商协议版本
     */
    private String produceAgreementVersion;


    /**
     * 遥控器配置项名称
     */
    private String configName;


    /**
     * 开发商配置文件地址
     */
    private String configEnclosureUrl;


    /**
     * 智能设备系统名称
     */
    private String phoneType;


    /**
     * 适用领域名称
     */
    private String areaName;


    /**
     * 帖子内容
     */
    private String content;

    /**
     * 开发商配置信息内容 json
     */
    private KeyMappingProfile configContentJSON;


    /**
     * 媒体文件 url
     */
    private String enclosureUrl;

    /**
     * Synopsis and carousel URL carry no documentation comment; like the other strings, they stay
     * null until set.
     */
    private String synopsis;

    private String carouselUrl;

    /**
     * Returns null, not 0, for a post whose id was never set.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getProduceId() {
        return produceId;
    }

    public void setProduceId(Integer produceId) {
        this.produceId = produceId;
    }

    public Integer getConfigurationId() {
        return configurationId;
    }

    public void setConfigurationId(Integer configurationId) {
        this.configurationId = configurationId;
    }

    public Integer getTerritoryId() {
        return territoryId;
    }

    public void setTerritoryId(Integer territoryId) {
        this.territoryId = territoryId;
    }

    /**
     * Returns the boxed value; comparing two results with == compares Integer objects rather than
     * numbers, so equals is needed outside the small cached range.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getPublishState() {
        return publishState;
    }

    public void setPublishState(Integer publishState) {
        this.publishState = publishState;
    }

    public Integer getPublishTerminal() {
        return publishTerminal;
    }

    public void setPublishTerminal(Integer publishTerminal) {
        this.publishTerminal = publishTerminal;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stored as a plain String; no URL format is checked on set.
     */
    public String getExhibitionUrl() {
        return exhibitionUrl;
    }

    public void setExhibitionUrl(String exhibitionUrl) {
        this.exhibitionUrl = exhibitionUrl;
    }

    public String getCarouselUrl() {
        return carouselUrl;
    }

    public void setCarouselUrl(String carouselUrl) {
        this.carouselUrl = carouselUrl;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEnclosureUrl() {
        return enclosureUrl;
    }

    public void setEnclosureUrl(String enclosureUrl) {
        this.enclosureUrl = enclosureUrl;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    /**
     * Despite the JSON name, this returns a KeyMappingProfile object rather than a String, and it
     * is the same reference the setter received.
     */
    public KeyMappingProfile getConfigContentJSON() {
        return configContentJSON;
    }

    public void setConfigContentJSON(KeyMappingProfile configContentJSON) {
        this.configContentJSON = configContentJSON;
    }

    public String getConfigEnclosureUrl() {
        return configEnclosureUrl;
    }

    public void setConfigEnclosureUrl(String configEnclosureUrl) {
        this.configEnclosureUrl = configEnclosureUrl;
    }

    public String getPhoneSign() {
        return phoneSign;
    }

    public void setPhoneSign(String phoneSign) {
        this.phoneSign = phoneSign;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getProduceProject() {
        return produceProject;
    }

    public void setProduceProject(String produceProject) {
        this.produceProject = produceProject;
    }

    public String getProduceAgreementVersion() {
        return produceAgreementVersion;
    }

    public void setProduceAgreementVersion(String produceAgreementVersion) {
        this.produceAgreementVersion = produceAgreementVersion;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
