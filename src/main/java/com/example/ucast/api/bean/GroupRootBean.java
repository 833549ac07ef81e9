/*
 * Wraps one list of GroupBean under a field named Group with a capital letter. The getter and
 * setter pass the reference through unchanged.
 */
package com.example.ucast.api.bean;

import java.util.List;

public class GroupRootBean {

    private List<GroupBean> Group;

    public List<GroupBean> getGroup() {
        return Group;
    }

    public void setGroup(List<GroupBean> group) {
        Group = group;
    }

    @Override
    public String toString() {
        return "GroupRootBean{" +
                "Group=" + Group +
                '}';
    }
}
