/*
 * Immutable address fields plus a settable appstore flag, with value equality over all six fields
 * and a matching hashCode. That equality is how adapters tell the connected box apart.
 */
package com.example.ucast.api.bean;

import java.io.Serializable;

/**
 * A box found on the network: its address (the announcement's source), its name, the port for
 * pushes and app-store requests (s_port), the DVB command port (dvb_s_port), the app-store flag,
 * and the announcement JSON it was read from. Two beans are one device when all of these match;
 * PrefsStore keeps the default device through Java serialization.
 */
public class DeviceBean implements Serializable {
    /**
     * Fixed, so a stored bean still deserializes as long as the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String ip;
    private String name;
    private int sPort;
    private int dvbSport;
    private String info;
    /**
     * Not in the constructor: 0 until setAppstore, and it counts in equals and hashCode.
     */
    private int appstore;

    public DeviceBean(String ip, String name, int sPort, int dvbSport, String info) {
        this.ip = ip;
        this.name = name;
        this.sPort = sPort;
        this.dvbSport = dvbSport;
        this.info = info;
    }

    public String getIp() {
        return ip;
    }

    public String getName() {
        return name;
    }

    public int getSPort() {
        return sPort;
    }

    public int getDvbSport() {
        return dvbSport;
    }

    public String getInfo() {
        return info;
    }

    public int getAppstore() {
        return appstore;
    }

    public void setAppstore(int appstore) {
        this.appstore = appstore;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass, so a subclass instance never equals a plain DeviceBean.
        if (o == null || getClass() != o.getClass()) return false;
        DeviceBean that = (DeviceBean) o;
        return sPort == that.sPort && dvbSport == that.dvbSport && appstore == that.appstore
                && eq(ip, that.ip) && eq(name, that.name) && eq(info, that.info);
    }

    /**
     * Null-safe: two nulls are equal, and null never equals a non-null value.
     */
    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Combines the same six fields as equals, so equal beans give equal hashes in sets and
        // maps.
        int h = ip == null ? 0 : ip.hashCode();
        h = 31 * h + (name == null ? 0 : name.hashCode());
        h = 31 * h + sPort;
        h = 31 * h + dvbSport;
        h = 31 * h + appstore;
        h = 31 * h + (info == null ? 0 : info.hashCode());
        return h;
    }

    @Override
    public String toString() {
        return "DeviceBean{ip=" + ip + ", name=" + name + ", sPort=" + sPort + ", dvbSport=" + dvbSport
                + ", appstore=" + appstore + ", info=" + info + "}";
    }
}
