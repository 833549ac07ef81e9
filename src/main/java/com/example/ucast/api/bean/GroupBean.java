/*
 * Holds one group's gid and name as plain getters and setters; GroupAdapter shows the name.
 */
package com.example.ucast.api.bean;

/**
 * One group of an app-store app, as the box lists it under "Group": {gid, name}.
 */
public class GroupBean {

    private String gid;
    private String name;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "GroupBean{gid='" + gid + "', name='" + name + "'}";
    }
}
