package com.fenledor.mobile.utils;

/**
 * Device id result of MiitHelper210.
 */
public interface UUIDAppIdsUpdater {

    /**
     * Success carries only the OAID. Failure gives a code and a message.
     */
    void OnIdsAvalid(String oaid);

    void onFailed(int errorCode, String msg);
}
