/*
 * Account record parsed from a reply. Every field has a getter; only age, force_bind,
 * is_bind_phone and is_idcard_check also have setters, so only those four can change after
 * parsing. With no constructor or other setters, every other field keeps what parsing gave it.
 */
package com.fenledor.mobile.net.entity;

/**
 * The signed-in user with the anti-addiction and binding settings the server gives.
 */
public class UserData {

    private String user_id;
    private String username;
    private String password;
    private String access_token;
    private String sdk_token;
    /**
     * Every int field here reads 0 when the reply omits it, so 0 and absent cannot be told apart.
     */
    private int age;
    private int count_open;
    private int remained_ts;
    private int night_open_sign_out;
    private int check_ts;
    private String msg;
    private int force_bind;
    private int open_bind;
    private int is_bind_phone;
    private int is_idcard_check;

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Set only for a new guest account (account/quick), so the game can keep it.
     */
    public String getPassword() {
        return password;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getSdk_token() {
        return sdk_token;
    }

    public int getAge() {
        return age;
    }

    /**
     * Overwrites the parsed age in this object only; nothing here sends it to the server.
     */
    public void setAge(int age) {
        this.age = age;
    }

    public int getCount_open() {
        return count_open;
    }

    public int getRemained_ts() {
        return remained_ts;
    }

    public int getNight_open_sign_out() {
        return night_open_sign_out;
    }

    public int getCheck_ts() {
        return check_ts;
    }

    public String getMsg() {
        return msg;
    }

    public int getForce_bind() {
        return force_bind;
    }

    /**
     * Like the other setters, changes only this object in memory.
     */
    public void setForce_bind(int force_bind) {
        this.force_bind = force_bind;
    }

    public int getOpen_bind() {
        return open_bind;
    }

    public int getIs_bind_phone() {
        return is_bind_phone;
    }

    public void setIs_bind_phone(int is_bind_phone) {
        this.is_bind_phone = is_bind_phone;
    }

    public int getIs_idcard_check() {
        return is_idcard_check;
    }

    public void setIs_idcard_check(int is_idcard_check) {
        this.is_idcard_check = is_idcard_check;
    }
}
