/*
 * Stand-in for the Egret native runtime's player interface
 * (org.egret.runtime.launcherInterface.INativePlayer): only its nested INativeInterface, the
 * callback an app registers under a name to receive messages from the game's JavaScript.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
