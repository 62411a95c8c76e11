/*
 * A serializable bean describing a default configuration tied to a game. It holds identifiers, a
 * KeyMappingProfile payload, per-platform package names, a terminal code, screen width and height,
 * produce fields, a version number and a nested Game. Every numeric field is boxed, so null can
 * stand for an absent value, and no setter checks or converts what it is given.
 */
package com.talneno.gameplatform.entity;

import com.talneno.gameplatform.key.KeyMappingProfile;

import java.io.Serializable;

public class ConfigurationDefault implements Serializable {
    private Integer id;
    private String name;
    /**
     * Holds a parsed KeyMappingProfile object, not raw JSON text.
     */
    private KeyMappingProfile contentJSON;
    private String enclosureUrl;
    private Integer gameId;
    /**
     * This field and the next keep separate package identifiers for the two mobile platforms, and
     * both may be null independently.
     */
    private String gameIosPackage;
    private String gameAndroidPackage;
    private Integer terminal;
    /**
     * The publish date is kept as an unparsed string, so any date format handling happens
     * elsewhere.
     */
    private String publishDate;
    private Integer width;
    private Integer height;
    private String produceProject;
    private String produceAgreementVersion;
    private Integer produceType;
    /**
     * version is a Long, while every other numeric field here is an Integer.
     */
    private Long version;
    /**
     * The nested Game is held by reference alongside gameId, and nothing here keeps the two
     * consistent with each other.
     */
    private Game game;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public Integer getGameId() {
        return gameId;
    }

    public void setGameId(Integer gameId) {
        this.gameId = gameId;
    }

    public String getGameIosPackage() {
        return gameIosPackage;
    }

    public void setGameIosPackage(String gameIosPackage) {
        this.gameIosPackage = gameIosPackage;
    }

    public String getGameAndroidPackage() {
        return gameAndroidPackage;
    }

    public void setGameAndroidPackage(String gameAndroidPackage) {
        this.gameAndroidPackage = gameAndroidPackage;
    }

    public Integer getTerminal() {
        return terminal;
    }

    public void setTerminal(Integer terminal) {
        this.terminal = terminal;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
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

    public Integer getProduceType() {
        return produceType;
    }

    public void setProduceType(Integer produceType) {
        this.produceType = produceType;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

}
