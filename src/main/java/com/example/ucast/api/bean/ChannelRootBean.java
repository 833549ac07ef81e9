/*
 * Merges partial channel data (a header, a set of main handles, keyed sets of sub handles and a
 * channel list) into one object through addChannelRootBean. After that, filterSubHandle groups the
 * sub handles under the main handle that their parent handle names, and initChannelType copies the
 * header's service value onto every channel. Both of those read fields that must be non-null by
 * the time they run.
 */
package com.example.ucast.api.bean;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChannelRootBean {

    private ChannelHead chnlist_head;
    private Set<HandleBean> main;
    private Map<String,Set<HandleBean>> subs;
    private List<ChannelBean> chnlist;
    private SparseArray<Map<String, List<HandleBean>>> subArray;

    /**
     * A null argument or null field is skipped, and the header is taken only if none is held yet,
     * so the first header wins. A field that is still null here adopts the other bean's collection
     * by reference, so later merges into this object also grow that bean's set, map or list.
     */
    public void addChannelRootBean(ChannelRootBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.getChnlist_head() != null && chnlist_head == null) {
            chnlist_head = bean.getChnlist_head();
        }
        if (bean.getMain() != null) {
            if (main == null) {
                main = bean.getMain();
            } else {
                main.addAll(bean.getMain());
            }
        }
        if (bean.getSubs() != null) {
            if (subs == null) {
                subs = bean.getSubs();
            } else {
                // Incoming sub handles join the set already stored under that key, and a new key
                // takes the other bean's set object itself.
                for (Map.Entry<String, Set<HandleBean>> stringSetEntry : bean.getSubs().entrySet()) {
                    Set<HandleBean> listSet = subs.get(stringSetEntry.getKey());
                    if (listSet != null) {
                        listSet.addAll(stringSetEntry.getValue());
                    } else {
                        subs.put(stringSetEntry.getKey(),stringSetEntry.getValue());
                    }
                }
            }
        }
        if (bean.getChnlist() != null) {
            if (chnlist == null) {
                chnlist = bean.getChnlist();
            } else {
                chnlist.addAll(bean.getChnlist());
            }
        }
    }

    /**
     * 过滤Subs
     */
    public void filterSubHandle() {
        // The index is rebuilt on every call from the current main and subs, and both must be
        // non-null. For each main handle, every sub set is scanned and only the handles whose
        // parent handle equals it are kept. Keys with no match are left out, but the handle still
        // gets a map, which may be empty. Example: main 5 and 7 with subs {a: [parent 5, parent
        // 7], b: [parent 7]} give 5 to {a: [parent 5]} and 7 to {a: [parent 7], b: [parent 7]}. If
        // two main entries share a handle number, only the later map is kept.
        subArray = new SparseArray<>();
        for (HandleBean handleBean : main) {
            int handle = handleBean.getHandle();

            Map<String,List<HandleBean>> subBeans = new HashMap<>();
            for (Map.Entry<String,Set<HandleBean>> s : subs.entrySet()) {
                List<HandleBean> list = new ArrayList<>();
                for (HandleBean bean : s.getValue()) {
                    if (handle == bean.getParent_handle()) {
                        list.add(bean);
                    }
                }
                if (!list.isEmpty()) {
                    subBeans.put(s.getKey(),list);
                }
            }
            subArray.put(handle,subBeans);
        }
    }

    /**
     * Returns null until filterSubHandle has run.
     */
    public SparseArray<Map<String, List<HandleBean>>> getSubsArray() {
        return subArray;
    }

    /**
     * Throws NullPointerException if no header is held.
     */
    public int getServiceType() {
        return chnlist_head.getService();
    }

    public ChannelHead getChnlist_head() {
        return chnlist_head;
    }

    public void setChnlist_head(ChannelHead chnlist_head) {
        this.chnlist_head = chnlist_head;
    }

    public Set<HandleBean> getMain() {
        return main;
    }

    public void setMain(Set<HandleBean> main) {
        this.main = main;
    }

    public Map<String, Set<HandleBean>> getSubs() {
        return subs;
    }

    public void setSubs(Map<String, Set<HandleBean>> subs) {
        this.subs = subs;
    }

    public List<ChannelBean> getChnlist() {
        return chnlist;
    }

    public void setChnlist(List<ChannelBean> chnlist) {
        this.chnlist = chnlist;
    }

    /**
     * Needs both the header and chnlist to be non-null. Afterwards each ChannelBean carries the
     * same service value.
     */
    public void initChannelType() {
        int serviceType = chnlist_head.getService();
        for (ChannelBean channelBean : chnlist) {
            channelBean.setServiceType(serviceType);
        }
    }

    @Override
    public String toString() {
        return "ChannelRootBean{" +
                "chnlist_head=" + chnlist_head +
                ", main=" + main +
                ", subs=" + subs +
                ", chnlist=" + chnlist +
                ", subArray=" + subArray +
                '}';
    }

    public static class ChannelHead {

        private String name;
        private int service;
        private int time_stamp;
        private int sub_lay;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getService() {
            return service;
        }

        public void setService(int service) {
            this.service = service;
        }

        public int getTime_stamp() {
            return time_stamp;
        }

        public void setTime_stamp(int time_stamp) {
            this.time_stamp = time_stamp;
        }

        public int getSub_lay() {
            return sub_lay;
        }

        public void setSub_lay(int sub_lay) {
            this.sub_lay = sub_lay;
        }

        @Override
        public String toString() {
            return "ChannelHead{" +
                    "name='" + name + '\'' +
                    ", service=" + service +
                    ", time_stamp=" + time_stamp +
                    ", sub_lay=" + sub_lay +
                    '}';
        }
    }
}
