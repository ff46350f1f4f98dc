/*
 * Plain data holder for an initialization response: private fields, each with a getter and a
 * setter, and no logic. The field names are the snake_case keys themselves, so reflection-based
 * JSON binding such as the Gson calls in ZwHttpUtil can fill them without annotations. A key
 * missing from the JSON leaves its field at the Java default: 0 for int fields and null for String
 * fields.
 */
package com.fenledor.mobile.net.entity;

/**
 * 初始化响应数据
 */
public class InitData {

    /**
     * String fields stay null when the response omits them, so callers should check for null
     * before calling methods on them.
     */
    private String qq_server;
    private String qq_server_num;
    /**
     * The int fields hold whatever number the server sends. A non-numeric JSON value for any of
     * them makes Gson fail the whole parse, not just this field.
     */
    private int subject;
    private int force_update_version;
    private String force_update_url;
    private String mp_guide_text;
    private String mp_name;
    /**
     * ts is an int, so it cannot hold values above 2147483647; Gson rejects a larger number
     * instead of truncating it.
     */
    private int ts;
    private int show_mp_btn;
    private int save_msg_state;
    private String jietu_msg;
    /**
     * show_official is a String, unlike the int flags around it. Gson still accepts a numeric JSON
     * value here and stores its text, so 1 arrives as "1".
     */
    private String show_official;
    private int is_ball;
    private String official_url;
    /**
     * is_protocol is an int, so a JSON true or false would fail to bind; only numeric values work.
     */
    private int is_protocol;
    private String game_url;
    private int switch_appleCheck;
    /**
     * layout and orientation are plain ints with no range check. Any validation of their values
     * has to happen where they are read.
     */
    private int layout;
    private int orientation;
    private String agreement_url;
    private String lang;
    private int show_visitor_btn;
    private int change_h5;

    /**
     * Every getter returns the stored field unchanged. No default is substituted and no conversion
     * is applied.
     */
    public int getIs_ball() {
        return is_ball;
    }

    /**
     * Every setter overwrites its field without validation. The String setters accept null and the
     * int setters accept any int, so a later getter returns exactly what was last set or parsed.
     */
    public void setIs_ball(int is_ball) {
        this.is_ball = is_ball;
    }

    public int getChange_h5() {
        return change_h5;
    }

    public void setChange_h5(int change_h5) {
        this.change_h5 = change_h5;
    }

    public int getShow_visitor_btn() {
        return show_visitor_btn;
    }

    public void setShow_visitor_btn(int show_visitor_btn) {
        this.show_visitor_btn = show_visitor_btn;
    }

    public int getSwitch_appleCheck() {
        return switch_appleCheck;
    }

    public void setSwitch_appleCheck(int switch_appleCheck) {
        this.switch_appleCheck = switch_appleCheck;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getAgreement_url() {
        return agreement_url;
    }

    public void setAgreement_url(String agreement_url) {
        this.agreement_url = agreement_url;
    }

    public String getShow_official() {
        return show_official;
    }

    public void setShow_official(String show_official) {
        this.show_official = show_official;
    }

    public String getOfficial_url() {
        return official_url;
    }

    public void setOfficial_url(String official_url) {
        this.official_url = official_url;
    }

    public int getIs_protocol() {
        return is_protocol;
    }

    public void setIs_protocol(int is_protocol) {
        this.is_protocol = is_protocol;
    }

    public String getGame_url() {
        return game_url;
    }

    public void setGame_url(String game_url) {
        this.game_url = game_url;
    }

    public int getSave_msg_state() {
        return save_msg_state;
    }

    public void setSave_msg_state(int save_msg_state) {
        this.save_msg_state = save_msg_state;
    }

    public String getJietu_msg() {
        return jietu_msg;
    }

    public void setJietu_msg(String jietu_msg) {
        this.jietu_msg = jietu_msg;
    }

    public String getQq_server() {
        return qq_server;
    }

    public void setQq_server(String qq_server) {
        this.qq_server = qq_server;
    }

    public String getQq_server_num() {
        return qq_server_num;
    }

    public void setQq_server_num(String qq_server_num) {
        this.qq_server_num = qq_server_num;
    }

    public int getSubject() {
        return subject;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    public int getForce_update_version() {
        return force_update_version;
    }

    public void setForce_update_version(int force_update_version) {
        this.force_update_version = force_update_version;
    }

    public String getForce_update_url() {
        return force_update_url;
    }

    public void setForce_update_url(String force_update_url) {
        this.force_update_url = force_update_url;
    }

    public int getShow_mp_btn() {
        return show_mp_btn;
    }

    public void setShow_mp_btn(int show_mp_btn) {
        this.show_mp_btn = show_mp_btn;
    }

    public String getMp_guide_text() {
        return mp_guide_text;
    }

    public void setMp_guide_text(String mp_guide_text) {
        this.mp_guide_text = mp_guide_text;
    }

    public String getMp_name() {
        return mp_name;
    }

    public void setMp_name(String mp_name) {
        this.mp_name = mp_name;
    }

    public int getTs() {
        return ts;
    }

    public void setTs(int ts) {
        this.ts = ts;
    }
}
