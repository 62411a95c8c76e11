/*
 * One statistics record. Every field is boxed and starts null, so a record can carry only the
 * fields its kind of event uses. The Long fields hold time values, and no unit is fixed by this
 * class.
 */
package com.talneno.gameplatform.entity;

import java.io.Serializable;

/**
 * One record for the server log. Boxed, so a field left unset is not sent.
 */
public class Statistics implements Serializable {
    /**
     * No fixed set of type values is defined here; the code that builds each record chooses it.
     */
    private Integer type;
    private Integer gameId;
    private Integer buttonType;
    private Integer count;
    private Long datetime;
    private Long startTime;
    private Long endTime;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getGameId() {
        return gameId;
    }

    public void setGameId(Integer gameId) {
        this.gameId = gameId;
    }

    public Integer getButtonType() {
        return buttonType;
    }

    public void setButtonType(Integer buttonType) {
        this.buttonType = buttonType;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Long getDatetime() {
        return datetime;
    }

    public void setDatetime(Long datetime) {
        this.datetime = datetime;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }
}
