/*
 * Plain holder for one Activity and four strings. Each getter and setter stores or returns the
 * value as given, with no checks, so any field never set reads back as null.
 */
package com.fenledor.mobile.base;

import android.app.Activity;

/**
 * The game's identity as read from its manifest, handed to ZwControlCenter.intTal.
 */
public class ZwAppInfo {

    /**
     * A strong reference to the Activity, kept for as long as this object is reachable.
     */
    private Activity ctx;
    private String game_id;
    private String game_pkg;
    private String partner_id;
    private String ad_mark;

    public Activity getCtx() {
        return ctx;
    }

    public void setCtx(Activity ctx) {
        this.ctx = ctx;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getGame_pkg() {
        return game_pkg;
    }

    public void setGame_pkg(String game_pkg) {
        this.game_pkg = game_pkg;
    }

    public String getPartner_id() {
        return partner_id;
    }

    public void setPartner_id(String partner_id) {
        this.partner_id = partner_id;
    }

    public String getAd_mark() {
        return ad_mark;
    }

    public void setAd_mark(String ad_mark) {
        this.ad_mark = ad_mark;
    }
}
