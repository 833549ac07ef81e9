/*
 * Models one node in a tree of app entries: a name, an id, a parens_id string and a list of child
 * nodes. Because it is Serializable, a whole subtree can be serialized from its root.
 */
package com.example.ucast.api.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IPTVAppBean implements Serializable{

    private String name;
    private String id;
    private String parens_id;
    private List<IPTVAppBean> subIptvList;

    public List<IPTVAppBean> getSubIptvList() {
        return subIptvList;
    }

    /**
     * Creates the child list on the first add, so getSubIptvList returns null rather than an empty
     * list until a child is added. Nulls and repeated entries are stored as given.
     */
    public void addSubIptvApp(IPTVAppBean iptvAppBean) {
        if (subIptvList == null) {
            subIptvList = new ArrayList<>();
        }
        subIptvList.add(iptvAppBean);
    }
    @Override
    public String toString() {
        return "IPTVAppBean{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", parens_id='" + parens_id + '\'' +
                ", subIptvList=" + subIptvList +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParens_id() {
        return parens_id;
    }

    public void setParens_id(String parens_id) {
        this.parens_id = parens_id;
    }


}
