/*
 * Plain serializable account record. It is filled either field by field with setters or in one
 * step with init, which sets nine of the twelve fields. identityFlag, terminal and code are set
 * only by their own setters.
 */
package com.talneno.gameplatform.entity;

import java.io.Serializable;

/**
 * Numbers are boxed so that fields left unset are left out of request bodies.
 */
public class User implements Serializable {
    private Integer id;
    private Integer userId;
    private Integer type;
    private Integer identityFlag;
    private Integer terminal;
    private String token;
    private String username;
    /**
     * Stored and returned as given, with no hashing or other change in this class.
     */
    private String passwd;
    private String nickname;
    private String phone;
    private String avatar;
    private String code;

    /**
     * The int arguments are boxed, so after init id, userId and type are never null. identityFlag,
     * terminal and code keep whatever they held before.
     */
    public void init(int id, int userId, int type, String token, String username, String passwd, String nickname, String phone, String avatar) {
        this.id = id;
        this.userId = userId;
        this.type = type;
        this.token = token;
        this.username = username;
        this.passwd = passwd;
        this.nickname = nickname;
        this.phone = phone;
        this.avatar = avatar;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getIdentityFlag() {
        return identityFlag;
    }

    public void setIdentityFlag(Integer identityFlag) {
        this.identityFlag = identityFlag;
    }

    public Integer getTerminal() {
        return terminal;
    }

    public void setTerminal(Integer terminal) {
        this.terminal = terminal;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
