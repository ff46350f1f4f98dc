package com.fenledor.mobile.utils;

/**
 * Device id result of MiitHelper.
 */
public interface AppIdsUpdater {

    /**
     * Success hands over all three ids. Failure carries only a code.
     */
    void OnIdsAvalid(String oaid, String vaid, String aaid);

    void onFailed(int errorCode);
}
