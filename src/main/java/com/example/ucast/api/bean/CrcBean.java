/*
 * Holds an operate string and three integers named servicetype, prohandle and result, with a
 * getter and setter for each and a toString that prints all four. It has no logic of its own. The
 * integers start at 0 and operate at null until set, and nothing checks or links the values.
 */
package com.example.ucast.api.bean;

public class CrcBean {

    private String operate;
    private int servicetype;
    private int prohandle;
    private int result;

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public int getServicetype() {
        return servicetype;
    }

    public void setServicetype(int servicetype) {
        this.servicetype = servicetype;
    }

    public int getProhandle() {
        return prohandle;
    }

    public void setProhandle(int prohandle) {
        this.prohandle = prohandle;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "CrcBean{" +
                "operate='" + operate + '\'' +
                ", servicetype=" + servicetype +
                ", prohandle=" + prohandle +
                ", result=" + result +
                '}';
    }
}
