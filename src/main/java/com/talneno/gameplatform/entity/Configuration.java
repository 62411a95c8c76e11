/*
 * A serializable holder for one saved configuration, made of plain getters and setters around an
 * id, a state, a name, a KeyMappingProfile payload, an enclosure URL and three produce fields. It
 * performs no validation or conversion of its own.
 */
package com.talneno.gameplatform.entity;

import com.talneno.gameplatform.key.KeyMappingProfile;

import java.io.Serializable;

public class Configuration implements Serializable {
    private int id;
    private int state;
    private String name;
    /**
     * Despite the JSON in its name, this field is typed as a KeyMappingProfile object, so any
     * serializer maps it as a nested object rather than a string.
     */
    private KeyMappingProfile contentJSON;
    private String enclosureUrl;
    private String produceProject;
    private String produceAgreementVersion;
    /**
     * This field is boxed, so unlike id and state, which default to 0, it can be null to mean no
     * value.
     */
    private Integer produceId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public KeyMappingProfile getContentJSON() {
        return contentJSON;
    }

    public void setContentJSON(KeyMappingProfile contentJSON) {
        this.contentJSON = contentJSON;
    }

    public String getEnclosureUrl() {
        return enclosureUrl;
    }

    public void setEnclosureUrl(String enclosureUrl) {
        this.enclosureUrl = enclosureUrl;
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

    public Integer getProduceId() {
        return produceId;
    }

    public void setProduceId(Integer produceId) {
        this.produceId = produceId;
    }

}
