/*
 * Stand-in for the Pangle ad SDK's TTAdConstant (com.bytedance.sdk.openadsdk): the orientation
 * constant and the scene names the app passes.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {

    public static final int VERTICAL = 1;

    public enum RitScenes {
        CUSTOMIZE_SCENES
    }

    private TTAdConstant() {
    }
}
