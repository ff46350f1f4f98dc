/*
 * Shared string constants for parameter keys. Role, server and event keys come first; purchase
 * keys follow the "purchas" marker. Using the constants keeps each key spelled the same at every
 * call site. Several names differ from their string values, so the value, not the constant's name,
 * is what gets sent.
 */
package com.fenledor.mobile.net.entity;

/**
 * SDK中用到的参数定义
 */
public class SDKParamsKey {
    public static final String USERNAME = "username";         //账号
    public static final String MEMO = "memo";                 //游戏透传参数
    public static final String PARTY_NAME = "party_name";
    public static final String ROLENAME = "rolename";         //角色名
    /**
     * ROLEID, ROLENAME and SERVERID have no underscore in their values. ROLE_ID, ROLE_NAME and
     * SERVER_ID further down do, so each pair is two different map keys and they are not
     * interchangeable.
     */
    public static final String ROLEID = "roleid";             //角色id
    public static final String ROLELEVEL = "rolelevel";       //角色等级
    public static final String SERVERID = "serverid";         //服务id
    public static final String PAY_MONEY = "pay_money";       //支付金额
    public static final String LOGTYPE = "logtype";           //数据类型
    public static final String DESC = "desc";                 //游戏统计描述
    public static final String MONEY = "money";               //金额
    public static final String EVENT = "event";               //事件标识
    /**
     * ROLE_LEVEL_UP_TIME, ROLE_ADDTIME and ROLE_CREATE_TIME are three distinct keys; filling one
     * does not fill the others.
     */
    public static final String ROLE_LEVEL_UP_TIME = "role_level_up_time";      //升级时间
    public static final String ROLE_GENDER = "role_gender";                    //角色性别
    public static final String ROLE_ADDTIME = "role_addtime";
    public static final String SERVER_NAME = "server_name";
    public static final String SERVER_ID = "server_id";
    public static final String ROLE_ID = "role_id";
    public static final String ROLE_NAME = "role_name";
    public static final String VIP = "vip";
    public static final String PARTY_ID = "party_id";
    public static final String PARTY_MASTER_ID = "party_master_id";
    public static final String PARTY_MASTER_NAME = "party_master_name";
    public static final String PROFESSION_ID = "profession_id";
    public static final String PROFESSION_NAME = "profession_name";
    public static final String POWER = "power";
    public static final String DATA_TYPE = "data_type";
    public static final String ROLE_CREATE_TIME = "role_create_time";
    public static final String EXTENSION = "extension";
    //purchas
    public static final String ORDER_NO = "orderid";
    public static final String CP_ORDER_ID = "cp_order_id";
    public static final String GAME_VER = "game_ver";
    public static final String PRODUCTNAME = "productname";
    public static final String GAME_GRADE = "game_grade";
    public static final String PRODUCTDESC = "productdesc";
    /**
     * AMOUNT, MONEY, MONEY_NUM and PAY_MONEY are four separate keys. Each endpoint reads only the
     * one it expects.
     */
    public static final String AMOUNT = "amount";
    public static final String MONEY_NUM = "money_num";
    public static final String CP_SERVER_ID = "cp_server_id";
    /**
     * PRODUCT_NAME ("product_name") and PRODUCTNAME ("productname") are different keys despite
     * their similar names.
     */
    public static final String PRODUCT_NAME = "product_name";
    public static final String PRODUCT_ID = "product_id";

    public static final String MSG ="msg";
}
