package com.fenledor.mobile.platform;

/**
 * Tells the game whether the player agreed to the service agreement and privacy policy.
 */
public interface ZwPrivacyListener {

    /**
     * ZwPlatform only ever passes true.
     */
    void isAgree(boolean isAgree);
}
