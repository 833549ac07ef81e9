/*
 * Wraps one list of IPTVAppBean entries. The getter and setter pass the same list reference
 * through, and toString prints the list.
 */
package com.example.ucast.api.bean;

import java.util.List;

public class AppRootBean {

    private List<IPTVAppBean> list;

    public List<IPTVAppBean> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "AppRootBean{" +
                "list=" + list +
                '}';
    }

    public void setList(List<IPTVAppBean> list) {
        this.list = list;
    }



}
