/*
 * Plain bean for one saved account. The empty constructor leaves u and p null and time 0, for
 * filling through setters.
 */
package com.fenledor.mobile.entity;

/**
 * 本地保存的一个账号: 账号 u, 密码 p, 最近一次使用的时间 time (毫秒).
 */
public class LoginInfo {

    private String u;
    private String p;
    /**
     * A larger time means a more recent use.
     */
    private long time;

    public LoginInfo() {
    }

    public LoginInfo(String u, String p, long time) {
        this.u = u;
        this.p = p;
        this.time = time;
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
