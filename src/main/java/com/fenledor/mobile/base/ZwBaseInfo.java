/*
 * Holds process-wide static settings and session values shared across the SDK: the version string,
 * a login restriction flag, game, package, partner and channel ids, the current user and the
 * screen orientation, which defaults to portrait. The fields are public and mutable; LogAPI.log
 * rewrites several ids on each call.
 */
package com.fenledor.mobile.base;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.fenledor.mobile.net.entity.UserData;

public class ZwBaseInfo {

    public final static String version = "3.0.0";
    public static boolean restricted_login = false;//默认false
    public static String MD5Key = "YOUR_MD5_KEY";
    public static String gAd_mark;//渠道ID
    public static String gGame_id = "";//游戏ID
    public static String gWXAppId = "";//微信appid
    public static String gQQAppId = "";//QQappid
    public static String gGame_pkg = "";//游戏包名
    public static String gPartner_id;//CP ID
    public static String gIMSI;//运营商标识
    public static Context gContext;
    public static UserData gUser;
    public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

}
