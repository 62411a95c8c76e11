package com.talneno.gameplatform.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a paged server list.
 */
public class ListEntity<T> implements Serializable {
    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
