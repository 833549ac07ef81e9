/*
 * A channel-list group with value equality on the handle and parent_handle pair. name is ignored,
 * so two entries with the same pair count as one in collections even if their names differ.
 */
package com.example.ucast.api.bean;

/**
 * A group of the channel list: a main group (main) or a sub group (subs), which names its main
 * group through parent_handle. Equal handles are one group, so merged lists hold each once.
 */
public class HandleBean {

    private int handle;
    private int parent_handle;
    private String name;

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public int getParent_handle() {
        return parent_handle;
    }

    public void setParent_handle(int parent_handle) {
        this.parent_handle = parent_handle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HandleBean)) {
            return false;
        }
        HandleBean other = (HandleBean) o;
        // instanceof lets a subclass equal a HandleBean with the same pair.
        return handle == other.handle && parent_handle == other.parent_handle;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals. For example, handle 2 with parent_handle 1 gives 63.
        return 31 * handle + parent_handle;
    }

    @Override
    public String toString() {
        return "HandleBean{" +
                "handle=" + handle +
                ", parent_handle=" + parent_handle +
                ", name='" + name + '\'' +
                '}';
    }
}
