/*
 * Serializable description of one game; id is an Integer, so it is null until set, as are all
 * three strings.
 */
package com.talneno.gameplatform.entity;

import java.io.Serializable;

public class Game implements Serializable {
    private Integer id;
    private String name;
    private String androidPackage;
    private String logo;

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

    public String getAndroidPackage() {
        return androidPackage;
    }

    public void setAndroidPackage(String androidPackage) {
        this.androidPackage = androidPackage;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
