package com.fenledor.mobile.dialog;

/**
 * ZwMoreUserDialog 确定按钮的回调: 继续快速登录.
 */
public interface ZwLoginListener {

    /**
     * Carries no account or result; the implementer decides what quick login does.
     */
    void login();
}
